/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.velbevio.darksky;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velbevio.darksky.permission.C2D_MESSAGE";
    }
}
