package com.welvarix.cinemacentral;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int tq_black = 2131099800;
        public static int tq_red = 2131099801;
        public static int tq_red_dark = 2131099802;
        public static int tq_white = 2131099803;
    }

    public static final class style {
        private style() {}

        public static int Theme_WelvaRixCinema = 2131886410;
    }
}
