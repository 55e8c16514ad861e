/*
 * Holds the custom cloud-to-device message permission name as a constant.
 */
package com.valmerel.tango;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE="com.valmerel.tango.permission.C2D_MESSAGE";
    }
}
