package org.anddev.andengine;

public final class Manifest { 
    public static final class permission_group {
        /** Required for accessing the Internet and/or network status. */
        public static final String NETWORK="android.permission-group.NETWORK";
    }
    public static final class permission {
        /**
         * This is the same value as the other two Manifest classes, so editing one alone makes
         * them differ.
         */
        public static final String C2D_MESSAGE="com.rentevo.restaurant.glo.push.permission.C2D_MESSAGE";
    }
}
