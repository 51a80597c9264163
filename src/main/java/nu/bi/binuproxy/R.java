package nu.bi.binuproxy;

@SuppressWarnings("unused")

public final class R {

    public static final class string {

        public static int app_name = 2131886116;

        public static int binu_img_optimizer_str = 2131886126;

        public static int cancel_btn = 2131886152;

        public static int continue_btn = 2131886160;

        public static int ok_btn = 2131886299;

        public static int paidDialogMessage = 2131886301;

        public static int paidDialogTitle = 2131886302;
    }

    public static final class bool
    {
        public static int useHttpInterceptor = 2131034123;
    }

    public static final class integer
    {
        public static int cacheMaxAgeSeconds = 2131361800;

        public static int cacheMaxStaleHours = 2131361801;

        public static int cacheSizeBytes = 2131361802;

        public static int connectTimeoutSecs = 2131361805;

        public static int readTimeoutSecs = 2131361869;
    }

    public static final class array
    {
        public static int datafree_domain = 2130903040;
    }

    public static final class raw
    {
        public static int net_error_t = 2131820548;
        public static int restricted_error_t = 2131820551;
    }
}
