package com.quavania.pluginsystem.flurrycomponent;

public final class R {
    public static final class string {
        public static final int flurry_app_id=0x7f05001b;
    }
}
