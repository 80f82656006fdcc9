package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于request参数，自定义http请求头header属性键值对，key为该注释属性{@link #value()}<br>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface Header {
    /** http请求头属性的自定义key */
    String value() default "";
}
