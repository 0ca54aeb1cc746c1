package com.nornera.android.mediation.admob;

public final class R {
	
	public static final class xml {
		public static final int provider_paths = 2131755009;
	}
	
    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130903077, 2130903078, 2130903079};
        public static final int[] FontFamily = new int[]{2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903218, 2130903226, 2130903227};
        public static final int[] ilmAdView = new int[]{2130903244, 2130903253};
        public static final int[] ilmBaseAdView = new int[]{2130903243, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903250, 2130903251, 2130903252, 2130903254, 2130903255};

        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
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
        public static final int ilmAdView_ilmAdUnitId = 0;
        public static final int ilmAdView_ilmLoadOnAttach = 1;
        public static final int ilmBaseAdView_ilmAdType = 0;
        public static final int ilmBaseAdView_ilmBackgroundButton = 1;
        public static final int ilmBaseAdView_ilmButtonTextStyle = 2;
        public static final int ilmBaseAdView_ilmCloseButtonGravity = 3;
        public static final int ilmBaseAdView_ilmCloseButtonPadding = 4;
        public static final int ilmBaseAdView_ilmCloseEnabled = 5;
        public static final int ilmBaseAdView_ilmDescriptionTextStyle = 6;
        public static final int ilmBaseAdView_ilmExpirationTextStyle = 7;
        public static final int ilmBaseAdView_ilmHighlightTextStyle = 8;
        public static final int ilmBaseAdView_ilmOfferTextStyle = 9;
        public static final int ilmBaseAdView_ilmTitleTextStyle = 10;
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
        public static final int TextAppearance_NorneRa_ActionBar_Subtitle = 2131624239;
        public static final int TextAppearance_NorneRa_ActionBar_Title = 2131624240;
        public static final int Theme_IAPTheme = 2131624277;
        public static final int Theme_NorneRa_ActionBar = 2131624278;
        public static final int Theme_NorneRa_NoActionBar = 2131624279;
        public static final int Theme_NorneRa_NoActionBar_Fullscreen = 2131624280;
        public static final int Theme_NorneRa_Video_Fullscreen = 2131624281;
        public static final int Widget_Compat_NotificationActionContainer = 2131624364;
        public static final int Widget_Compat_NotificationActionText = 2131624365;
        public static final int Widget_NorneRa_ActionBar = 2131624377;
        public static final int Widget_NorneRa_NativeAd = 2131624378;
        public static final int Widget_NorneRa_NativeAd_ButtonText = 2131624379;
        public static final int Widget_NorneRa_NativeAd_Description = 2131624380;
        public static final int Widget_NorneRa_NativeAd_Expiration = 2131624381;
        public static final int Widget_NorneRa_NativeAd_Highlight = 2131624382;
        public static final int Widget_NorneRa_NativeAd_Offer = 2131624383;
        public static final int Widget_NorneRa_NativeAd_Title = 2131624384;

        public style() {
        }
    }

    public static final class string {
        public static final int close_button_description = 2131558457;
        public static final int common_google_play_services_unknown_issue = 2131558490;
        public static final int ilm_description = 2131558513;
        public static final int ilm_expiration = 2131558516;
        public static final int ilm_highlight = 2131558517;
        public static final int ilm_icon = 2131558518;
        public static final int ilm_loading = 2131558520;
        public static final int ilm_menu_open_browser = 2131558523;
        public static final int ilm_menu_share = 2131558524;
        public static final int ilm_notification_channel_description = 2131558526;
        public static final int ilm_notification_channel_name = 2131558527;
        public static final int ilm_notification_store_picture = 2131558528;
        public static final int ilm_notification_store_picture_description = 2131558529;
        public static final int ilm_store_image_dialog_message = 2131558538;
        public static final int ilm_store_image_dialog_title = 2131558539;
        public static final int ilm_store_image_notification_action = 2131558540;
        public static final int ilm_store_image_notification_summary = 2131558541;
        public static final int ilm_store_image_notification_title = 2131558542;
        public static final int ilm_store_image_toast_downloading = 2131558543;
        public static final int ilm_store_image_toast_failure = 2131558544;
        public static final int ilm_store_image_toast_not_granted_permission = 2131558545;
        public static final int ilm_store_image_toast_successful = 2131558546;
        public static final int ilm_text_button = 2131558547;
        public static final int ilm_title = 2131558548;
        public static final int ilm_video_skip = 2131558551;
        public static final int s1 = 2131558563;
        public static final int s2 = 2131558564;
        public static final int s3 = 2131558565;
        public static final int s4 = 2131558566;
        public static final int s5 = 2131558567;
        public static final int s6 = 2131558568;
        public static final int s7 = 2131558569;
        public static final int status_bar_notification_info_overflow = 2131558571;
    }

    public static final class menu {
        public static final int ilm_mini_browser_menu = 2131427328;
    }

    public static final class layout {
        public static final int ilm_countdown_button = 2131361842;
        public static final int ilm_video_banner_landscape = 2131361843;
        public static final int ilm_video_banner_portrait = 2131361844;
        public static final int ilm_video_close_button = 2131361845;
        public static final int ilm_video_interstitial = 2131361846;
        public static final int ilm_video_overlay = 2131361847;
        public static final int ilm_video_skip_button = 2131361848;
        public static final int ilm_video_view = 2131361849;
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
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296264;
        public static final int status_bar_notification_info_maxnum = 2131296267;
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230752;
        public static final int blocking = 2131230756;
        public static final int bottom = 2131230757;
        public static final int cancel_action = 2131230768;
        public static final int center = 2131230771;
        public static final int chronometer = 2131230778;
        public static final int display_banner_full_iab = 2131230809;
        public static final int display_banner_large = 2131230810;
        public static final int display_banner_medium_rectangle = 2131230811;
        public static final int display_banner_small = 2131230812;
        public static final int display_banner_small_landscape = 2131230813;
        public static final int display_banner_tablet = 2131230814;
        public static final int display_fullscreen = 2131230815;
        public static final int display_fullscreen_landscape = 2131230816;
        public static final int display_fullscreen_tablet = 2131230817;
        public static final int display_fullscreen_tablet_landscape = 2131230818;
        public static final int display_smart_banner = 2131230819;
        public static final int display_tile = 2131230820;
        public static final int end_padder = 2131230823;
        public static final int forever = 2131230840;
        public static final int frame = 2131230843;
        public static final int icon = 2131230847;
        public static final int icon_group = 2131230848;
        public static final int ilm_action_open_browser = 2131230851;
        public static final int ilm_action_share = 2131230852;
        public static final int ilm_call_to_action = 2131230853;
        public static final int ilm_countdown_button_progressbar_textview = 2131230854;
        public static final int ilm_cowntdown_button_progressbar = 2131230855;
        public static final int ilm_description = 2131230856;
        public static final int ilm_expiration = 2131230857;
        public static final int ilm_highlight = 2131230858;
        public static final int ilm_icon = 2131230859;
        public static final int ilm_image = 2131230860;
        public static final int ilm_native_ad = 2131230861;
        public static final int ilm_private_id_placeholder = 2131230862;
        public static final int ilm_private_id_recycled = 2131230863;
        public static final int ilm_private_id_request = 2131230864;
        public static final int ilm_private_id_request_listener = 2131230865;
        public static final int ilm_private_id_url = 2131230866;
        public static final int ilm_private_id_user_listener = 2131230867;
        public static final int ilm_private_id_view_holder = 2131230868;
        public static final int ilm_title = 2131230869;
        public static final int ilm_video_action_button = 2131230870;
        public static final int ilm_video_banner_call_to_action = 2131230871;
        public static final int ilm_video_banner_description = 2131230872;
        public static final int ilm_video_banner_icon = 2131230873;
        public static final int ilm_video_banner_landscape = 2131230874;
        public static final int ilm_video_banner_portrait = 2131230875;
        public static final int ilm_video_banner_title = 2131230876;
        public static final int ilm_video_countdown_button = 2131230877;
        public static final int ilm_video_interstitial_overlay = 2131230878;
        public static final int ilm_video_overlay = 2131230879;
        public static final int ilm_video_overlay_mute_button = 2131230880;
        public static final int ilm_video_view = 2131230881;
        public static final int info = 2131230883;
        public static final int italic = 2131230885;
        public static final int left = 2131230889;
        public static final int line1 = 2131230891;
        public static final int line3 = 2131230892;
        public static final int media_actions = 2131230897;
        public static final int native_large = 2131230903;
        public static final int native_offer = 2131230904;
        public static final int native_small = 2131230905;
        public static final int normal = 2131230910;
        public static final int notification_background = 2131230911;
        public static final int notification_main_column = 2131230912;
        public static final int notification_main_column_container = 2131230913;
        public static final int progressbar = 2131230924;
        public static final int right = 2131230930;
        public static final int right_icon = 2131230931;
        public static final int right_side = 2131230932;
        public static final int status_bar_latest_event_content = 2131230981;
        public static final int text = 2131230988;
        public static final int text2 = 2131230989;
        public static final int time = 2131230996;
        public static final int title = 2131230997;
        public static final int top = 2131231001;
        public static final int videoview = 2131231013;

        public id() {
        }
    }

    public static final class drawable {
        public static final int ic_close = 2131165401;
        public static final int ilm_actionbar_minibrowser_logo = 2131165403;
        public static final int ilm_background_ad = 2131165404;
        public static final int ilm_background_button = 2131165405;
        public static final int ilm_button_background = 2131165406;
        public static final int ilm_button_native_focused = 2131165407;
        public static final int ilm_button_native_normal = 2131165408;
        public static final int ilm_button_native_pressed = 2131165409;
        public static final int ilm_close_button = 2131165410;
        public static final int ilm_discount_percentage = 2131165411;
        public static final int ilm_interstitial_ad_close_button = 2131165412;
        public static final int ilm_interstitial_ad_close_button_normal = 2131165413;
        public static final int ilm_interstitial_ad_close_button_pressed = 2131165414;
        public static final int ilm_mute_button = 2131165415;
        public static final int ilm_native_ad_large_icon_placeholder = 2131165416;
        public static final int ilm_native_ad_large_placeholder = 2131165417;
        public static final int ilm_native_ad_small_icon_placeholder = 2131165418;
        public static final int ilm_restart_button = 2131165419;
        public static final int ilm_skip_button = 2131165420;
        public static final int ilm_skip_button_background = 2131165421;
        public static final int ilm_smart_banner_texture = 2131165422;
        public static final int ilm_smart_banner_texture_tile = 2131165423;
        public static final int ilm_volume_button = 2131165424;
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
        public static final int rounded_rectangle_button = 2131165456;

        public drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099774;
        public static final int compat_button_inset_vertical_material = 2131099775;
        public static final int compat_button_padding_horizontal_material = 2131099776;
        public static final int compat_button_padding_vertical_material = 2131099777;
        public static final int compat_control_corner_material = 2131099778;
        public static final int ilm_button_height = 2131099829;
        public static final int ilm_icon = 2131099830;
        public static final int ilm_icon_big = 2131099831;
        public static final int ilm_icon_small = 2131099832;
        public static final int ilm_icon_very_small = 2131099833;
        public static final int ilm_margin = 2131099834;
        public static final int ilm_margin_large = 2131099835;
        public static final int ilm_margin_small = 2131099836;
        public static final int ilm_margin_very_large = 2131099837;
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

        public dimen() {
        }
    }

    public static final class color {
        public static final int ilm_black_translucent = 2131034215;
        public static final int ilm_black_transparent = 2131034216;
        public static final int ilm_gray_background = 2131034217;
        public static final int ilm_gray_dark = 2131034218;
        public static final int ilm_gray_foreground = 2131034219;
        public static final int ilm_green_highlight = 2131034220;
        public static final int ilm_light_blue = 2131034221;
        public static final int ilm_native_button = 2131034222;
        public static final int ilm_native_button_focused = 2131034223;
        public static final int ilm_native_button_normal = 2131034224;
        public static final int ilm_native_button_pressed = 2131034225;
        public static final int notification_action_color_filter = 2131034238;
        public static final int notification_icon_bg_color = 2131034239;
        public static final int notification_material_background_media_default_color = 2131034240;
        public static final int primary_text_default_material_dark = 2131034246;
        public static final int ripple_material_light = 2131034251;
        public static final int secondary_text_default_material_dark = 2131034252;
        public static final int secondary_text_default_material_light = 2131034253;

        public color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        public bool() {
        }
    }

    public static final class attr {
        public static final int adSize = 2130903077;
        public static final int adSizes = 2130903078;
        public static final int adUnitId = 2130903079;

        public static final int font = 2130903218;
        public static final int fontProviderAuthority = 2130903220;
        public static final int fontProviderCerts = 2130903221;
        public static final int fontProviderFetchStrategy = 2130903222;
        public static final int fontProviderFetchTimeout = 2130903223;
        public static final int fontProviderPackage = 2130903224;
        public static final int fontProviderQuery = 2130903225;
        public static final int fontStyle = 2130903226;
        public static final int fontWeight = 2130903227;

        public static final int ilmAdType = 2130903243;
        public static final int ilmAdUnitId = 2130903244;
        public static final int ilmBackgroundButton = 2130903245;
        public static final int ilmButtonTextStyle = 2130903246;
        public static final int ilmCloseButtonGravity = 2130903247;
        public static final int ilmCloseButtonPadding = 2130903248;
        public static final int ilmCloseEnabled = 2130903249;
        public static final int ilmDescriptionTextStyle = 2130903250;
        public static final int ilmExpirationTextStyle = 2130903251;
        public static final int ilmHighlightTextStyle = 2130903252;
        public static final int ilmLoadOnAttach = 2130903253;
        public static final int ilmOfferTextStyle = 2130903254;
        public static final int ilmTitleTextStyle = 2130903255;

        public attr() {
        }
    }
}
