/*
 * Holds the custom permission name used for JPush messages.
 */
package com.telvador.umi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.telvador.umi.permission.JPUSH_MESSAGE";
    }
}
