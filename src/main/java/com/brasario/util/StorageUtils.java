/*
 * Decides where downloads are saved, manages files there, and handles the storage permission flow.
 * getDownloadPath reads the download location setting. It uses the removable card path when
 * isSdCardAvailable agrees, and otherwise the Tube+ folder from getDefaultDirectory. The
 * permission check requests read and write access with request code 11. The result handler either
 * resumes DownloadManager's pending action or shows a rationale dialog that leads to a second
 * dialog opening the app's system settings. The other helpers rename, test and delete files by
 * path, and sanitizeFileName replaces characters that file names can't hold.
 */
package com.brasario.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.download.DownloadManager;
import com.brasario.settings.SettingsManager;

import java.io.File;

public class StorageUtils {

    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns the first mounted removable app files folder, or null. Below KitKat the result is
     * always null, and fewer than two entries from getExternalFilesDirs also gives null.
     */
    public static String getExternalSdCardPath() {
        File[] external;
        String result = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            external = BaseApplication.getInstance().getExternalFilesDirs(null);

            if (external != null && external.length > 1) {
                for (int i = 0; i < external.length; i++) {
                    File path = external[i];
                    if (path != null) {
                        // Requiring i >= 1 skips entry 0, which is primary storage.
                        if (path.exists() && i >= 1) {
                            result = path.getAbsolutePath();
                            break;
                        }
                    }
                }
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            external = BaseApplication.getInstance().getExternalFilesDirs(null);

            if (external != null && external.length > 1) {
                for (File file : external) {
                    if (file != null) {
                        // Lollipop adds per-file state and removability checks, so here the
                        // primary entry is skipped by being non-removable rather than by its
                        // index.
                        if (Environment.getExternalStorageState(file).equals(Environment.MEDIA_MOUNTED)
                                && Environment.isExternalStorageRemovable(file)) {
                            result = file.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Example: with location SDCard but no card found, "a.mp4" goes to getDefaultDirectory() +
     * "/a.mp4"; with a card at path P it goes to P + "/a.mp4".
     */
    public static String getDownloadPath(String videoName) {
        String result = null;

        if (SettingsManager.getInstance().get(SettingsManager.downloadLocation).equals(SettingsManager.StorageLocation.Storage)) {
            result = getDefaultDirectory() + "/" + videoName;
        } else {
            String sdPath = StorageUtils.getExternalSdCardPath();

            // Fallback
            if (!StorageUtils.isSdCardAvailable() || sdPath == null) {
                result = getDefaultDirectory() + "/" + videoName;
            } else {
                result = sdPath + "/" + videoName;
            }
        }
        return result;
    }

    public static String getPathWithExtension(String title, String extension) {
        // The title is sanitized before the extension is added, so the dot and the extension are
        // never changed.
        return StorageUtils.getDownloadPath(sanitizeFileName(title) + "." + extension);
    }

    /**
     * Returns the new path when the rename succeeds, the old path when it fails, and dirPath +
     * oldFileName when the file is missing. That last form has a separator only if dirPath ends in
     * one, as getParentDir's result does.
     */
    public static String renameFile(String dirPath, String oldFileName, String newFileName) {
        File file;
        String newPath = "";
        File newFile;
        try {
            file = new File(dirPath, oldFileName);
            if (file != null && file.exists()) {
                newFile = new File(dirPath, newFileName);
                newPath = file.renameTo(newFile) ? newFile.getPath() : file.getPath();
            } else {
                newPath = dirPath + oldFileName;
            }
        } catch (NullPointerException ee) {
            newPath = dirPath + oldFileName;
        }
        return newPath;
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Any request code other than 11 counts as denied and shows the rationale.
        boolean permissionGranted = StorageUtils.isPermissionGranted(requestCode, permissions, grantResults);
        if (permissionGranted) {
            DownloadManager.getInstance().runPendingAction();
        } else {
            StorageUtils.showPermissionRationale(context);
        }
    }

    /**
     * True only for request code 11 with no denied entry; an empty grantResults array returns
     * true.
     */
    public static boolean isPermissionGranted(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // 11 is the storage permission request code
        if (requestCode == 11) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    public static boolean checkStoragePermission(Context context) {
        // Only READ_EXTERNAL_STORAGE is checked, while both storage permissions are requested.
        // When it is missing, the request goes to the current activity and the caller gets false;
        // the answer arrives later through the activity's permission result callback.
        int permissionStatus = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseApplication.getCurrentActivity(), storagePermissions, 11);
            return false;
        }

        return true;
    }

    public static String getDefaultDirectory() {
        File dir = null;
        String path = null;

        // A null storage state puts the folder under the data directory, and any other state puts
        // it under primary external storage. A failed mkdir is only logged, and the path is
        // returned either way.
        if (Environment.getExternalStorageState() == null) {
            dir = new File(Environment.getDataDirectory(), "Tube+");
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    Log.i("DIR_CREATE_FAILED", dir.getAbsolutePath());
                }
            }
        } else if (Environment.getExternalStorageState() != null) {
            dir = new File(Environment.getExternalStorageDirectory(), "Tube+");
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    Log.i("EX_DIR_CREATE_FAILED", dir.getAbsolutePath());
                }
            }
        }
        if (dir != null) {
            path = dir.getAbsolutePath();
        }
        return path;
    }

    public static String renameDownloadFile(String filePath, String title) {
        // '/storage/emulated/0/Tube+/10080938038223.mp4' -> name: '10080938038223.mp4'
        String oldName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        // Sanitizing keeps a title such as "a/b" from adding folder levels. Example:
        // "/x/Tube+/123.mp4" with that title becomes "/x/Tube+/a b.mp4", always with the .mp4
        // extension.
        title = sanitizeFileName(title);
        return StorageUtils.renameFile(getParentDir(filePath), oldName, title + ".mp4");
    }

    public static boolean fileExists(String filePath) {
        boolean result = false;

        // Paths StringUtils.isEmpty rejects give false without touching the file system.
        if (!StringUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists())
                    result = true;
            } catch (NullPointerException e) {
            }
        }

