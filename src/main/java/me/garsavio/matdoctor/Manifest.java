/*
 * Permission name strings as constants: one defined under this package for receiving push
 * messages, and two platform storage permissions.
 */
package me.garsavio.matdoctor;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="me.garsavio.matdoctor.permission.MIPUSH_RECEIVE";
        public static final String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
        public static final String WRITE_MEDIA_STORAGE="android.permission.WRITE_MEDIA_STORAGE";
    }
}
