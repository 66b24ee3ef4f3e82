/*
 * Pairs a region code with a display name, and keeps the app-wide current region in shared
 * preferences under CategoryRegionCode, falling back to US when nothing is stored. Setting the
 * region saves it and then broadcasts RegionDidChangedEventIntent; the region's drawable is found
 * by a name built from the code.
 */
package com.brasario.models.common;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;

import com.brasario.application.BaseApplication;

import java.util.Locale;

public class Region {
  public static final String RegionDidChangedEventIntent = "RegionDidChangedEventIntent";

  private String code, name;

  public Region(String code, String name) {
    this.code = code;
    this.name = name;
  }

  public static String currentRegionCode() {
    return BaseApplication.getInstance().getSharedPreferences().getString("CategoryRegionCode", "US");
  }

  public static void setCurrentRegionCode(String value) {
    // commit() writes synchronously, so receivers of the broadcast sent next already read the new
    // code.
    BaseApplication.getInstance().getSharedPreferences().edit().putString("CategoryRegionCode", value).commit();

    BaseApplication.getInstance().sendBroadcast(new Intent(RegionDidChangedEventIntent));
  }

  public String getCode() {
    return code;
  }

  @DrawableRes
  public int getImageResId() {
    Context context = BaseApplication.getInstance().getBaseContext();
    // For code BR this looks up drawable region_br; Locale.US keeps the lowercasing independent of
    // the device locale, and a missing drawable yields 0.
    return context.getResources().getIdentifier("region_" + getCode().toLowerCase(Locale.US), "drawable", context.getPackageName());
  }

  public String getName() {
    return name;
  }
}
