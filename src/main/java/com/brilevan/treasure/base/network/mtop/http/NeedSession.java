package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可用于request请求，表示请求是否需要session<br>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface NeedSession {
    /**
     * 是否需要session
     * 
     * <p>需要：默认true
     * 
     * <p>不需要：false
     */
    boolean value() default true;
}
