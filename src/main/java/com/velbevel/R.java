package com.velbevel;

public final class R {
    private R() {
    }

    public static final class id {
        public static int main_media_frame = 2131428210;
        public static int player_view = 2131428448;

        private id() {
        }
    }

    public static final class layout {
        public static int ms_player_layout = 2131624261;

        private layout() {
        }
    }
}
