package com.android.databinding.library;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 2130772357;
        public static final int fontProviderAuthority = 2130772350;
        public static final int fontProviderCerts = 2130772353;
        public static final int fontProviderFetchStrategy = 2130772354;
        public static final int fontProviderFetchTimeout = 2130772355;
        public static final int fontProviderPackage = 2130772351;
        public static final int fontProviderQuery = 2130772352;
        public static final int fontStyle = 2130772356;
        public static final int fontWeight = 2130772358;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131558400;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2131689472;
        public static final int notification_icon_bg_color = 2131689720;
        public static final int ripple_material_light = 2131689749;
        public static final int secondary_text_default_material_light = 2131689751;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131427430;
        public static final int compat_button_inset_vertical_material = 2131427431;
        public static final int compat_button_padding_horizontal_material = 2131427432;
        public static final int compat_button_padding_vertical_material = 2131427433;
        public static final int compat_control_corner_material = 2131427434;
        public static final int notification_action_icon_size = 2131427548;
        public static final int notification_action_text_size = 2131427549;
        public static final int notification_big_circle_margin = 2131427550;
        public static final int notification_content_margin_start = 2131427356;
        public static final int notification_large_icon_height = 2131427551;
        public static final int notification_large_icon_width = 2131427552;
        public static final int notification_main_column_padding_top = 2131427357;
        public static final int notification_media_narrow_margin = 2131427358;
        public static final int notification_right_icon_size = 2131427553;
        public static final int notification_right_side_padding_top = 2131427354;
        public static final int notification_small_icon_background_padding = 2131427554;
        public static final int notification_small_icon_size_as_large = 2131427555;
        public static final int notification_subtext_size = 2131427556;
        public static final int notification_top_pad = 2131427557;
        public static final int notification_top_pad_large_text = 2131427558;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2130837784;
        public static final int notification_bg = 2130837785;
        public static final int notification_bg_low = 2130837786;
        public static final int notification_bg_low_normal = 2130837787;
        public static final int notification_bg_low_pressed = 2130837788;
        public static final int notification_bg_normal = 2130837789;
        public static final int notification_bg_normal_pressed = 2130837790;
        public static final int notification_icon_background = 2130837791;
        public static final int notification_template_icon_bg = 2130837889;
        public static final int notification_template_icon_low_bg = 2130837890;
        public static final int notification_tile_bg = 2130837792;
        public static final int notify_panel_notification_icon_bg = 2130837793;
    }

    public static final class id {
        private id() {}

        public static final int action_container = 2131755581;
        public static final int action_divider = 2131755588;
        public static final int action_image = 2131755582;
        public static final int action_text = 2131755583;
        public static final int actions = 2131755594;
        public static final int async = 2131755128;
        public static final int blocking = 2131755129;
        public static final int chronometer = 2131755592;
        public static final int dataBinding = 2131755017;
        public static final int forever = 2131755130;
        public static final int icon = 2131755020;
        public static final int icon_group = 2131755595;
        public static final int info = 2131755397;
        public static final int italic = 2131755131;
        public static final int line1 = 2131755022;
        public static final int line3 = 2131755023;
        public static final int normal = 2131755087;
        public static final int notification_background = 2131755593;
        public static final int notification_main_column = 2131755590;
        public static final int notification_main_column_container = 2131755589;
        public static final int right_icon = 2131755596;
        public static final int right_side = 2131755591;
        public static final int text = 2131755044;
        public static final int text2 = 2131755045;
        public static final int time = 2131755298;
        public static final int title = 2131755051;
    }

    public static final class integer {
        private integer() {}

        public static final int status_bar_notification_info_maxnum = 2131623953;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131034216;
        public static final int notification_action_tombstone = 2131034217;
        public static final int notification_template_custom_big = 2131034224;
        public static final int notification_template_icon_group = 2131034225;
        public static final int notification_template_part_chronometer = 2131034229;
        public static final int notification_template_part_time = 2131034230;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 2131361840;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131492986;
        public static final int TextAppearance_Compat_Notification_Info = 2131492987;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493169;
        public static final int TextAppearance_Compat_Notification_Time = 2131492990;
        public static final int TextAppearance_Compat_Notification_Title = 2131492992;
        public static final int Widget_Compat_NotificationActionContainer = 2131492998;
        public static final int Widget_Compat_NotificationActionText = 2131492999;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = { 2130772350, 2130772351, 2130772352, 2130772353,
                2130772354, 2130772355 };

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143,
                16844144, 2130772356, 2130772357, 2130772358, 2130772359, 2130772360 };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 6;
        public static final int FontFamilyFont_fontStyle = 5;
        public static final int FontFamilyFont_fontVariationSettings = 8;
        public static final int FontFamilyFont_fontWeight = 7;
        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
