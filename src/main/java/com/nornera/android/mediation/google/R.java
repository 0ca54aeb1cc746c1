package com.nornera.android.mediation.google;

public final class R {

    public static final class attr {
        public static final int adSize;
        public static final int adSizes;
        public static final int adUnitId;
        public static final int ilmAdType;
        public static final int ilmAdUnitId;
        public static final int ilmBackgroundButton;
        public static final int ilmButtonTextStyle;
        public static final int ilmCloseButtonGravity;
        public static final int ilmCloseButtonPadding;
        public static final int ilmCloseEnabled;
        public static final int ilmDescriptionTextStyle;
        public static final int ilmExpirationTextStyle;
        public static final int ilmHighlightTextStyle;
        public static final int ilmLoadOnAttach;
        public static final int ilmOfferTextStyle;
        public static final int ilmTitleTextStyle;
        public static final int font;
        public static final int fontProviderAuthority;
        public static final int fontProviderCerts;
        public static final int fontProviderFetchStrategy;
        public static final int fontProviderFetchTimeout;
        public static final int fontProviderPackage;
        public static final int fontProviderQuery;
        public static final int fontStyle;
        public static final int fontWeight;

        static
        {
            adSize = 2130903077;
            adSizes = 2130903078;
            adUnitId = 2130903079;
            ilmAdType = 2130903243;
            ilmAdUnitId = 2130903244;
            ilmBackgroundButton = 2130903245;
            ilmButtonTextStyle = 2130903246;
            ilmCloseButtonGravity = 2130903247;
            ilmCloseButtonPadding = 2130903248;
            ilmCloseEnabled = 2130903249;
            ilmDescriptionTextStyle = 2130903250;
            ilmExpirationTextStyle = 2130903251;
            ilmHighlightTextStyle = 2130903252;
            ilmLoadOnAttach = 2130903253;
            ilmOfferTextStyle = 2130903254;
            ilmTitleTextStyle = 2130903255;
            font = 2130903218;
            fontProviderAuthority = 2130903220;
            fontProviderCerts = 2130903221;
            fontProviderFetchStrategy = 2130903222;
            fontProviderFetchTimeout = 2130903223;
            fontProviderPackage = 2130903224;
            fontProviderQuery = 2130903225;
            fontStyle = 2130903226;
            fontWeight = 2130903227;
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs;

        static
        {
            abc_action_bar_embed_tabs = 2130968576;
        }
    }

    public static final class color {
        public static final int ilm_black_translucent;
        public static final int ilm_black_transparent;
        public static final int ilm_gray_background;
        public static final int ilm_gray_dark;
        public static final int ilm_gray_foreground;
        public static final int ilm_green_highlight;
        public static final int ilm_light_blue;
        public static final int ilm_native_button;
        public static final int ilm_native_button_focused;
        public static final int ilm_native_button_normal;
        public static final int ilm_native_button_pressed;
        public static final int notification_action_color_filter;
        public static final int notification_icon_bg_color;
        public static final int notification_material_background_media_default_color;
        public static final int primary_text_default_material_dark;
        public static final int ripple_material_light;
        public static final int secondary_text_default_material_dark;
        public static final int secondary_text_default_material_light;

