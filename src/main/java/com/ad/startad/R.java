package com.ad.startad;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int ui_margin = 2131099650;
    }

    public static final class drawable {
        public static final int btn_market = 2130837507;
        public static final int mute_button = 2130837513;
        public static final int no_internet = 2130837514;
        public static final int remove_ads_round = 2130837516;
        public static final int timer_back_1 = 2130837518;
        public static final int unmute_button = 2130837519;
    }

    public static final class id {
        public static final int activity_player = 2131296256;
        public static final int activity_start = 2131296263;
        public static final int close_cross_image = 2131296262;
        public static final int imageView = 2131296261;
        public static final int interstitial = 2131296260;
        public static final int progressBar = 2131296264;
        public static final int remove_ads_button = 2131296266;
        public static final int sound_button = 2131296258;
        public static final int start_activity_text = 2131296265;
        public static final int video_downcounter = 2131296259;
        public static final int video_view = 2131296257;
    }

    public static final class layout {
        public static final int activity_player = 2130903040;
        public static final int activity_start = 2130903041;
    }

    public static final class string {
        public static final int app_name = 2131034122;
        public static final int remove_ads_button = 2131034112;
        public static final int start_activity_text = 2131034113;
    }
}
