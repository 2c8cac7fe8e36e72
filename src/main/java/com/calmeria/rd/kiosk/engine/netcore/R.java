package com.calmeria.rd.kiosk.engine.netcore;

public final class R {

    public static final class array {
        public static int reply_entries = 2130903043;
        public static int reply_values = 2130903044;

        private array() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131099696;
        public static int colorPrimary = 2131099697;
        public static int colorPrimaryDark = 2131099698;
        public static int colorWhite = 2131099699;
        public static int rightNav = 2131099850;

        private color() {
        }
    }

    public static final class drawable {
        public static int burj_khalifa = 2131230823;
        public static int button = 2131230824;
        public static int button_connected = 2131230825;
        public static int button_connecting = 2131230826;
        public static int forth = 2131230833;
        public static int ic_launcher_background = 2131230837;
        public static int ic_launcher_foreground = 2131230838;
        public static int japan = 2131230855;
        public static int svpn__country_flag = 2131230889;
        public static int usa_flag = 2131230893;

        private drawable() {
        }
    }

    public static final class id {
        public static int byteInTv = 2131296346;
        public static int byteOutTv = 2131296347;
        public static int connectionStatus = 2131296370;
        public static int container = 2131296371;
        public static int countryTv = 2131296378;
        public static int drawer_layout = 2131296407;
        public static int durationTv = 2131296409;
        public static int homeBtn = 2131296446;
        public static int iconImg = 2131296449;
        public static int lastPacketReceiveTv = 2131296466;
        public static int logTv = 2131296475;
        public static int nav_view_right = 2131296530;
        public static int navbar_right = 2131296531;
        public static int serverItemLayout = 2131296602;
        public static int serverListRv = 2131296603;
        public static int settings = 2131296604;
        public static int titleTv = 2131296673;
        public static int toolbar = 2131296676;
        public static int vpnBtn = 2131296700;

        private id() {
        }
    }

    public static final class layout {
        public static int fragment_main = 2131492910;
        public static int server_list_view = 2131492981;
        public static int settings_activity = 2131492982;
        public static int vpn_activity_main = 2131492999;
        public static int vpn_app_bar_main = 2131493000;
        public static int vpn_layout_right_navigation = 2131493001;
        public static int vpn_tool_bar = 2131493002;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int cert2030 = 2131689472;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755072;
        public static int autoallow_title = 2131755091;
        public static int connect = 2131755148;
        public static int connecting = 2131755150;
        public static int connection_close_confirm = 2131755151;
        public static int disconnect = 2131755199;
        public static int gpsloc_title = 2131755275;
        public static int imei_title = 2131755286;
        public static int kernel_title = 2131755321;
        public static int kiosk_header = 2131755325;
        public static int kiosk_ip_title = 2131755326;
        public static int kiosk_mode_title = 2131755327;
        public static int module_header = 2131755368;
        public static int navigation_drawer_close = 2131755409;
        public static int navigation_drawer_open = 2131755410;
        public static int no = 2131755414;
        public static int rules_header = 2131755518;
        public static int simsn_title = 2131755549;
        public static int version_title = 2131755626;
        public static int vpn_header = 2131755636;
        public static int vpn_title = 2131755643;
        public static int yes = 2131755650;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820552;

        private style() {
        }
    }

    public static final class xml {
        public static int root_preferences = 2131951619;

        private xml() {
        }
    }

    private R() {
    }
}
