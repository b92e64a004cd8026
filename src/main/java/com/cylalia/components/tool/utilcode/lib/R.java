package com.cylalia.components.tool.utilcode.lib;

//auto generated.
public final class R {

    public static final class drawable {
        public static final int icon_failed_linear = 2131165361;
        public static final int icon_loading = 2131165362;
        public static final int icon_right_linear = 2131165363;
        public static final int utils_toast_bg = 2131165484;
    }

    public static final class id {
        public static final int message = 2131231119;
        public static final int utvBottomIconView = 2131231545;
        public static final int utvLeftIconView = 2131231546;
        public static final int utvRightIconView = 2131231547;
        public static final int utvTopIconView = 2131231548;
    }

    public static final class layout {
        public static final int utils_toast_view = 2131427558;
        public static final int utils_toast_view_center = 2131427559;
    }

    public static final class string {
        public static final int overall_defult_unkown = 2131689832;
        public static final int toast_connect_failed = 2131689925;
        public static final int toast_failed = 2131689926;
        public static final int toast_loading = 2131689927;
        public static final int toast_succeed = 2131689928;
    }

    public static final class style {
        public static final int ActivityBgWhite = 2131755008;
        public static final int ActivityTranslucent = 2131755009;
    }

    public static final class xml {
        public static final int util_code_provider_paths = 2131886089;
    }
}
