package com.norvaza.mjassist;

/** 应用资源ID常量类。 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 2130968582;
    }

    public static final class string {
        private string() {}

        public static int accessibility_desc = 2131230720;
        public static int app_name = 2131230722;
    }

    public static final class xml {
        private xml() {}

        public static int accessibility_service_config = 2131427328;
    }
}
