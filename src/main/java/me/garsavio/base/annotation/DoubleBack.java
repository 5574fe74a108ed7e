package me.garsavio.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On an activity, the back key exits only when pressed twice within two seconds; the first press
 * shows a hint. Read by backToExitApp() of CYSupportActivity and CYDoctorActivity40.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DoubleBack {
}
