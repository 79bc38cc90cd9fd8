package androidx.asynclayoutinflater;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 2130903126;
        public static int font = 2130903665;
        public static int fontProviderAuthority = 2130903667;
        public static int fontProviderCerts = 2130903668;
        public static int fontProviderFetchStrategy = 2130903670;
        public static int fontProviderFetchTimeout = 2130903671;
        public static int fontProviderPackage = 2130903672;
        public static int fontProviderQuery = 2130903673;
        public static int fontStyle = 2130903675;
        public static int fontVariationSettings = 2130903676;
        public static int fontWeight = 2130903677;
        public static int ttcIndex = 2130904802;

        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 2131035214;
        public static int notification_icon_bg_color = 2131035215;
        public static int ripple_material_light = 2131035255;
        public static int secondary_text_default_material_light = 2131035264;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131099780;
        public static int compat_button_inset_vertical_material = 2131099781;
        public static int compat_button_padding_horizontal_material = 2131099782;
        public static int compat_button_padding_vertical_material = 2131099783;
        public static int compat_control_corner_material = 2131099784;
        public static int compat_notification_large_icon_max_height = 2131099785;
        public static int compat_notification_large_icon_max_width = 2131099786;
        public static int notification_action_icon_size = 2131101042;
        public static int notification_action_text_size = 2131101043;
        public static int notification_big_circle_margin = 2131101044;
        public static int notification_content_margin_start = 2131101045;
        public static int notification_large_icon_height = 2131101046;
        public static int notification_large_icon_width = 2131101047;
        public static int notification_main_column_padding_top = 2131101048;
        public static int notification_media_narrow_margin = 2131101049;
        public static int notification_right_icon_size = 2131101050;
        public static int notification_right_side_padding_top = 2131101051;
        public static int notification_small_icon_background_padding = 2131101052;
        public static int notification_small_icon_size_as_large = 2131101053;
        public static int notification_subtext_size = 2131101054;
        public static int notification_top_pad = 2131101055;
        public static int notification_top_pad_large_text = 2131101056;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 2131166475;
        public static int notification_bg = 2131166476;
        public static int notification_bg_low = 2131166477;
        public static int notification_bg_low_normal = 2131166478;
        public static int notification_bg_low_pressed = 2131166479;
        public static int notification_bg_normal = 2131166480;
        public static int notification_bg_normal_pressed = 2131166481;
        public static int notification_icon_background = 2131166482;
        public static int notification_template_icon_bg = 2131166485;
        public static int notification_template_icon_low_bg = 2131166486;
        public static int notification_tile_bg = 2131166487;
        public static int notify_panel_notification_icon_bg = 2131166488;

        private drawable() {}
    }

    public static final class id {
        public static int action_container = 2131230790;
        public static int action_divider = 2131230792;
        public static int action_image = 2131230793;
        public static int action_text = 2131230799;
        public static int actions = 2131230800;
        public static int async = 2131231250;
        public static int blocking = 2131231408;
        public static int chronometer = 2131231557;
        public static int forever = 2131231874;
        public static int icon = 2131231925;
        public static int icon_group = 2131231926;
        public static int info = 2131231972;
        public static int italic = 2131231983;
        public static int line1 = 2131232923;
        public static int line3 = 2131232924;
        public static int normal = 2131233365;
        public static int notification_background = 2131233372;
        public static int notification_main_column = 2131233374;
        public static int notification_main_column_container = 2131233375;
        public static int right_icon = 2131233631;
        public static int right_side = 2131233632;
        public static int tag_transition_group = 2131233861;
        public static int tag_unhandled_key_event_manager = 2131233862;
        public static int tag_unhandled_key_listeners = 2131233863;
        public static int text = 2131233868;
        public static int text2 = 2131233869;
        public static int time = 2131234092;
        public static int title = 2131234102;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131296328;

        private integer() {}
    }

    public static final class layout {
        public static int notification_action = 2131428145;
        public static int notification_action_tombstone = 2131428146;
        public static int notification_template_custom_big = 2131428153;
        public static int notification_template_icon_group = 2131428154;
        public static int notification_template_part_chronometer = 2131428158;
        public static int notification_template_part_time = 2131428159;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131756456;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131821092;
        public static int TextAppearance_Compat_Notification_Info = 2131821093;
        public static int TextAppearance_Compat_Notification_Line2 = 2131821095;
        public static int TextAppearance_Compat_Notification_Time = 2131821098;
        public static int TextAppearance_Compat_Notification_Title = 2131821100;
        public static int Widget_Compat_NotificationActionContainer = 2131821501;
        public static int Widget_Compat_NotificationActionText = 2131821502;

        private style() {}
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;
        public static int FontFamily_fontProviderPackage = 0x00000005;
        public static int FontFamily_fontProviderQuery = 0x00000006;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
        public static int[] ColorStateListItem = {
            16843173, 16843551, 16844359, 2130903126,
            2130903913
        };
        public static int[] FontFamily = {
            2130903667, 2130903668, 2130903669, 2130903670, 2130903671,
            2130903672, 2130903673, 2130903674
        };
        public static int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144,
            2130903665, 2130903675, 2130903676, 2130903677, 2130904802
        };
        public static int[] GradientColor = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };
        public static int[] GradientColorItem = { 16843173, 16844052 };

        private styleable() {}
    }
}
