/*
 * Exposes, as a constant, the app-specific permission name used to guard cloud-to-device push
 * message delivery.
 */
package com.eltenix.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.warz.law.two.gcm.permission.C2D_MESSAGE";
    }
}
