package com.quavania.pluginsystem.moregamescomponent;

public final class R {
    public static final class id {
        public static final int moregames_webview=0x7f040018;
    }
    public static final class layout {
        public static final int web=0x7f03000e;
    }
    public static final class string {
        public static final int more_games_link=0x7f05001c;
    }
}
