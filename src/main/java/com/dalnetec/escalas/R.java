package com.dalnetec.escalas;

public final class R {
    private R() { }

    public static final class style {
        public static int Theme_KitEscalas = 0x7f09000a;
        private style() { }
    }

    public static final class string {
        public static int app_name = 0x7f080001;
        private string() { }
    }

    public static final class drawable {
        public static int ic_launcher_kit = 0x7f040006;
        private drawable() { }
    }
}
