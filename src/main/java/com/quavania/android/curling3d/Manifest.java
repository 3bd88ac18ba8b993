/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.quavania.android.curling3d;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quavania.android.curling3d.permission.C2D_MESSAGE";
    }
}
