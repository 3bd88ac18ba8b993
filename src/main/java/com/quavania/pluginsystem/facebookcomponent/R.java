package com.quavania.pluginsystem.facebookcomponent;

public final class R {
    public static final class string {
        public static final int app_id=0x7f050000;
        public static final int is_need_use_adverising=0x7f050001;
    }
}
