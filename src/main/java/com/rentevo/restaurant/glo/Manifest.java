/*
 * Holds the string constants for the app's custom push-message permission and the network
 * permission group.
 */
package com.rentevo.restaurant.glo;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.rentevo.restaurant.glo.push.permission.C2D_MESSAGE"; 
    } 
    public static final class permission_group { 
        public static final String NETWORK="android.permission-group.NETWORK";
    } 
}
