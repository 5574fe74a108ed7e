package me.garsavio.G7Annotation.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An activity that needs a logged-in user. Without login it is finished and entry is opened
 * instead, or, when entry is NullEntry, the activity handling action.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface LoginRequired {
    Class<?> entry() default NullEntry.class;

    String action() default "me.garsavio.GarsavioIntent.ACTION_LOGIN";
}
