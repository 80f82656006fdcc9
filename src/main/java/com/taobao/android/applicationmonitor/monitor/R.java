package com.taobao.android.applicationmonitor.monitor;

public final class R {
  private R() {}

  public static final class attr {
    public static final int font = 2130903270;

    public static final int fontProviderAuthority = 2130903272;

    public static final int fontProviderCerts = 2130903273;

    public static final int fontProviderFetchStrategy = 2130903274;

    public static final int fontProviderFetchTimeout = 2130903275;

    public static final int fontProviderPackage = 2130903276;

    public static final int fontProviderQuery = 2130903277;

    public static final int fontStyle = 2130903278;

    public static final int fontWeight = 2130903280;

    private attr() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131099827;

    public static final int compat_button_inset_vertical_material = 2131099828;

    public static final int compat_button_padding_horizontal_material = 2131099829;

    public static final int compat_button_padding_vertical_material = 2131099830;

    public static final int compat_control_corner_material = 2131099831;

    public static final int notification_action_icon_size = 2131099948;

    public static final int notification_action_text_size = 2131099949;

    public static final int notification_big_circle_margin = 2131099950;

    public static final int notification_content_margin_start = 2131099951;

    public static final int notification_large_icon_height = 2131099952;

    public static final int notification_large_icon_width = 2131099953;

    public static final int notification_main_column_padding_top = 2131099954;

    public static final int notification_media_narrow_margin = 2131099955;

    public static final int notification_right_icon_size = 2131099956;

    public static final int notification_right_side_padding_top = 2131099957;

    public static final int notification_small_icon_background_padding = 2131099958;

    public static final int notification_small_icon_size_as_large = 2131099959;

    public static final int notification_subtext_size = 2131099960;

    public static final int notification_top_pad = 2131099961;

    public static final int notification_top_pad_large_text = 2131099962;

    private dimen() {}
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 2131296260;

    public static final int status_bar_notification_info_maxnum = 2131296271;

    private integer() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131624257;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131689788;

    public static final int TextAppearance_Compat_Notification_Info = 2131689789;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131689790;

    public static final int TextAppearance_Compat_Notification_Time = 2131689791;

    public static final int TextAppearance_Compat_Notification_Title = 2131689792;

    public static final int Widget_Compat_NotificationActionContainer = 2131689960;

    public static final int Widget_Compat_NotificationActionText = 2131689961;

    private style() {}
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2130968576;

    private bool() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131034319;

    public static final int notification_icon_bg_color = 2131034320;

    public static final int primary_text_default_material_dark = 2131034330;

    public static final int ripple_material_light = 2131034335;

    public static final int secondary_text_default_material_dark = 2131034336;

    public static final int secondary_text_default_material_light = 2131034337;

    private color() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131165408;

    public static final int notification_bg = 2131165410;

    public static final int notification_bg_low = 2131165411;

    public static final int notification_bg_low_normal = 2131165412;

    public static final int notification_bg_low_pressed = 2131165413;

    public static final int notification_bg_normal = 2131165414;

    public static final int notification_bg_normal_pressed = 2131165415;

    public static final int notification_icon_background = 2131165416;

    public static final int notification_template_icon_bg = 2131165417;

    public static final int notification_template_icon_low_bg = 2131165418;

    public static final int notification_tile_bg = 2131165419;

    public static final int notify_panel_notification_icon_bg = 2131165420;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 2131230737;

    public static final int action_divider = 2131230739;

    public static final int action_image = 2131230740;

    public static final int action_text = 2131230746;

    public static final int actions = 2131230747;

    public static final int apm_view_token = 2131230928;

    public static final int async = 2131230930;

    public static final int blocking = 2131230934;

    public static final int chronometer = 2131230951;

    public static final int forever = 2131231013;

    public static final int icon = 2131231028;

    public static final int icon_group = 2131231030;

    public static final int info = 2131231046;

    public static final int italic = 2131231049;

    public static final int line1 = 2131231060;

    public static final int line3 = 2131231061;

    public static final int normal = 2131231093;

    public static final int notification_background = 2131231095;

    public static final int notification_main_column = 2131231096;

    public static final int notification_main_column_container = 2131231097;

    public static final int right_icon = 2131231147;

    public static final int right_side = 2131231148;

    public static final int text = 2131231223;

    public static final int text2 = 2131231224;

    public static final int time = 2131231239;

    public static final int title = 2131231240;

    public static final int view_manual_calculate = 2131231379;

    private id() {}
  }

  public static final class layout {
    public static final int notification_action = 2131427467;

    public static final int notification_action_tombstone = 2131427468;

    public static final int notification_template_custom_big = 2131427469;

    public static final int notification_template_icon_group = 2131427470;

    public static final int notification_template_part_chronometer = 2131427471;

    public static final int notification_template_part_time = 2131427472;

    private layout() {}
  }

  public static final class styleable {
    public static final int[] FontFamily = {
      2130903272, 2130903273, 2130903274, 2130903275,
      2130903276, 2130903277
    };

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143,
      16844144, 2130903270, 2130903278, 2130903279,
      2130903280, 2130903583
    };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    private styleable() {}
  }
}