        static
        {
            ilm_black_translucent = 2131034215;
            ilm_black_transparent = 2131034216;
            ilm_gray_background = 2131034217;
            ilm_gray_dark = 2131034218;
            ilm_gray_foreground = 2131034219;
            ilm_green_highlight = 2131034220;
            ilm_light_blue = 2131034221;
            ilm_native_button = 2131034222;
            ilm_native_button_focused = 2131034223;
            ilm_native_button_normal = 2131034224;
            ilm_native_button_pressed = 2131034225;
            notification_action_color_filter = 2131034238;
            notification_icon_bg_color = 2131034239;
            notification_material_background_media_default_color = 2131034240;
            primary_text_default_material_dark = 2131034246;
            ripple_material_light = 2131034251;
            secondary_text_default_material_dark = 2131034252;
            secondary_text_default_material_light = 2131034253;
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material;
        public static final int compat_button_inset_vertical_material;
        public static final int compat_button_padding_horizontal_material;
        public static final int compat_button_padding_vertical_material;
        public static final int compat_control_corner_material;
        public static final int ilm_button_height;
        public static final int ilm_icon;
        public static final int ilm_icon_big;
        public static final int ilm_icon_small;
        public static final int ilm_icon_very_small;
        public static final int ilm_margin;
        public static final int ilm_margin_large;
        public static final int ilm_margin_small;
        public static final int ilm_margin_very_large;
        public static final int notification_action_icon_size;
        public static final int notification_action_text_size;
        public static final int notification_big_circle_margin;
        public static final int notification_content_margin_start;
        public static final int notification_large_icon_height;
        public static final int notification_large_icon_width;
        public static final int notification_main_column_padding_top;
        public static final int notification_media_narrow_margin;
        public static final int notification_right_icon_size;
        public static final int notification_right_side_padding_top;
        public static final int notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large;
        public static final int notification_subtext_size;
        public static final int notification_top_pad;
        public static final int notification_top_pad_large_text;

        static
        {
            compat_button_inset_horizontal_material = 2131099774;
            compat_button_inset_vertical_material = 2131099775;
            compat_button_padding_horizontal_material = 2131099776;
            compat_button_padding_vertical_material = 2131099777;
            compat_control_corner_material = 2131099778;
            ilm_button_height = 2131099829;
            ilm_icon = 2131099830;
            ilm_icon_big = 2131099831;
            ilm_icon_small = 2131099832;
            ilm_icon_very_small = 2131099833;
            ilm_margin = 2131099834;
            ilm_margin_large = 2131099835;
            ilm_margin_small = 2131099836;
            ilm_margin_very_large = 2131099837;
            notification_action_icon_size = 2131099842;
            notification_action_text_size = 2131099843;
            notification_big_circle_margin = 2131099844;
            notification_content_margin_start = 2131099845;
            notification_large_icon_height = 2131099846;
            notification_large_icon_width = 2131099847;
            notification_main_column_padding_top = 2131099848;
            notification_media_narrow_margin = 2131099849;
            notification_right_icon_size = 2131099850;
            notification_right_side_padding_top = 2131099851;
            notification_small_icon_background_padding = 2131099852;
            notification_small_icon_size_as_large = 2131099853;
            notification_subtext_size = 2131099854;
            notification_top_pad = 2131099855;
            notification_top_pad_large_text = 2131099856;
        }
    }

    public static final class drawable {
        public static final int ic_close;
        public static final int ilm_actionbar_minibrowser_logo;
        public static final int ilm_background_ad;
        public static final int ilm_background_button;
        public static final int ilm_button_background;
        public static final int ilm_button_native_focused;
        public static final int ilm_button_native_normal;
        public static final int ilm_button_native_pressed;
        public static final int ilm_close_button;
        public static final int ilm_discount_percentage;
        public static final int ilm_interstitial_ad_close_button;
        public static final int ilm_interstitial_ad_close_button_normal;
        public static final int ilm_interstitial_ad_close_button_pressed;
        public static final int ilm_mute_button;
        public static final int ilm_native_ad_large_icon_placeholder;
        public static final int ilm_native_ad_large_placeholder;
        public static final int ilm_native_ad_small_icon_placeholder;
        public static final int ilm_restart_button;
        public static final int ilm_skip_button;
        public static final int ilm_skip_button_background;
        public static final int ilm_smart_banner_texture;
        public static final int ilm_smart_banner_texture_tile;
        public static final int ilm_volume_button;
        public static final int notification_action_background;
        public static final int notification_bg;
        public static final int notification_bg_low;
        public static final int notification_bg_low_normal;
        public static final int notification_bg_low_pressed;
        public static final int notification_bg_normal;
        public static final int notification_bg_normal_pressed;
        public static final int notification_icon_background;
        public static final int notification_template_icon_bg;
        public static final int notification_template_icon_low_bg;
        public static final int notification_tile_bg;
        public static final int notify_panel_notification_icon_bg;
        public static final int rounded_rectangle_button;

