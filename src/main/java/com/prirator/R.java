package com.prirator;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int left_img = 2130904005;

        private attr() {
        }
    }

    public static final class drawable {
        public static int xm_frame = 2131167029;
        public static int xm_frame_old = 2131167030;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131755341;

        private string() {
        }
    }
}
