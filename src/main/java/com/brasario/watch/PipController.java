package com.brasario.watch;

import android.app.PictureInPictureParams;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Rational;

/**
 * Android's picture-in-picture for the watch screen: when the player leaves the full screen while a
 * video plays, the activity goes on in a small window, where the device and the manifest allow it.
 */
public class PipController {

    private final WatchManager manager;

    public PipController(WatchManager manager) {
        this.manager = manager;
    }

    public boolean isActive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && manager.activity.isInPictureInPictureMode();
    }

    public void enter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isPlaying()
                && manager.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            try {
                manager.activity.enterPictureInPictureMode(new PictureInPictureParams.Builder()
                        .setAspectRatio(new Rational(16, 9)).build());
            } catch (IllegalStateException e) {
                // The manifest does not let this activity run in picture-in-picture.
            }
        }
    }
}
