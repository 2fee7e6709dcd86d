package com.kd.dynamic.calendar.generator;

public final class R {

    private R() {

    }

    public static final class string {

        public static final int app_name = 0x7f0e0027;

        private string() {

        }
    }

    public static final class drawable {

        public static final int ic_launcher = 0x7f070091;

        private drawable() {

        }
    }
}
