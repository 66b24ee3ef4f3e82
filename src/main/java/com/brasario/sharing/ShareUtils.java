package com.brasario.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.brasario.R;
import com.brasario.activities.TwitterLoginActivity;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.TubeCoinManager;
import com.brasario.util.DialogHelper;
import com.brasario.util.EventTracker;

/**
 * The share prompt and the sharing dialog. Sharing the app is rewarded through
 * TubeCoinManager.claimShareReward.
 */
public class ShareUtils {

    /**
     * Asks users at full function level who have not shared yet to share the app.
     */
    public static void promptUserForShare(final Activity activity) {
        if (!AppConfigManager.hasFullFunctionLevel() || TubeCoinManager.getInstance().getWallet().hasSharedtoFriends()) {
            return;
        }
        DialogHelper.createDialog(activity, activity.getString(R.string.share_app),
                activity.getString(R.string.share_app_prompt, 90), activity.getString(R.string.share_app), true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSharingDialog(activity);
                    }
                });
    }

    /**
     * Rows: Twitter (through its login screen), Facebook, other apps. Picking one claims the
     * share reward.
     */
    public static void showSharingDialog(final Context context) {
        String[] items = new String[]{"Twitter", "Facebook", context.getString(R.string.share_other_apps)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.share_app)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                context.startActivity(new Intent(context, TwitterLoginActivity.class));
                                break;
                            case 1:
                                SharingManager.getInstance().shareToFaceBook(context);
                                break;
                            default:
                                SharingManager.getInstance().share(context, null);
                                break;
                        }
                        EventTracker.sendEvent(EventTracker.EventCategory.share, items[which]);
                        TubeCoinManager.getInstance().claimShareReward();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
