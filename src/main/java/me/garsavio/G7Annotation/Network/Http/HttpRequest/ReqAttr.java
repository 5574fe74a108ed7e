package me.garsavio.G7Annotation.Network.Http.HttpRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;

/**
 * Request attributes read by G7HttpRequest from the concrete request class. Inherited, so every
 * subclass of an annotated request has them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ReqAttr {
    String charset() default "utf-8";

    G7HttpMethod method() default G7HttpMethod.GET;
}
