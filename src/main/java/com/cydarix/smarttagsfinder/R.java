package com.cydarix.smarttagsfinder;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int slide_in_right = 2130772012;

        public static int slide_out_left = 2130772013;
    }

    public static final class color {
        private color() {}

        public static int accent_yellow = 2131034139;

        public static int background_primary = 2131034146;

        public static int background_secondary = 2131034147;

        public static int black = 2131034148;

        public static int error_red = 2131034222;

        public static int gradient_ad_end = 2131034225;

        public static int gradient_ad_start = 2131034226;

        public static int gradient_end = 2131034227;

        public static int gradient_start = 2131034228;

        public static int orange = 2131034887;

        public static int orange_light = 2131034888;

        public static int primary_blue = 2131034889;

        public static int primary_blue_light = 2131034890;

        public static int primary_dark = 2131034891;

        public static int progress_end = 2131034900;

        public static int progress_start = 2131034901;

        public static int purple = 2131034902;

        public static int purple_100 = 2131034903;

        public static int purple_200 = 2131034904;

        public static int purple_500 = 2131034905;

        public static int purple_700 = 2131034906;

        public static int purple_light = 2131034907;

        public static int subtitle_gray = 2131034914;

        public static int success_green = 2131034915;

        public static int teal_200 = 2131034922;

        public static int teal_700 = 2131034923;

        public static int text_primary = 2131034924;

        public static int text_secondary = 2131034925;

        public static int text_secondary_light = 2131034926;

        public static int title_gradient = 2131034927;

        public static int white = 2131034932;

        public static int white_alpha_20 = 2131034933;

        public static int white_alpha_60 = 2131034934;

        public static int white_alpha_70 = 2131034935;

        public static int white_alpha_80 = 2131034936;
    }

    public static final class drawable {
        private drawable() {}

        public static int ad_background = 2131165304;

        public static int ad_label_background = 2131165305;

        public static int bg_bottom_sheet = 2131165310;

        public static int bg_drag_handle = 2131165311;

        public static int bg_gradient = 2131165312;

        public static int bottom_sheet_background = 2131165313;

        public static int button_gradient = 2131165322;

        public static int button_gradient_blue = 2131165323;

        public static int button_gradient_modern = 2131165324;

        public static int button_primary = 2131165325;

        public static int button_primary_background = 2131165326;

        public static int button_secondary_background = 2131165327;

        public static int button_small = 2131165328;

        public static int card_background = 2131165329;

        public static int card_background_elevated = 2131165330;

        public static int card_background_modern = 2131165331;

        public static int circle_connection_bg = 2131165332;

        public static int circle_indicator_active = 2131165333;

        public static int circle_pulse_ring = 2131165334;

        public static int circle_shape = 2131165335;

        public static int circle_white_bg = 2131165336;

        public static int connection_dot = 2131165356;

        public static int connection_line = 2131165357;

        public static int cta_button_background = 2131165358;

        public static int custom_toast_background = 2131165359;

        public static int dot_active = 2131165365;

        public static int dot_inactive = 2131165366;

        public static int dot_indicator = 2131165367;

        public static int edittext_background = 2131165368;

        public static int feature_icon_bg = 2131165369;

        public static int gradient_ad_background = 2131165372;

        public static int gradient_background = 2131165373;

        public static int gradient_header_background = 2131165374;

        public static int ic_airtag = 2131165375;

        public static int ic_arrow_back = 2131165376;

        public static int ic_arrow_forward = 2131165378;

        public static int ic_bluetooth_connected = 2131165379;

        public static int ic_bluetooth_small = 2131165380;

        public static int ic_bluetooth_white = 2131165381;

        public static int ic_bluetooth_white_24dp = 2131165382;

        public static int ic_check_circle = 2131165389;

        public static int ic_check_circle_white_24dp = 2131165390;

        public static int ic_edit = 2131165393;

        public static int ic_exit_to_app_24dp = 2131165394;

        public static int ic_launcher_background = 2131165396;

        public static int ic_launcher_foreground = 2131165397;

        public static int ic_list_24dp = 2131165398;

        public static int ic_location = 2131165399;

        public static int ic_location_pin = 2131165400;

        public static int ic_notification_bell = 2131165408;

        public static int ic_notifications = 2131165409;

        public static int ic_refresh = 2131165410;

        public static int ic_scan = 2131165411;

        public static int ic_search_white_24dp = 2131165413;

        public static int ic_security = 2131165414;

        public static int ic_shield_check = 2131165415;

        public static int ic_signal_wifi_1_bar = 2131165416;

        public static int ic_signal_wifi_3_bar = 2131165417;

        public static int ic_signal_wifi_4_bar = 2131165418;

        public static int ic_signal_wifi_off = 2131165419;

        public static int ic_smart_tag = 2131165420;

        public static int ic_star = 2131165421;

        public static int ic_sync_circular = 2131165422;

        public static int ic_tag = 2131165423;

        public static int ic_wifi = 2131165424;

        public static int ic_wifi_enhanced = 2131165425;

        public static int icon_background_blue = 2131165426;

        public static int icon_background_orange = 2131165427;

        public static int icon_background_purple = 2131165428;

        public static int illustration_background = 2131165429;

        public static int loading_card_background = 2131165431;

        public static int logo_background = 2131165432;

        public static int phone_hands_illustration = 2131165505;

        public static int phone_shape = 2131165506;

        public static int progress_background = 2131165507;

        public static int progress_bar_drawable = 2131165508;

        public static int pulse_animation = 2131165509;

        public static int pulse_dot = 2131165510;

        public static int rounded_corners = 2131165511;

        public static int stat_sys_wifi_signal_4 = 2131165512;

        public static int status_background = 2131165513;

        public static int status_badge_bg = 2131165514;

        public static int status_badge_success = 2131165515;

        public static int status_connected_bg = 2131165516;

        public static int status_dot_active = 2131165517;

        public static int status_dot_blue = 2131165518;

        public static int status_dot_green = 2131165519;

        public static int status_dot_green_animated = 2131165520;

        public static int status_offline_bg = 2131165521;

        public static int tag_shape = 2131165522;
    }

    public static final class id {
        private id() {}

        public static int activeSessionsCount = 2131230790;

        public static int adContainer = 2131230792;

        public static int ad_advertiser = 2131230793;

        public static int ad_app_icon = 2131230794;

        public static int ad_body = 2131230795;

        public static int ad_call_to_action = 2131230796;

        public static int ad_headline = 2131230797;

        public static int ad_media = 2131230798;

        public static int ad_price = 2131230799;

        public static int ad_star_rating = 2131230800;

        public static int ad_stars = 2131230801;

        public static int ad_stars_container = 2131230802;

        public static int ad_store = 2131230803;

        public static int animationContainer = 2131230815;

        public static int arrowIcon = 2131230819;

        public static int bluetoothIcon = 2131230835;

        public static int bottomContainer = 2131230837;

        public static int btnConnect = 2131230847;

        public static int btnLocate = 2131230848;

        public static int btnLocateOnMap = 2131230849;

        public static int btnRename = 2131230850;

        public static int buttonCancelExit = 2131230851;

        public static int buttonCloseManual = 2131230852;

        public static int buttonConfirmExit = 2131230853;

        public static int buttonConnect = 2131230854;

        public static int buttonExit = 2131230855;

        public static int buttonGoList = 2131230856;

        public static int buttonSubmit = 2131230858;

        public static int centerIcon = 2131230865;

        public static int connectButton = 2131230885;

        public static int connectedTagsCount = 2131230886;

        public static int connectionPulse = 2131230887;

        public static int connectionStatus = 2131230888;

        public static int connection_status = 2131230889;

        public static int descriptionText = 2131230913;

        public static int dotsIndicator = 2131230927;

        public static int editTagId = 2131230942;

        public static int lastSeen = 2131231012;

        public static int logoContainer = 2131231023;

        public static int manualEntryCard = 2131231026;

        public static int mapCard = 2131231027;

        public static int mapContainer = 2131231028;

        public static int mapTitle = 2131231029;

        public static int middlePulse = 2131231057;

        public static int nativeAdCard = 2131231090;

        public static int native_ad_view = 2131231091;

        public static int nextButton = 2131231102;

        public static int outerPulse = 2131231128;

        public static int pageCounter = 2131231133;

        public static int progressBar = 2131231149;

        public static int progressPercentage = 2131231150;

        public static int progressText = 2131231151;

        public static int pulseRing1 = 2131231154;

        public static int pulseRing2 = 2131231155;

        public static int pulseRing3 = 2131231156;

        public static int rateUsCard = 2131231158;

        public static int recyclerView = 2131231161;

        public static int recyclerViewSmartTags = 2131231162;

        public static int scanDot1 = 2131231178;

        public static int scanDot2 = 2131231179;

        public static int scanDot3 = 2131231180;

        public static int scanIcon = 2131231181;

        public static int scanTagsCard = 2131231182;

        public static int scanTimeText = 2131231183;

        public static int searchEditText = 2131231190;

        public static int searchView = 2131231191;

        public static int signalIcon = 2131231211;

        public static int signalStrength = 2131231212;

        public static int skipButton = 2131231214;

        public static int swipeRefreshLayout = 2131231247;

        public static int syncIcon = 2131231248;

        public static int tagAddressDetail = 2131231250;

        public static int tagColorIndicator = 2131231251;

        public static int tagDescription = 2131231252;

        public static int tagDescriptionDetail = 2131231253;

        public static int tagIcon = 2131231254;

        public static int tagLastSeenDetail = 2131231255;

        public static int tagLocationDetail = 2131231256;

        public static int tagName = 2131231257;

        public static int tagNameDetail = 2131231258;

        public static int tagSignalDetail = 2131231259;

        public static int tagStatusDetail = 2131231260;

        public static int tagsFoundCount = 2131231276;

        public static int textViewSubtitle = 2131231285;

        public static int textViewTitle = 2131231286;

        public static int titleManualEntry = 2131231299;

        public static int titleText = 2131231300;

        public static int toolbar = 2131231303;

        public static int viewPager = 2131231325;
    }

    public static final class layout {
        private layout() {}

        public static int activity_list = 2131427356;

        public static int activity_loading = 2131427357;

        public static int activity_main = 2131427358;

        public static int activity_onboarding = 2131427359;

        public static int activity_smart_tag_detail = 2131427360;

        public static int activity_smart_tags = 2131427361;

        public static int activity_tag_animation = 2131427362;

        public static int activity_tag_detail = 2131427363;

        public static int bottom_sheet_manual_entry = 2131427365;

        public static int bottomsheetexit = 2131427366;

        public static int enhanced = 2131427385;

        public static int item_onboarding = 2131427388;

        public static int item_smart_tag = 2131427389;

        public static int item_tag = 2131427390;

        public static int nativead = 2131427442;

        public static int smarttagcarditem = 2131427452;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_foreground = 2131558401;

        public static int ic_launcher_round = 2131558402;
    }

    public static final class raw {
        private raw() {}

        public static int tag_animation = 2131689472;
    }

    public static final class string {
        private string() {}

        public static int airtag_icon = 2131755035;

        public static int app_name = 2131755037;

        public static int view_details = 2131755295;
    }

    public static final class style {
        private style() {}

        public static int BodyTextStyle = 2131820831;

        public static int BottomSheetDialogTheme = 2131820832;

        public static int BottomSheetStyle = 2131820833;

        public static int CardStyle = 2131820834;

        public static int HeaderTextStyle = 2131820843;

        public static int IconBackgroundStyle = 2131820844;

        public static int PrimaryButtonStyle = 2131820879;

        public static int SecondaryButtonStyle = 2131820897;

        public static int SlideAnimation = 2131820960;

        public static int StatCardStyle = 2131820961;

        public static int StatLabelStyle = 2131820962;

        public static int StatNumberStyle = 2131820963;

        public static int SubHeaderTextStyle = 2131820964;

        public static int TextInputLayoutStyle = 2131821085;

        public static int Theme_Smarttag = 2131821192;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;

        public static int data_extraction_rules = 2131951617;
    }
}
