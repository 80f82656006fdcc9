package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于request参数，自定义http请求URL参数属性键值对中key值为该注释的属性<br>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface Parameter {
    /** http请求URL参数属性key */
    String value() default "";
}
