package com.quavania.pluginsystem.pushcomponent;

public final class R {
    public static final class drawable {
        public static final int push_icon=0x7f020021;
    }
    public static final class string {
        public static final int app_name_for_push=0x7f05001f;
        public static final int invite_push=0x7f05001e;
        public static final int sender_id=0x7f050020;
    }
}
