/*
 * Holds one permission name constant, C2D_MESSAGE, inside a nested permission class.
 */
package com.obvelin.milepost;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obvelin.milepost.permission.C2D_MESSAGE";
    }
}
