/*
 * Base for the app's activities that ties ad SDK lifecycles, status bar styling and back-press
 * handling to the activity lifecycle. Each lifecycle callback forwards to the Chartboost SDK.
 * onResume records the activity as the application's current one, and onDestroy clears that
 * record. Status bar look is recomputed by updateStatusBarStyle from the overridable
 * getStatusBarStyleFlag. Fullscreen state is recomputed by updateStatusBarHidden from
 * getStatusBarVisibility, so subclasses change the bar by overriding those two methods. The ad
 * managers stay null until a subclass calls initAds.
 */
package com.brasario.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.MobileAds;
import com.brasario.R;
import com.brasario.ads.AdBannerOwnerListener;
import com.brasario.ads.BannerAdHolder;
import com.brasario.ads.InterstitialAdManager;
import com.brasario.ads.RewardedVideoAdManager;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.VideoManager;
import com.brasario.db.models.appconfig.DBAdInfo;
import com.brasario.util.DeviceUtils;
import com.brasario.util.StorageUtils;
import com.brasario.sharing.SharingManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Action of the broadcast sent on every configuration change, after the status bar has been
     * updated for the new configuration.
     */
    public static final String BaseActivityOrientationChangedEvent = "BaseActivityOrientationChangedEvent";

    /**
     * Set true in onResume and false in onPause.
     */
    private boolean isInForeground;
    /**
     * Time in milliseconds of the back press that showed the exit toast; it is 0 until the first
     * press.
     */
    private long timeWhenBackPressed;
    private BannerAdHolder adBannersManager;
    private InterstitialAdManager adInterstitialManager;
    private RewardedVideoAdManager adRewardedVideosManager;

    /**
     * Looks up a window flag by class and field name through reflection and sets or clears it with
     * the window's setExtraFlags method. Below API 23, with a null window, or when the class,
     * field or method is absent, the exception is caught and nothing changes.
     */
    public void MIUISetStatusBarLightMode(Window window, boolean darkmode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (window != null) {
                Class clazz = window.getClass();
                try {
                    Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    int darkModeFlag = field.getInt(layoutParams);
                    Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                    //只需要状态栏字体变色
                    if (darkmode) {
                        // Passing the flag as both value and mask sets that bit; the else branch
                        // passes 0 with the same mask, which clears only that bit.
                        setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                    } else {
                        setExtraFlags.invoke(window, 0, darkModeFlag);
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Id of the view that holds the screen's fragments; TabBasedActivity adds and shows tab
     * fragments in it.
     */
    @IdRes
    protected abstract int fragmentContainerId();

    /**
     * Returns 0 until initAds has created the banner holder.
     */
    public int getAdBannerHeight(AdBannerOwnerListener adBannerOwner) {
        return adBannersManager != null ? adBannersManager.getBannerHeight(adBannerOwner) : 0;
    }

    public InterstitialAdManager getAdInterstitialManager() {
        return adInterstitialManager;
    }

    public RewardedVideoAdManager getAdRewardedVideosManager() {
        return adRewardedVideosManager;
    }

    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * The light-status-bar flag is the default, and updateStatusBarStyle also maps it to the
     * reflection dark-mode flag; subclasses return another flag to change both.
     */
    protected int getStatusBarStyleFlag() {
        return View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }

    /**
     * The bar is visible in portrait on any device and in every orientation on tablets, so only a
     * phone in landscape hides it.
     */
    protected boolean getStatusBarVisibility() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || DeviceUtils.isTablet();
    }

    /**
     * Needs the app configuration loaded, since the AdMob app id is read from it. Creates the
     * three ad managers and starts loading a rewarded video right away.
     */
    protected void initAds() {
        MobileAds.initialize(this, AppConfigManager.getInstance().getConfig().getAdInfoByType(DBAdInfo.AdType.AdMob).getAppId());
        adBannersManager = new BannerAdHolder(this);
        adInterstitialManager = new InterstitialAdManager(this);
        adRewardedVideosManager = new RewardedVideoAdManager(this);
        adRewardedVideosManager.requestAd();
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward results of the sharing providers' requests
        if (requestCode == 4949 || requestCode == 64206) {
            SharingManager.getInstance().getManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Double-press exit. A press more than 2000 ms after the stored one only stores its time
        // and shows a toast. A press within 2000 ms goes to Chartboost first, and the default back
        // runs only when Chartboost does not consume it. For example, presses at 10000 and 11500
        // ms differ by 1500, so the second one exits. While the stored time is still 0, the first
        // press always shows the toast.
        long time = System.currentTimeMillis();
        if (time - timeWhenBackPressed < 2000) {
            if (!Chartboost.onBackPressed())
                super.onBackPressed();
        } else {
            timeWhenBackPressed = time;
            Toast.makeText(this, getString(R.string.one_more_click_to_exit), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fullscreen flag is recomputed because getStatusBarVisibility depends on orientation.
        updateStatusBarHidden();
        sendBroadcast(new Intent(BaseActivityOrientationChangedEvent));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarStyle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
        // Clears the record only if it still points here, so destroying an older activity after a
        // newer one has resumed leaves the newer record in place.
        if (BaseApplication.getCurrentActivity() == this)
            BaseApplication.setCurrentActivity(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Chartboost.onPause(this);
        isInForeground = false;

        VideoManager.getInstance().purgeOrphans();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are also handed to StorageUtils together with this activity.
        StorageUtils.onRequestPermissionsResult(BaseActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Chartboost.onResume(this);
        isInForeground = true;
        // Marks this activity as the application's current one on every resume; onDestroy undoes
        // it.
        BaseApplication.setCurrentActivity(this);
        // Re-applied on each resume so the bar matches the content that is on top after returning.
        updateStatusBarStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the flags whenever the window gets focus back, for example after a dialog has
        // closed.
        if (hasFocus)
            updateStatusBarStyle();
    }

    /**
     * Needs initAds to have run first, since the banner holder is created there.
     */
    public void setAdBannerOwner(AdBannerOwnerListener adBannerOwner) {
        adBannersManager.setOwner(adBannerOwner);
    }

    public void updateStatusBarHidden() {
        // FLAG_FULLSCREEN is the mask, so only that bit changes: it is set when the bar should be
        // hidden and cleared when it should show.
        getWindow().setFlags(getStatusBarVisibility() ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void updateStatusBarStyle() {
        // The subclass flag is OR-ed with flags that lay content out behind the system bars and
        // hide the navigation bar in immersive mode. MIUISetStatusBarLightMode gets true only when
        // the flag equals the light-status-bar flag.
        int flag = getStatusBarStyleFlag();
        MIUISetStatusBarLightMode(getWindow(), flag == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
