package com.torreto.sleepdetector.httplib;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 2131231133;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131755086;
        public static final int load_failed = 2131755323;
        public static final int loading = 2131755324;
        public static final int login_failed = 2131755326;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131820552;
        public static final int AppTheme = 2131820553;
        public static final int LoadingDialog = 2131820760;
    }
}
