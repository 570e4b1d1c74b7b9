package com.priteren.junior;

public final class R {
    private R () {}

    public static final class color {
        public static final int backgroundBlack = 2131034143;
        public static final int background_gradient_end = 2131034146;
        public static final int background_gradient_start = 2131034147;
        public static final int black = 2131034150;
        public static final int blue_500 = 2131034151;
        public static final int colorAccent = 2131034165;
        public static final int colorGray = 2131034166;
        public static final int colorPrimary = 2131034167;
        public static final int colorPrimaryDark = 2131034168;
        public static final int default_background = 2131034180;
        public static final int fastlane_background = 2131034227;
        public static final int grey_10 = 2131034230;
        public static final int grey_100_ = 2131034231;
        public static final int grey_20 = 2131034232;
        public static final int grey_3 = 2131034233;
        public static final int grey_40 = 2131034234;
        public static final int grey_5 = 2131034235;
        public static final int grey_60 = 2131034236;
        public static final int grey_80 = 2131034237;
        public static final int grey_90 = 2131034238;
        public static final int grey_95 = 2131034239;
        public static final int ic_launcher_background = 2131034242;
        public static final int orange = 2131034721;
        public static final int orangeDark = 2131034722;
        public static final int overlay_dark_10 = 2131034723;
        public static final int overlay_dark_20 = 2131034724;
        public static final int overlay_dark_30 = 2131034725;
        public static final int overlay_dark_40 = 2131034726;
        public static final int overlay_dark_50 = 2131034727;
        public static final int overlay_dark_60 = 2131034728;
        public static final int overlay_dark_70 = 2131034729;
        public static final int overlay_dark_80 = 2131034730;
        public static final int overlay_dark_90 = 2131034731;
        public static final int purple_200 = 2131034740;
        public static final int purple_500 = 2131034741;
        public static final int purple_700 = 2131034742;
        public static final int search_opaque = 2131034746;
        public static final int selected_background = 2131034751;
        public static final int spinner_checked_background = 2131034752;
        public static final int spinner_focused_background = 2131034753;
        public static final int teal_200 = 2131034760;
        public static final int teal_700 = 2131034761;
        public static final int white = 2131034768;

        private color () {}
    }

    public static final class drawable {
        public static final int app_icon_your_company = 2131165269;
        public static final int bgdeco_01 = 2131165272;
        public static final int bt_ok_normal = 2131165273;
        public static final int bt_ok_over = 2131165274;
        public static final int btn043a = 2131165275;
        public static final int default_background = 2131165303;
        public static final int ic_close = 2131165351;
        public static final int ic_controls_0_7x = 2131165352;
        public static final int ic_controls_0_85x = 2131165353;
        public static final int ic_controls_1_15x = 2131165354;
        public static final int ic_controls_1_3x = 2131165355;
        public static final int ic_controls_1x = 2131165356;
        public static final int ic_controls_2x = 2131165357;
        public static final int ic_launcher_background = 2131165359;
        public static final int ic_launcher_foreground = 2131165360;
        public static final int ic_refresh = 2131165368;
        public static final int modal = 2131165387;
        public static final int movie = 2131165388;
        public static final int page1_3_top = 2131165412;
        public static final int spinner_selector = 2131165413;
        public static final int touch_selector = 2131165418;

        private drawable () {}
    }

    public static final class id {
        public static final int activity_frame = 2131230791;
        public static final int activity_main = 2131230792;
        public static final int dwebview = 2131230899;
        public static final int editText_acc = 2131230904;
        public static final int editText_pwd = 2131230905;
        public static final int exo_duration = 2131230922;
        public static final int exo_ffwd = 2131230924;
        public static final int exo_fullscreen = 2131230925;
        public static final int exo_next = 2131230926;
        public static final int exo_pause = 2131230928;
        public static final int exo_play = 2131230929;
        public static final int exo_position = 2131230930;
        public static final int exo_prev = 2131230931;
        public static final int exo_progress_placeholder = 2131230933;
        public static final int exo_repeat_toggle = 2131230934;
        public static final int exo_rew = 2131230935;
        public static final int exo_shuffle = 2131230936;
        public static final int exo_speed = 2131230938;
        public static final int exo_vr = 2131230941;
        public static final int loadingPanel = 2131231007;
        public static final int player_control_view = 2131231103;
        public static final int surfaceView = 2131231181;
        public static final int textView = 2131231208;
        public static final int text_acc = 2131231209;
        public static final int text_description = 2131231210;
        public static final int text_login = 2131231214;
        public static final int text_pwd = 2131231215;
        public static final int videoView = 2131231245;
        public static final int video_control_root = 2131231246;
        public static final int video_layout_touchpad = 2131231248;
        public static final int video_player_view = 2131231249;
        public static final int video_root = 2131231250;
        public static final int video_textview_debugInfo = 2131231251;
        public static final int view_bg = 2131231252;
        public static final int view_modal = 2131231253;
        public static final int view_ok = 2131231255;
        public static final int view_top = 2131231256;

        private id () {}
    }

    public static final class layout {
        public static final int activity_camera = 2131427356;
        public static final int activity_login = 2131427357;
        public static final int activity_main = 2131427358;
        public static final int activity_video = 2131427359;
        public static final int activity_welcome = 2131427360;
        public static final int playback_control_view = 2131427446;

        private layout () {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;

        private mipmap () {}
    }

    public static final class raw {
        public static final int welcome = 2131623936;

        private raw () {}
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int app_version = 2131689501;
        public static final int dismiss_error = 2131689529;
        public static final int error_cleartext_not_permitted = 2131689530;
        public static final int error_fragment_message = 2131689531;
        public static final int error_generic = 2131689532;
        public static final int error_instantiating_decoder = 2131689534;
        public static final int error_no_decoder = 2131689535;
        public static final int error_no_secure_decoder = 2131689536;
        public static final int error_querying_decoders = 2131689537;
        public static final int exo_controls_fullscreen_description = 2131689539;
        public static final int exo_controls_timesspeed_description = 2131689553;
        public static final int version_unknown = 2131689674;

        private string () {}
    }

    public static final class style {
        public static final int AppTheme = 2131755016;
        public static final int Button_Primary_Borderless = 2131755278;
        public static final int EditText_Orange = 2131755282;
        public static final int ExoMediaButton = 2131755284;
        public static final int ExoMediaButton_FullScreen = 2131755286;
        public static final int ExoMediaButton_TimesSpeed = 2131755292;
        public static final int Theme_Base = 2131755552;
        public static final int Theme_PriterenJunior = 2131755632;
        public static final int Toolbar_Light = 2131755733;

        private style () {}
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml () {}
    }
}
