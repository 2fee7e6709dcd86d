/*
 * Groups the app's permission name strings as constants in a nested permission class.
 */
package com.zenravio.software.barbabrava;

public final class Manifest {


    public static final class permission {

        public static final String C2D_MESSAGE = "com.zenravio.software.barbabrava.permission.C2D_MESSAGE";

        public static final String CAMERA = "android.permission.CAMERA";

    }


}