        static
        {
            ic_close = 2131165401;
            ilm_actionbar_minibrowser_logo = 2131165403;
            ilm_background_ad = 2131165404;
            ilm_background_button = 2131165405;
            ilm_button_background = 2131165406;
            ilm_button_native_focused = 2131165407;
            ilm_button_native_normal = 2131165408;
            ilm_button_native_pressed = 2131165409;
            ilm_close_button = 2131165410;
            ilm_discount_percentage = 2131165411;
            ilm_interstitial_ad_close_button = 2131165412;
            ilm_interstitial_ad_close_button_normal = 2131165413;
            ilm_interstitial_ad_close_button_pressed = 2131165414;
            ilm_mute_button = 2131165415;
            ilm_native_ad_large_icon_placeholder = 2131165416;
            ilm_native_ad_large_placeholder = 2131165417;
            ilm_native_ad_small_icon_placeholder = 2131165418;
            ilm_restart_button = 2131165419;
            ilm_skip_button = 2131165420;
            ilm_skip_button_background = 2131165421;
            ilm_smart_banner_texture = 2131165422;
            ilm_smart_banner_texture_tile = 2131165423;
            ilm_volume_button = 2131165424;
            notification_action_background = 2131165443;
            notification_bg = 2131165445;
            notification_bg_low = 2131165446;
            notification_bg_low_normal = 2131165447;
            notification_bg_low_pressed = 2131165448;
            notification_bg_normal = 2131165449;
            notification_bg_normal_pressed = 2131165450;
            notification_icon_background = 2131165451;
            notification_template_icon_bg = 2131165452;
            notification_template_icon_low_bg = 2131165453;
            notification_tile_bg = 2131165454;
            notify_panel_notification_icon_bg = 2131165455;
            rounded_rectangle_button = 2131165456;
        }
    }

    public static final class id {
        public static final int action0;
        public static final int action_container;
        public static final int action_divider;
        public static final int action_image;
        public static final int action_text;
        public static final int actions;
        public static final int async;
        public static final int blocking;
        public static final int bottom;
        public static final int cancel_action;
        public static final int center;
        public static final int chronometer;
        public static final int display_banner_full_iab;
        public static final int display_banner_large;
        public static final int display_banner_medium_rectangle;
        public static final int display_banner_small;
        public static final int display_banner_small_landscape;
        public static final int display_banner_tablet;
        public static final int display_fullscreen;
        public static final int display_fullscreen_landscape;
        public static final int display_fullscreen_tablet;
        public static final int display_fullscreen_tablet_landscape;
        public static final int display_smart_banner;
        public static final int display_tile;
        public static final int end_padder;
        public static final int forever;
        public static final int frame;
        public static final int icon;
        public static final int icon_group;
        public static final int ilm_action_open_browser;
        public static final int ilm_action_share;
        public static final int ilm_call_to_action;
        public static final int ilm_countdown_button_progressbar_textview;
        public static final int ilm_cowntdown_button_progressbar;
        public static final int ilm_description;
        public static final int ilm_expiration;
        public static final int ilm_highlight;
        public static final int ilm_icon;
        public static final int ilm_image;
        public static final int ilm_native_ad;
        public static final int ilm_private_id_placeholder;
        public static final int ilm_private_id_recycled;
        public static final int ilm_private_id_request;
        public static final int ilm_private_id_request_listener;
        public static final int ilm_private_id_url;
        public static final int ilm_private_id_user_listener;
        public static final int ilm_private_id_view_holder;
        public static final int ilm_title;
        public static final int ilm_video_action_button;
        public static final int ilm_video_banner_call_to_action;
        public static final int ilm_video_banner_description;
        public static final int ilm_video_banner_icon;
        public static final int ilm_video_banner_landscape;
        public static final int ilm_video_banner_portrait;
        public static final int ilm_video_banner_title;
        public static final int ilm_video_countdown_button;
        public static final int ilm_video_interstitial_overlay;
        public static final int ilm_video_overlay;
        public static final int ilm_video_overlay_mute_button;
        public static final int ilm_video_view;
        public static final int info;
        public static final int italic;
        public static final int left;
        public static final int line1;
        public static final int line3;
        public static final int media_actions;
        public static final int native_large;
        public static final int native_offer;
        public static final int native_small;
        public static final int normal;
        public static final int notification_background;
        public static final int notification_main_column;
        public static final int notification_main_column_container;
        public static final int progressbar;
        public static final int right;
        public static final int right_icon;
        public static final int right_side;
        public static final int status_bar_latest_event_content;
        public static final int text;
        public static final int text2;
        public static final int time;
        public static final int title;
        public static final int top;
        public static final int videoview;

