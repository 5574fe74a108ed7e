package me.garsavio.G7Annotation.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be filled by ViewBinder with the view (or support Fragment) of the given id.
 * A non-zero id wins; otherwise idStr is looked up as an "id" resource. click names a method
 * taking a View that is wired as the view's click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBinding {
    int id() default 0;

    String idStr() default "";

    String click() default "";
}
