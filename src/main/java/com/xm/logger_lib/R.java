package com.xm.logger_lib;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131755341;

        private string() {
        }
    }
}
