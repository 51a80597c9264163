package nu.bi.binuapp;

public final class R {
    public static final class bool {
        public static int fullScreen = 0x7f050004;
        public static int includeDevMenu = 0x7f050005;
        public static int locationPermission = 0x7f050006;
        public static int showBanner = 0x7f050008;
        public static int storagePermission = 0x7f050009;
        public static int useDarkActionBarIcons = 0x7f05000a;
        public static int useHttpInterceptor = 0x7f05000b;
        public static int useOptTrace = 0x7f05000c;
        public static int useSplashScreen = 0x7f05000d;
    }
    public static final class color {
        public static int accentColor = 0x7f060019;
        public static int actionBarColor = 0x7f06001c;
        public static int colorAccent = 0x7f060037;
        public static int colorPrimary = 0x7f060038;
        public static int colorPrimaryDark = 0x7f060039;
        public static int ic_launcher_background = 0x7f06006f;
        public static int statusBarColor = 0x7f060310;
    }
    public static final class drawable {
        public static int binu_icon = 0x7f08007e;
        public static int binu_round_icon = 0x7f08007f;
        public static int binu_splash = 0x7f080080;
        public static int ic_launcher_foreground = 0x7f0800a2;
    }
    public static final class integer {
        public static int binuAppId = 0x7f0a0003;
        public static int bookmarkLimit = 0x7f0a0004;
        public static int buildId = 0x7f0a0006;
        public static int maxAppId = 0x7f0a0036;
        public static int splashScreenDelayMillis = 0x7f0a004f;
        public static int testAppId = 0x7f0a0051;
        public static int testWrapAppId = 0x7f0a0052;
        public static int testWrapAppId1 = 0x7f0a0053;
        public static int wrapAppId = 0x7f0a0057;
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
    }
    public static final class string {
        public static int appSuffix = 0x7f120023;
        public static int binu_img_optimizer_str = 0x7f12002e;
        public static int channel = 0x7f120049;
        public static int config_domain_pfx = 0x7f12004e;
        public static int entryPointHosting = 0x7f120060;
        public static int homeUrl = 0x7f12006b;
        public static int iconUrl = 0x7f12006c;
        public static int label = 0x7f120070;
        public static int maxUrl = 0x7f120097;
        public static int menu_bookmark_title = 0x7f120098;
        public static int onBoardingUrl = 0x7f1200dc;
        public static int productCode = 0x7f1200e4;
        public static int proxyConfigDomain = 0x7f1200e5;
        public static int splashUrl = 0x7f1200f0;
        public static int testUrl = 0x7f1200f4;
        public static int testWrapUrl = 0x7f1200f5;
        public static int wrapUrl = 0x7f1200fb;
    }
    public static final class style {
        public static int AppTheme = 0x7f13000b;
        public static int AppTheme_Dark = 0x7f130010;
    }
    public static final class xml {
        public static int network_security_configuration = 0x7f150001;
    }
}
