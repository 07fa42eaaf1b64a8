package me.dm7.barcodescanner.zxing;

public final class R {
    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131427393;
        private layout() {}
    }

    public static final class id {
        public static final int camera_preview = 2131230773;
        public static final int view_finder_view = 2131231000;
        private id() {}
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131296273;
        public static final int viewfinder_border_width = 2131296274;
        private integer() {}
    }

    public static final class color {
        public static final int viewfinder_border = 2131034269;
        public static final int viewfinder_laser = 2131034270;
        public static final int viewfinder_mask = 2131034271;
        private color() {}
    }

    private R() {}
}
