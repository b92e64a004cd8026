package com.component.dxdlog;

public final class R {
    public static final class id {
        public static final int tvHello = 2131231443;
    }

    public static final class layout {
        public static final int activity_test = 2131427364;
    }

    public static final class string {
        public static final int app_name = 2131689504;
    }

    public static final class xml {
        public static final int debug_network_security_config = 2131886080;
    }
}