        static
        {
            action0 = 2131230726;
            action_container = 2131230734;
            action_divider = 2131230736;
            action_image = 2131230737;
            action_text = 2131230743;
            actions = 2131230744;
            async = 2131230752;
            blocking = 2131230756;
            bottom = 2131230757;
            cancel_action = 2131230768;
            center = 2131230771;
            chronometer = 2131230778;
            display_banner_full_iab = 2131230809;
            display_banner_large = 2131230810;
            display_banner_medium_rectangle = 2131230811;
            display_banner_small = 2131230812;
            display_banner_small_landscape = 2131230813;
            display_banner_tablet = 2131230814;
            display_fullscreen = 2131230815;
            display_fullscreen_landscape = 2131230816;
            display_fullscreen_tablet = 2131230817;
            display_fullscreen_tablet_landscape = 2131230818;
            display_smart_banner = 2131230819;
            display_tile = 2131230820;
            end_padder = 2131230823;
            forever = 2131230840;
            frame = 2131230843;
            icon = 2131230847;
            icon_group = 2131230848;
            ilm_action_open_browser = 2131230851;
            ilm_action_share = 2131230852;
            ilm_call_to_action = 2131230853;
            ilm_countdown_button_progressbar_textview = 2131230854;
            ilm_cowntdown_button_progressbar = 2131230855;
            ilm_description = 2131230856;
            ilm_expiration = 2131230857;
            ilm_highlight = 2131230858;
            ilm_icon = 2131230859;
            ilm_image = 2131230860;
            ilm_native_ad = 2131230861;
            ilm_private_id_placeholder = 2131230862;
            ilm_private_id_recycled = 2131230863;
            ilm_private_id_request = 2131230864;
            ilm_private_id_request_listener = 2131230865;
            ilm_private_id_url = 2131230866;
            ilm_private_id_user_listener = 2131230867;
            ilm_private_id_view_holder = 2131230868;
            ilm_title = 2131230869;
            ilm_video_action_button = 2131230870;
            ilm_video_banner_call_to_action = 2131230871;
            ilm_video_banner_description = 2131230872;
            ilm_video_banner_icon = 2131230873;
            ilm_video_banner_landscape = 2131230874;
            ilm_video_banner_portrait = 2131230875;
            ilm_video_banner_title = 2131230876;
            ilm_video_countdown_button = 2131230877;
            ilm_video_interstitial_overlay = 2131230878;
            ilm_video_overlay = 2131230879;
            ilm_video_overlay_mute_button = 2131230880;
            ilm_video_view = 2131230881;
            info = 2131230883;
            italic = 2131230885;
            left = 2131230889;
            line1 = 2131230891;
            line3 = 2131230892;
            media_actions = 2131230897;
            native_large = 2131230903;
            native_offer = 2131230904;
            native_small = 2131230905;
            normal = 2131230910;
            notification_background = 2131230911;
            notification_main_column = 2131230912;
            notification_main_column_container = 2131230913;
            progressbar = 2131230924;
            right = 2131230930;
            right_icon = 2131230931;
            right_side = 2131230932;
            status_bar_latest_event_content = 2131230981;
            text = 2131230988;
            text2 = 2131230989;
            time = 2131230996;
            title = 2131230997;
            top = 2131231001;
            videoview = 2131231013;
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha;
        public static final int google_play_services_version;
        public static final int status_bar_notification_info_maxnum;

        static
        {
            cancel_button_image_alpha = 2131296260;
            google_play_services_version = 2131296264;
            status_bar_notification_info_maxnum = 2131296267;
        }
    }

    public static final class layout {
        public static final int ilm_countdown_button;
        public static final int ilm_video_banner_landscape;
        public static final int ilm_video_banner_portrait;
        public static final int ilm_video_close_button;
        public static final int ilm_video_interstitial;
        public static final int ilm_video_overlay;
        public static final int ilm_video_skip_button;
        public static final int ilm_video_view;
        public static final int notification_action;
        public static final int notification_action_tombstone;
        public static final int notification_media_action;
        public static final int notification_media_cancel_action;
        public static final int notification_template_big_media;
        public static final int notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big;
        public static final int notification_template_icon_group;
        public static final int notification_template_lines_media;
        public static final int notification_template_media;
        public static final int notification_template_media_custom;
        public static final int notification_template_part_chronometer;
        public static final int notification_template_part_time;

