/*
 * Declares a single permission-name constant for cloud-to-device messaging.
 */
package com.elrilor.android_sdk_openx;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyreno.MatchAndRescue.permission.C2D_MESSAGE";
    }
}
