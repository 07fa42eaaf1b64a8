/*
 * Holds the app's custom permission name as a constant for code to reference.
 */
package com.bellara.paywell.collectionofficer;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.bellara.paywell.collectionofficer.permission.C2D_MESSAGE";
    }
}