        return result;
    }

    private static void showPermissionRationale(final Context context) {
        // Allow leads to the settings guide; Cancel only closes the dialog.
        new AlertDialog.Builder(context).setMessage(R.string.storage_permission_required).setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSettingsGuide(context);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Below KitKat, checks that primary external storage is both mounted and removable. From
     * KitKat on, the result is true exactly when getExternalSdCardPath finds a path.
     */
    public static boolean isSdCardAvailable() {
        boolean result = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
                result = false;
            }
        } else if (StorageUtils.getExternalSdCardPath() == null) {
            result = false;
        }

        return result;
    }

    /**
     * True only when the file existed and delete succeeded; a non-empty directory is not removed.
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        if (!StringUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    result = file.delete();
                }
            } catch (NullPointerException e) {
            }
        }
        return result;
    }

    /**
     * Counts every entry it tries to delete, whether or not the delete succeeds. It does not
     * recurse, so a subdirectory with contents stays in place but is still counted.
     */
    public static int deleteDirContents(String dirPath) {
        int deletedFiles = 0;
        File dir = new File(dirPath);
        if (dir != null) {
            if (dir.exists() && dir.isDirectory()) {
                File[] contents = dir.listFiles();
                if (contents != null) {
                    for (File file : contents) {
                        file.delete();
                        deletedFiles++;
                    }
                }
            }
        }
        return deletedFiles;
    }

    private static void showSettingsGuide(final Context context) {

        // Back presses and outside taps can't dismiss this dialog. OK opens this app's system
        // details screen, and a failure to start it is shown in a message dialog.
        new AlertDialog.Builder(context).setMessage(R.string.storage_permission_setting_user_guide).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    DialogHelper.showMessage(context, e.getLocalizedMessage());
                }
            }
        }).setCancelable(false).show();
    }

    /**
     * Keeps the trailing slash, so "/a/b/c.mp4" gives "/a/b/"; the result is null when the path is
     * empty or has no slash.
     */
    public static String getParentDir(String filePath) {
        String result = null;
        if (!StringUtils.isEmpty(filePath)) {
            if (filePath.lastIndexOf("/") >= 0) {
                result = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            }
        }
        return result;
    }

    /**
     * Drops characters below space and replaces each of ? : " * | / \ < > with a space; all other
     * characters are kept. Example: "Ep 1: A/B" becomes "Ep 1  A B".
     */
    private static String sanitizeFileName(final String name) {
        final String ILLEGAL = "?:\"*|/\\<>";
        final int len = name.length();
        final StringBuilder result = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            if (c >= ' ') {
                if (ILLEGAL.indexOf(c) >= 0)
                    result.append(' ');
                else
                    result.append(c);
            }
        }
        return result.toString();
    }
}
