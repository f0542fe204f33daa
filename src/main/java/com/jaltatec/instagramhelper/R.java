package com.jaltatec.instagramhelper;

public final class R {

    public static final class id {
        public static final int insta_login_webview = 2131362155;
        public static final int progress_wheel = 2131362467;
    }

    public static final class string {
        public static final int app_name = 2131820591;
        public static final int default_progressbar = 2131820735;
    }

    public static final class styleable {
        public static final int ProgressWheel_matProg_barColor = 0;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 1;
        public static final int ProgressWheel_matProg_barWidth = 2;
        public static final int ProgressWheel_matProg_circleRadius = 3;
        public static final int ProgressWheel_matProg_fillRadius = 4;
        public static final int ProgressWheel_matProg_linearProgress = 5;
        public static final int ProgressWheel_matProg_progressIndeterminate = 6;
        public static final int ProgressWheel_matProg_rimColor = 7;
        public static final int ProgressWheel_matProg_rimWidth = 8;
        public static final int ProgressWheel_matProg_spinSpeed = 9;
        public static final int[] ProgressWheel = {com.jaltatec.instagramhelper.R.attr.matProg_barColor, com.jaltatec.instagramhelper.R.attr.matProg_barSpinCycleTime, com.jaltatec.instagramhelper.R.attr.matProg_barWidth, com.jaltatec.instagramhelper.R.attr.matProg_circleRadius, com.jaltatec.instagramhelper.R.attr.matProg_fillRadius, com.jaltatec.instagramhelper.R.attr.matProg_linearProgress, com.jaltatec.instagramhelper.R.attr.matProg_progressIndeterminate, com.jaltatec.instagramhelper.R.attr.matProg_rimColor, com.jaltatec.instagramhelper.R.attr.matProg_rimWidth, com.jaltatec.instagramhelper.R.attr.matProg_spinSpeed};
    }

    public static final class attr {
        public static final int matProg_barColor = 0x7f0401f9;
        public static final int matProg_barSpinCycleTime = 0x7f0401fa;
        public static final int matProg_barWidth = 0x7f0401fb;
        public static final int matProg_circleRadius = 0x7f0401fc;
        public static final int matProg_fillRadius = 0x7f0401fd;
        public static final int matProg_linearProgress = 0x7f0401fe;
        public static final int matProg_progressIndeterminate = 0x7f0401ff;
        public static final int matProg_rimColor = 0x7f040200;
        public static final int matProg_rimWidth = 0x7f040201;
        public static final int matProg_spinSpeed = 0x7f040202;
    }

    public static final class layout {
        public static final int instagram_helper_login_activity = 2131558525;
        public static final int material_progress = 2131558565;
    }
}
