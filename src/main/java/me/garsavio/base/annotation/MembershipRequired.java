package me.garsavio.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.garsavio.G7Annotation.Annotation.NullEntry;

/**
 * An activity only members (VIP users) may open. For anyone else it is finished and clz is opened
 * instead, unless clz is NullEntry.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MembershipRequired {
	Class<?> clz() default NullEntry.class;
}
