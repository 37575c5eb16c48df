/*
 * Declares int constants that identify drawable resources by numeric ID for lookups on the Android
 * platform. The class has no methods or mutable state.
 */
package com.google.android.gms;

/**
 * Being final with only static final fields, the class exists for its constants alone. These are
 * compile-time constants, so code that reads them gets the values inlined and must be recompiled
 * if they change.
 */
public final class R$drawable {
  /**
   * The icon variants take twelve consecutive values, 2130837633 through 2130837644, in
   * alphabetical order of their names.
   */
  public static final int common_signin_btn_icon_dark = 2130837633;
  public static final int common_signin_btn_icon_disabled_dark = 2130837634;
  public static final int common_signin_btn_icon_disabled_focus_dark = 2130837635;
  public static final int common_signin_btn_icon_disabled_focus_light = 2130837636;
  public static final int common_signin_btn_icon_disabled_light = 2130837637;
  public static final int common_signin_btn_icon_focus_dark = 2130837638;
  public static final int common_signin_btn_icon_focus_light = 2130837639;
  public static final int common_signin_btn_icon_light = 2130837640;
  public static final int common_signin_btn_icon_normal_dark = 2130837641;
  public static final int common_signin_btn_icon_normal_light = 2130837642;
  public static final int common_signin_btn_icon_pressed_dark = 2130837643;
  public static final int common_signin_btn_icon_pressed_light = 2130837644;
  /**
   * The text variants continue right after the icons, from 2130837645 through 2130837656, again
   * twelve values.
   */
  public static final int common_signin_btn_text_dark = 2130837645;
  public static final int common_signin_btn_text_disabled_dark = 2130837646;
  public static final int common_signin_btn_text_disabled_focus_dark = 2130837647;
  public static final int common_signin_btn_text_disabled_focus_light = 2130837648;
  public static final int common_signin_btn_text_disabled_light = 2130837649;
  public static final int common_signin_btn_text_focus_dark = 2130837650;
  public static final int common_signin_btn_text_focus_light = 2130837651;
  public static final int common_signin_btn_text_light = 2130837652;
  public static final int common_signin_btn_text_normal_dark = 2130837653;
  public static final int common_signin_btn_text_normal_light = 2130837654;
  public static final int common_signin_btn_text_pressed_dark = 2130837655;
  public static final int common_signin_btn_text_pressed_light = 2130837656;
  /**
   * The values jump from 2130837656 to 2130837717 here, so IDs are not contiguous across groups,
   * and one ID cannot be derived from another by offset.
   */
  public static final int ic_plusone_medium_off_client = 2130837717;
  public static final int ic_plusone_small_off_client = 2130837718;
  public static final int ic_plusone_standard_off_client = 2130837719;
  public static final int ic_plusone_tall_off_client = 2130837720;
  /**
   * These two adjacent IDs pair dark and light variants, as the sign-in entries above do.
   */
  public static final int powered_by_google_dark = 2130837751;
  public static final int powered_by_google_light = 2130837752;
}
