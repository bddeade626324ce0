package com.welvarix.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int cleaner_background = 2131230863;
        public static int cleaner_button = 2131230864;
        public static int ic_broom = 2131230969;
        public static int ic_cast = 2131230976;
        public static int player_other_source_button = 2131231295;
        public static int player_source_choice_button = 2131231296;
        public static int player_source_picker_panel = 2131231297;
        public static int source_gate_portal_background = 2131231339;
        public static int tq_launch_background = 2131231351;
        public static int tq_mobile_splash_icon = 2131231352;
        public static int tq_startup_background = 2131231353;
        public static int tq_startup_glow = 2131231354;
        public static int tq_startup_line = 2131231355;
    }

    public static final class font {
        private font() {}

        public static int inter_variable = 2131296256;
        public static int oswald_variable = 2131296257;
    }

    public static final class id {
        private id() {}

        public static int pbar = 2131362083;
        public static int pfill = 2131362084;
        public static int playerLoading = 2131362085;
        public static int playerLoadingFill = 2131362086;
        public static int playerLoadingPercent = 2131362087;
        public static int playerLoadingStatus = 2131362088;
        public static int playerLoadingTitle = 2131362089;
        public static int playerLoadingTrack = 2131362090;
        public static int playerOtherSource = 2131362091;
        public static int playerSourcePicker = 2131362092;
        public static int playerSourcePickerList = 2131362093;
        public static int playerSourcePickerTitle = 2131362094;
        public static int playerVideo = 2131362095;
        public static int ptime = 2131362101;
        public static int root = 2131362111;
        public static int startupBrand = 2131362144;
        public static int startupCopy = 2131362145;
        public static int startupGlow = 2131362146;
        public static int startupLine = 2131362147;
        public static int startupLogo = 2131362148;
        public static int startupOverlay = 2131362149;
        public static int startupPortal = 2131362150;
        public static int startupStatus = 2131362151;
        public static int startupTagline = 2131362152;
        public static int videoLayout = 2131362201;
        public static int web = 2131362209;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131558428;
        public static int activity_player = 2131558429;
        public static int view_native_live_player = 2131558496;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int tv_banner = 2131623937;
    }

    public static final class raw {
        private raw() {}

        public static int ofl_inter = 2131755008;
        public static int ofl_oswald = 2131755009;
    }

    public static final class color {
        private color() {}

        public static int cleaner_black = 2131099713;
        public static int cleaner_muted = 2131099714;
        public static int cleaner_red = 2131099715;
        public static int cleaner_white = 2131099716;
        public static int vpn_on = 2131099804;
        public static int vpn_panel = 2131099805;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820572;
        public static int cleaner_button = 2131820628;
        public static int cleaner_cancel = 2131820629;
        public static int cleaner_clean = 2131820630;
        public static int cleaner_cleaning_status = 2131820631;
        public static int cleaner_cleanup_result = 2131820632;
        public static int cleaner_confirmation_message = 2131820633;
        public static int cleaner_confirmation_message_tv = 2131820634;
        public static int cleaner_confirmation_title = 2131820635;
        public static int cleaner_idle_status = 2131820636;
        public static int cleaner_manager_button = 2131820637;
        public static int cleaner_manager_hint = 2131820638;
        public static int cleaner_note = 2131820639;
        public static int cleaner_permission_denied = 2131820640;
        public static int cleaner_permission_status = 2131820641;
        public static int cleaner_subtitle = 2131820642;
        public static int cleaner_title = 2131820643;
        public static int vpn_cloudflare_label = 2131820790;
        public static int vpn_google_label = 2131820791;
        public static int vpn_note = 2131820792;
        public static int vpn_provider_cloudflare = 2131820793;
        public static int vpn_provider_google = 2131820794;
        public static int vpn_status_denied = 2131820795;
        public static int vpn_status_off = 2131820796;
        public static int vpn_status_on = 2131820797;
        public static int vpn_status_starting = 2131820798;
        public static int vpn_title = 2131820799;
        public static int vpn_turn_off = 2131820800;
        public static int vpn_turn_on = 2131820801;
    }

    public static final class style {
        private style() {}

        public static int Theme_WelvaRix_Cleaner = 2131886406;
        public static int Theme_WelvaRix_Launch = 2131886407;
        public static int Theme_WelvaRix_MobileEntry = 2131886408;
        public static int Theme_WelvaRix_Seamless = 2131886409;
    }

    public static final class xml {
        private xml() {}

        public static int paths = 2132017153;
        public static int tt_backup_rules = 2132017154;
        public static int tt_data_extraction_rules = 2132017155;
    }
}
