package com.dalrovel.unityactivity;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static final int UnityNoTheme = 0x7f0e012a;
        public static final int UnityThemeSelector = 0x7f0e012b;
    }

    public static final class string {
        private string() {}

        public static final int RSA1 = 0x7f0d0000;
        public static final int RSA2 = 0x7f0d0001;
        public static final int RSA3 = 0x7f0d0002;
        public static final int RSA4 = 0x7f0d0003;
        public static final int aihelp_appid = 0x7f0d0031;
        public static final int aihelp_appkey = 0x7f0d0032;
        public static final int aihelp_appname = 0x7f0d0033;
        public static final int aihelp_domain = 0x7f0d0034;
        public static final int appflyer_debug = 0x7f0d0036;
        public static final int appflyer_devkey = 0x7f0d0037;
        public static final int com_crashlytics_android_build_id = 0x7f0d0039;
        public static final int default_web_client_id = 0x7f0d0067;
        public static final int facebook_app_id = 0x7f0d0068;
        public static final int fb_contentProvider = 0x7f0d0069;
        public static final int fb_login_protocol_scheme = 0x7f0d006a;
        public static final int firebase_database_url = 0x7f0d006c;
        public static final int gcm_defaultSenderId = 0x7f0d006e;
        public static final int google_ads_scheme = 0x7f0d006f;
        public static final int google_api_key = 0x7f0d0070;
        public static final int google_app_id = 0x7f0d0071;
        public static final int google_crash_reporting_api_key = 0x7f0d0072;
        public static final int google_storage_bucket = 0x7f0d0073;
        public static final int line_channel_id = 0x7f0d0077;
        public static final int project_id = 0x7f0d0086;
        public static final int screen_orientation = 0x7f0d008f;
        public static final int twitter_key = 0x7f0d0098;
        public static final int twitter_secret = 0x7f0d0099;
        public static final int xldebug = 0x7f0d00f8;
        public static final int xlfloatball_twitter = 0x7f0d00f9;
        public static final int xlhide_agree_layout = 0x7f0d00fa;
        public static final int xlhide_apple_login = 0x7f0d00fb;
        public static final int xlhide_fast_binding = 0x7f0d00fc;
        public static final int xlhide_fast_login = 0x7f0d00fd;
        public static final int xlhide_fast_logout = 0x7f0d00fe;
        public static final int xlhide_fb_login = 0x7f0d00ff;
        public static final int xlhide_gp_login = 0x7f0d0100;
        public static final int xlhide_line_login = 0x7f0d0101;
        public static final int xlhide_register_login = 0x7f0d0102;
        public static final int xlhide_twitter_login = 0x7f0d0103;
        public static final int xllog_url = 0x7f0d0104;
        public static final int xlogin_appid = 0x7f0d0105;
        public static final int xlogin_channel = 0x7f0d0106;
        public static final int xlogin_secretkey = 0x7f0d0107;
        public static final int xlogin_url = 0x7f0d0108;
        public static final int xlpay = 0x7f0d0109;
        public static final int xlpaycheck_mode = 0x7f0d010a;
        public static final int xlpermissions_enable = 0x7f0d010b;
        public static final int xlpush_small_icon_color = 0x7f0d010c;
        public static final int xltrans_url = 0x7f0d010d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0c0000;
        public static final int ic_launcher_background = 0x7f0c0001;
        public static final int ic_launcher_foreground = 0x7f0c0002;
        public static final int ic_launcher_round = 0x7f0c0003;
    }

    public static final class integer {
        private integer() {}

        public static final int xldeviceid = 0x7f090006;
        public static final int xlfloatball_aihelp = 0x7f090007;
        public static final int xlfloatball_anim = 0x7f090008;
        public static final int xlfloatball_camera = 0x7f090009;
        public static final int xllogin_subview = 0x7f09000a;
        public static final int xlplayvideo_anim = 0x7f09000b;
        public static final int xlplayvideo_aspect = 0x7f09000c;
    }

    public static final class array {
        private array() {}

        public static final int xlpermissions_array = 0x7f020000;
    }
}
