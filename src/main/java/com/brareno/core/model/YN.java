/*
 * Two-valued flag with conversions to and from boolean; getBoolean treats null as false.
 */
package com.brareno.core.model;

public enum YN {
    Y, N;

    public static boolean getBoolean(YN yn) {
        return yn == Y;
    }

    public static YN getYN(boolean bool) {
        return bool ? YN.Y : YN.N;
    }
}