        static
        {
            ilm_countdown_button = 2131361842;
            ilm_video_banner_landscape = 2131361843;
            ilm_video_banner_portrait = 2131361844;
            ilm_video_close_button = 2131361845;
            ilm_video_interstitial = 2131361846;
            ilm_video_overlay = 2131361847;
            ilm_video_skip_button = 2131361848;
            ilm_video_view = 2131361849;
            notification_action = 2131361858;
            notification_action_tombstone = 2131361859;
            notification_media_action = 2131361860;
            notification_media_cancel_action = 2131361861;
            notification_template_big_media = 2131361862;
            notification_template_big_media_custom = 2131361863;
            notification_template_big_media_narrow = 2131361864;
            notification_template_big_media_narrow_custom = 2131361865;
            notification_template_custom_big = 2131361866;
            notification_template_icon_group = 2131361867;
            notification_template_lines_media = 2131361868;
            notification_template_media = 2131361869;
            notification_template_media_custom = 2131361870;
            notification_template_part_chronometer = 2131361871;
            notification_template_part_time = 2131361872;
        }
    }

    public static final class menu {
        public static final int ilm_mini_browser_menu;

        static
        {
            ilm_mini_browser_menu = 2131427328;
        }
    }

    public static final class string {
        public static final int close_button_description;
        public static final int common_google_play_services_unknown_issue;
        public static final int ilm_description;
        public static final int ilm_expiration;
        public static final int ilm_highlight;
        public static final int ilm_icon;
        public static final int ilm_loading;
        public static final int ilm_menu_open_browser;
        public static final int ilm_menu_share;
        public static final int ilm_notification_channel_description;
        public static final int ilm_notification_channel_name;
        public static final int ilm_notification_store_picture;
        public static final int ilm_notification_store_picture_description;
        public static final int ilm_store_image_dialog_message;
        public static final int ilm_store_image_dialog_title;
        public static final int ilm_store_image_notification_action;
        public static final int ilm_store_image_notification_summary;
        public static final int ilm_store_image_notification_title;
        public static final int ilm_store_image_toast_downloading;
        public static final int ilm_store_image_toast_failure;
        public static final int ilm_store_image_toast_not_granted_permission;
        public static final int ilm_store_image_toast_successful;
        public static final int ilm_text_button;
        public static final int ilm_title;
        public static final int ilm_video_skip;
        public static final int s1;
        public static final int s2;
        public static final int s3;
        public static final int s4;
        public static final int s5;
        public static final int s6;
        public static final int s7;
        public static final int status_bar_notification_info_overflow;

