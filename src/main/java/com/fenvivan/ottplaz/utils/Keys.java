/*
 * Loads native-lib on first class use, then returns AppFlags' premium security code.
 */
package com.fenvivan.ottplaz.utils;

public class Keys {
    static {
        System.loadLibrary("native-lib");
    }

    public static String premiumSecurityCode() {
        return AppFlags.getPremiumSecurityCode();
    }
}
