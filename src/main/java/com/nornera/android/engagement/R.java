package com.nornera.android.engagement;

public final class R {
    public static final class string {
        public static final int notification_updating = 2131558556;

        public static final int ilm_connectivity_troubleshooting = 2131558512;
        public static final int ilm_engage_user_set = 2131558515;
        public static final int ilm_internet_available = 2131558519;
        public static final int ilm_location_enabled = 2131558521;
        public static final int ilm_location_troubleshooting = 2131558522;
        public static final int ilm_no = 2131558525;
        public static final int ilm_notification_channel_description = 2131558526;
        public static final int ilm_notification_channel_name = 2131558527;
        public static final int ilm_permissions_granted = 2131558530;
        public static final int ilm_permissions_troubleshooting = 2131558531;
        public static final int ilm_privacy_consent_given = 2131558532;
        public static final int ilm_privacy_troubleshooting = 2131558533;
        public static final int ilm_push_provider_set = 2131558534;
        public static final int ilm_push_provider_troubleshooting = 2131558535;
        public static final int ilm_requirements_header = 2131558536;
        public static final int ilm_status_header = 2131558537;
        public static final int ilm_troubleshooting_header = 2131558549;
        public static final int ilm_user_troubleshooting = 2131558550;
        public static final int ilm_wifi_enabled = 2131558552;
        public static final int ilm_wifi_troubleshooting = 2131558553;
        public static final int ilm_yes = 2131558554;
        public static final int ilm_diagnostic_table_title = 2131558514;
    }

    public static final class color {
        public static final int ilm_gray_background = 2131034217;
    }

    public static final class drawable {
        public static final int ic_notification = 2131165402;
    }

    public static final class id {
        public static final int ilm_private_id_placeholder = 2131230862;
        public static final int ilm_private_id_recycled = 2131230863;
        public static final int ilm_private_id_request = 2131230864;
        public static final int ilm_private_id_request_listener = 2131230865;
        public static final int ilm_private_id_url = 2131230866;
        public static final int ilm_private_id_user_listener = 2131230867;
        public static final int ilm_private_id_view_holder = 2131230868;
    }

    public static final class style {
        public static final int Theme_NorneRa_NoActionBar = 2131624279;
        public static final int Theme_NorneRa_NoActionBar_Fullscreen = 2131624280;
        public static final int Theme_NorneRa_Video_Fullscreen = 2131624281;
    }
}