        static
        {
            close_button_description = 2131558457;
            common_google_play_services_unknown_issue = 2131558490;
            ilm_description = 2131558513;
            ilm_expiration = 2131558516;
            ilm_highlight = 2131558517;
            ilm_icon = 2131558518;
            ilm_loading = 2131558520;
            ilm_menu_open_browser = 2131558523;
            ilm_menu_share = 2131558524;
            ilm_notification_channel_description = 2131558526;
            ilm_notification_channel_name = 2131558527;
            ilm_notification_store_picture = 2131558528;
            ilm_notification_store_picture_description = 2131558529;
            ilm_store_image_dialog_message = 2131558538;
            ilm_store_image_dialog_title = 2131558539;
            ilm_store_image_notification_action = 2131558540;
            ilm_store_image_notification_summary = 2131558541;
            ilm_store_image_notification_title = 2131558542;
            ilm_store_image_toast_downloading = 2131558543;
            ilm_store_image_toast_failure = 2131558544;
            ilm_store_image_toast_not_granted_permission = 2131558545;
            ilm_store_image_toast_successful = 2131558546;
            ilm_text_button = 2131558547;
            ilm_title = 2131558548;
            ilm_video_skip = 2131558551;
            s1 = 2131558563;
            s2 = 2131558564;
            s3 = 2131558565;
            s4 = 2131558566;
            s5 = 2131558567;
            s6 = 2131558568;
            s7 = 2131558569;
            status_bar_notification_info_overflow = 2131558571;
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification;
        public static final int TextAppearance_Compat_Notification_Info;
        public static final int TextAppearance_Compat_Notification_Info_Media;
        public static final int TextAppearance_Compat_Notification_Line2;
        public static final int TextAppearance_Compat_Notification_Line2_Media;
        public static final int TextAppearance_Compat_Notification_Media;
        public static final int TextAppearance_Compat_Notification_Time;
        public static final int TextAppearance_Compat_Notification_Time_Media;
        public static final int TextAppearance_Compat_Notification_Title;
        public static final int TextAppearance_Compat_Notification_Title_Media;
        public static final int TextAppearance_NorneRa_ActionBar_Subtitle;
        public static final int TextAppearance_NorneRa_ActionBar_Title;
        public static final int Theme_IAPTheme;
        public static final int Theme_NorneRa_ActionBar;
        public static final int Theme_NorneRa_NoActionBar;
        public static final int Theme_NorneRa_NoActionBar_Fullscreen;
        public static final int Theme_NorneRa_Video_Fullscreen;
        public static final int Widget_Compat_NotificationActionContainer;
        public static final int Widget_Compat_NotificationActionText;
        public static final int Widget_NorneRa_ActionBar;
        public static final int Widget_NorneRa_NativeAd;
        public static final int Widget_NorneRa_NativeAd_ButtonText;
        public static final int Widget_NorneRa_NativeAd_Description;
        public static final int Widget_NorneRa_NativeAd_Expiration;
        public static final int Widget_NorneRa_NativeAd_Highlight;
        public static final int Widget_NorneRa_NativeAd_Offer;
        public static final int Widget_NorneRa_NativeAd_Title;

        static
        {
            TextAppearance_Compat_Notification = 2131624222;
            TextAppearance_Compat_Notification_Info = 2131624223;
            TextAppearance_Compat_Notification_Info_Media = 2131624224;
            TextAppearance_Compat_Notification_Line2 = 2131624225;
            TextAppearance_Compat_Notification_Line2_Media = 2131624226;
            TextAppearance_Compat_Notification_Media = 2131624227;
            TextAppearance_Compat_Notification_Time = 2131624228;
            TextAppearance_Compat_Notification_Time_Media = 2131624229;
            TextAppearance_Compat_Notification_Title = 2131624230;
            TextAppearance_Compat_Notification_Title_Media = 2131624231;
            TextAppearance_NorneRa_ActionBar_Subtitle = 2131624239;
            TextAppearance_NorneRa_ActionBar_Title = 2131624240;
            Theme_IAPTheme = 2131624277;
            Theme_NorneRa_ActionBar = 2131624278;
            Theme_NorneRa_NoActionBar = 2131624279;
            Theme_NorneRa_NoActionBar_Fullscreen = 2131624280;
            Theme_NorneRa_Video_Fullscreen = 2131624281;
            Widget_Compat_NotificationActionContainer = 2131624364;
            Widget_Compat_NotificationActionText = 2131624365;
            Widget_NorneRa_ActionBar = 2131624377;
            Widget_NorneRa_NativeAd = 2131624378;
            Widget_NorneRa_NativeAd_ButtonText = 2131624379;
            Widget_NorneRa_NativeAd_Description = 2131624380;
            Widget_NorneRa_NativeAd_Expiration = 2131624381;
            Widget_NorneRa_NativeAd_Highlight = 2131624382;
            Widget_NorneRa_NativeAd_Offer = 2131624383;
            Widget_NorneRa_NativeAd_Title = 2131624384;
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs;
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] FontFamily;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] ilmAdView;
        public static final int ilmAdView_ilmAdUnitId = 0;
        public static final int ilmAdView_ilmLoadOnAttach = 1;
        public static final int[] ilmBaseAdView;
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

        static
        {
            AdsAttrs = new int[] { 2130903077, 2130903078, 2130903079 };
            FontFamily = new int[] { 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225 };
            FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 2130903218, 2130903226, 2130903227 };
            ilmAdView = new int[] { 2130903244, 2130903253 };
            ilmBaseAdView = new int[] { 2130903243, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903250, 2130903251, 2130903252, 2130903254, 2130903255 };
        }
    }

    public static final class xml {
        public static final int provider_paths;

        static
        {
            provider_paths = 2131755009;
        }
    }
}
