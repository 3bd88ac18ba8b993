/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.quavania.pluginsystem;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="BUNDLE_NAME_FOR_REPLACE.permission.C2D_MESSAGE";
    }
}
