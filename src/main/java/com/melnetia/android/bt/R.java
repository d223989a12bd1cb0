package com.melnetia.android.bt;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int bright_foreground_dark = 2130968583;
        public static final int color_car_additional_result_message = 2130968578;
        public static final int color_car_diagnosis_result_message = 2130968577;
        public static final int color_car_hengxian = 2130968576;
        public static final int lightGray = 2130968580;
        public static final int lightYellow = 2130968579;
        public static final int rosered = 2130968582;
        public static final int white = 2130968581;
    }

    public static final class drawable {
        public static final int bg = 2130837504;
        public static final int bg_input_device = 2130837505;
        public static final int bg_timeout = 2130837506;
        public static final int bg_timeout_secondtime = 2130837507;
        public static final int bt_car = 2130837508;
        public static final int bt_ts = 2130837509;
        public static final int btn_back2home = 2130837510;
        public static final int btn_back2home_g = 2130837511;
        public static final int btn_back2home_selector = 2130837512;
        public static final int btn_enter_setting = 2130837513;
        public static final int btn_enter_setting_p = 2130837514;
        public static final int btn_enter_setting_selector = 2130837515;
        public static final int but1_0 = 2130837516;
        public static final int but1_1 = 2130837517;
        public static final int but1_selector = 2130837518;
        public static final int buttonshape = 2130837519;
        public static final int doc_0 = 2130837520;
        public static final int doc_1 = 2130837521;
        public static final int g1 = 2130837522;
        public static final int guide_round = 2130837523;
        public static final int ic_launcher = 2130837524;
        public static final int link = 2130837525;
        public static final int noling_1 = 2130837526;
        public static final int noling_2 = 2130837527;
        public static final int noling_3 = 2130837528;
        public static final int noling_4 = 2130837529;
        public static final int noling_5 = 2130837530;
        public static final int noling_6 = 2130837531;
        public static final int noling_7 = 2130837532;
        public static final int noling_8 = 2130837533;
        public static final int noling_tx = 2130837534;
        public static final int noling_tx_ok = 2130837535;
        public static final int nolink = 2130837536;
        public static final int toast_frame = 2130837537;
        public static final int translucent_background = 2130837543;
        public static final int usb_link = 2130837538;
        public static final int usb_onlink = 2130837539;
        public static final int y1 = 2130837540;
        public static final int y2 = 2130837541;
        public static final int y3 = 2130837542;
    }

    public static final class id {
        public static final int bt_enter = 2131165185;
        public static final int bt_enter_setting = 2131165197;
        public static final int image_layout_up = 2131165189;
        public static final int image_layout_up_text = 2131165190;
        public static final int image_line = 2131165195;
        public static final int image_point = 2131165194;
        public static final int layout_bg = 2131165187;
        public static final int layout_down = 2131165196;
        public static final int layout_up = 2131165188;
        public static final int linerLayoutID = 2131165186;
        public static final int loading_text = 2131165192;
        public static final int message = 2131165198;
        public static final int relativeLayout1 = 2131165191;
        public static final int relativeLayout2 = 2131165193;
        public static final int switchLayoutID = 2131165184;
    }

    public static final class layout {
        public static final int layout_guidance = 2130903040;
        public static final int layout_hdmi_connection_activity = 2130903041;
        public static final int toast = 2130903042;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int appexception = 2131034115;
        public static final int bt_enter_setting = 2131034129;
        public static final int communication_model = 2131034117;
        public static final int connected = 2131034118;
        public static final int connectsuc = 2131034131;
        public static final int connecttimeout = 2131034120;
        public static final int connectting = 2131034130;
        public static final int control_model = 2131034116;
        public static final int linksuc = 2131034128;
        public static final int nolink_1 = 2131034122;
        public static final int nolink_2 = 2131034123;
        public static final int nolink_3 = 2131034124;
        public static final int nolink_4 = 2131034125;
        public static final int nolink_5 = 2131034126;
        public static final int nolink_6 = 2131034127;
        public static final int sppconnectsuc = 2131034114;
        public static final int startdasmart = 2131034132;
        public static final int unconnected = 2131034119;
        public static final int user_info_url = 2131034133;
        public static final int waitforclient = 2131034113;
        public static final int warning = 2131034121;
    }

    public static final class style {
        public static final int TextAppearance = 2131099655;
        public static final int TextAppearance_Small = 2131099656;
        public static final int bklistDialog = 2131099653;
        public static final int button = 2131099648;
        public static final int button_long = 2131099649;
        public static final int framelayout = 2131099651;
        public static final int image = 2131099650;
        public static final int settingDialog = 2131099654;
        public static final int text = 2131099652;
    }
}
