package com.google.android.vending.licensing;

public final class Manifest { 
    public static final class permission_group {
        /** Required for accessing the Internet and/or network status. */
        public static final String NETWORK="android.permission-group.NETWORK";
    }
    public static final class permission {
        /**
         * The value uses the com.rentevo.restaurant.glo.push prefix, not this class's own package
         * name.
         */
        public static final String C2D_MESSAGE="com.rentevo.restaurant.glo.push.permission.C2D_MESSAGE";
    }
}
