/*
 * Exposes a single permission name string as a compile-time constant.
 */
package com.brareno.ui;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.game_cn.permission.C2D_MESSAGE";
    }
}
