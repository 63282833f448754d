package com.rentevo.test;

public final class Manifest { 
    public static final class permission_group {
        /** Required for accessing the Internet and/or network status. */
        public static final String NETWORK="android.permission-group.NETWORK";
    }
    public static final class permission {
        /**
         * Permission checks compare this exact string, so the copies elsewhere must stay
         * identical.
         */
        public static final String C2D_MESSAGE="com.rentevo.restaurant.glo.push.permission.C2D_MESSAGE";
    }
}
