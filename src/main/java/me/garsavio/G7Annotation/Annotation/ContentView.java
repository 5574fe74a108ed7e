package me.garsavio.G7Annotation.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout of an activity or fragment. A non-zero id wins; otherwise idStr is looked up as a
 * "layout" resource. Inherited, so a subclass without its own annotation uses its parent's layout.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ContentView {
    int id() default 0;

    String idStr() default "";
}
