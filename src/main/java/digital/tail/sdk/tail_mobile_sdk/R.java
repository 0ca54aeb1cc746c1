package digital.tail.sdk.tail_mobile_sdk;

public final class R {
    public static final class attr {
        public static final int adSize = 2130903077;
        public static final int adSizes = 2130903078;
        public static final int adUnitId = 2130903079;
        public static final int buttonSize = 2130903118;
        public static final int circleCrop = 2130903131;
        public static final int colorScheme = 2130903148;
        public static final int font = 2130903218;
        public static final int fontProviderAuthority = 2130903220;
        public static final int fontProviderCerts = 2130903221;
        public static final int fontProviderFetchStrategy = 2130903222;
        public static final int fontProviderFetchTimeout = 2130903223;
        public static final int fontProviderPackage = 2130903224;
        public static final int fontProviderQuery = 2130903225;
        public static final int fontStyle = 2130903226;
        public static final int fontWeight = 2130903227;
        public static final int imageAspectRatio = 2130903256;
        public static final int imageAspectRatioAdjust = 2130903257;
        public static final int scopeUris = 2130903372;

        private attr() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624222;
        public static final int TextAppearance_Compat_Notification_Info = 2131624223;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624224;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624225;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624226;
        public static final int TextAppearance_Compat_Notification_Media = 2131624227;
        public static final int TextAppearance_Compat_Notification_Time = 2131624228;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624229;
        public static final int TextAppearance_Compat_Notification_Title = 2131624230;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624231;
        public static final int Theme_IAPTheme = 2131624277;
        public static final int Widget_Compat_NotificationActionContainer = 2131624364;
        public static final int Widget_Compat_NotificationActionText = 2131624365;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558429;
        public static final int common_google_play_services_enable_button = 2131558482;
        public static final int common_google_play_services_enable_text = 2131558483;
        public static final int common_google_play_services_enable_title = 2131558484;
        public static final int common_google_play_services_install_button = 2131558485;
        public static final int common_google_play_services_install_text = 2131558486;
        public static final int common_google_play_services_install_title = 2131558487;
        public static final int common_google_play_services_notification_channel_name = 2131558488;
        public static final int common_google_play_services_notification_ticker = 2131558489;
        public static final int common_google_play_services_unknown_issue = 2131558490;
        public static final int common_google_play_services_unsupported_text = 2131558491;
        public static final int common_google_play_services_update_button = 2131558492;
        public static final int common_google_play_services_update_text = 2131558493;
        public static final int common_google_play_services_update_title = 2131558494;
        public static final int common_google_play_services_updating_text = 2131558495;
        public static final int common_google_play_services_wear_update_text = 2131558496;
        public static final int common_open_on_phone = 2131558497;
        public static final int common_signin_button_text = 2131558498;
        public static final int common_signin_button_text_long = 2131558499;
        public static final int s1 = 2131558563;
        public static final int s2 = 2131558564;
        public static final int s3 = 2131558565;
        public static final int s4 = 2131558566;
        public static final int s5 = 2131558567;
        public static final int s6 = 2131558568;
        public static final int s7 = 2131558569;
        public static final int status_bar_notification_info_overflow = 2131558571;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130903077, 2130903078, 2130903079};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] FontFamily = new int[]{2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903218, 2130903226, 2130903227};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] LoadingImageView = new int[]{2130903131, 2130903256, 2130903257};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130903118, 2130903148, 2130903372};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361858;
        public static final int notification_action_tombstone = 2131361859;
        public static final int notification_media_action = 2131361860;
        public static final int notification_media_cancel_action = 2131361861;
        public static final int notification_template_big_media = 2131361862;
        public static final int notification_template_big_media_custom = 2131361863;
        public static final int notification_template_big_media_narrow = 2131361864;
        public static final int notification_template_big_media_narrow_custom = 2131361865;
        public static final int notification_template_custom_big = 2131361866;
        public static final int notification_template_icon_group = 2131361867;
        public static final int notification_template_lines_media = 2131361868;
        public static final int notification_template_media = 2131361869;
        public static final int notification_template_media_custom = 2131361870;
        public static final int notification_template_part_chronometer = 2131361871;
        public static final int notification_template_part_time = 2131361872;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296264;
        public static final int status_bar_notification_info_maxnum = 2131296267;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int adjust_height = 2131230747;
        public static final int adjust_width = 2131230748;
        public static final int async = 2131230752;
        public static final int auto = 2131230753;
        public static final int blocking = 2131230756;
        public static final int cancel_action = 2131230768;
        public static final int chronometer = 2131230778;
        public static final int dark = 2131230799;
        public static final int end_padder = 2131230823;
        public static final int forever = 2131230840;
        public static final int icon = 2131230847;
        public static final int icon_group = 2131230848;
        public static final int icon_only = 2131230849;
        public static final int info = 2131230883;
        public static final int italic = 2131230885;
        public static final int light = 2131230890;
        public static final int line1 = 2131230891;
        public static final int line3 = 2131230892;
        public static final int media_actions = 2131230897;
        public static final int none = 2131230909;
        public static final int normal = 2131230910;
        public static final int notification_background = 2131230911;
        public static final int notification_main_column = 2131230912;
        public static final int notification_main_column_container = 2131230913;
        public static final int right_icon = 2131230931;
        public static final int right_side = 2131230932;
        public static final int standard = 2131230979;
        public static final int status_bar_latest_event_content = 2131230981;
        public static final int text = 2131230988;
        public static final int text2 = 2131230989;
        public static final int time = 2131230996;
        public static final int title = 2131230997;
        public static final int wide = 2131231019;

        private id() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165372;
        public static final int common_google_signin_btn_icon_dark = 2131165373;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165374;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165375;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165376;
        public static final int common_google_signin_btn_icon_disabled = 2131165377;
        public static final int common_google_signin_btn_icon_light = 2131165378;
        public static final int common_google_signin_btn_icon_light_focused = 2131165379;
        public static final int common_google_signin_btn_icon_light_normal = 2131165380;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165381;
        public static final int common_google_signin_btn_text_dark = 2131165382;
        public static final int common_google_signin_btn_text_dark_focused = 2131165383;
        public static final int common_google_signin_btn_text_dark_normal = 2131165384;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165385;
        public static final int common_google_signin_btn_text_disabled = 2131165386;
        public static final int common_google_signin_btn_text_light = 2131165387;
        public static final int common_google_signin_btn_text_light_focused = 2131165388;
        public static final int common_google_signin_btn_text_light_normal = 2131165389;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165390;
        public static final int googleg_disabled_color_18 = 2131165398;
        public static final int googleg_standard_color_18 = 2131165399;
        public static final int notification_action_background = 2131165443;
        public static final int notification_bg = 2131165445;
        public static final int notification_bg_low = 2131165446;
        public static final int notification_bg_low_normal = 2131165447;
        public static final int notification_bg_low_pressed = 2131165448;
        public static final int notification_bg_normal = 2131165449;
        public static final int notification_bg_normal_pressed = 2131165450;
        public static final int notification_icon_background = 2131165451;
        public static final int notification_template_icon_bg = 2131165452;
        public static final int notification_template_icon_low_bg = 2131165453;
        public static final int notification_tile_bg = 2131165454;
        public static final int notify_panel_notification_icon_bg = 2131165455;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099774;
        public static final int compat_button_inset_vertical_material = 2131099775;
        public static final int compat_button_padding_horizontal_material = 2131099776;
        public static final int compat_button_padding_vertical_material = 2131099777;
        public static final int compat_control_corner_material = 2131099778;
        public static final int notification_action_icon_size = 2131099842;
        public static final int notification_action_text_size = 2131099843;
        public static final int notification_big_circle_margin = 2131099844;
        public static final int notification_content_margin_start = 2131099845;
        public static final int notification_large_icon_height = 2131099846;
        public static final int notification_large_icon_width = 2131099847;
        public static final int notification_main_column_padding_top = 2131099848;
        public static final int notification_media_narrow_margin = 2131099849;
        public static final int notification_right_icon_size = 2131099850;
        public static final int notification_right_side_padding_top = 2131099851;
        public static final int notification_small_icon_background_padding = 2131099852;
        public static final int notification_small_icon_size_as_large = 2131099853;
        public static final int notification_subtext_size = 2131099854;
        public static final int notification_top_pad = 2131099855;
        public static final int notification_top_pad_large_text = 2131099856;

        private dimen() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034184;
        public static final int common_google_signin_btn_text_dark_default = 2131034185;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034186;
        public static final int common_google_signin_btn_text_dark_focused = 2131034187;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034188;
        public static final int common_google_signin_btn_text_light = 2131034189;
        public static final int common_google_signin_btn_text_light_default = 2131034190;
        public static final int common_google_signin_btn_text_light_disabled = 2131034191;
        public static final int common_google_signin_btn_text_light_focused = 2131034192;
        public static final int common_google_signin_btn_text_light_pressed = 2131034193;
        public static final int common_google_signin_btn_tint = 2131034194;
        public static final int notification_action_color_filter = 2131034238;
        public static final int notification_icon_bg_color = 2131034239;
        public static final int notification_material_background_media_default_color = 2131034240;
        public static final int primary_text_default_material_dark = 2131034246;
        public static final int ripple_material_light = 2131034251;
        public static final int secondary_text_default_material_dark = 2131034252;
        public static final int secondary_text_default_material_light = 2131034253;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }
}
