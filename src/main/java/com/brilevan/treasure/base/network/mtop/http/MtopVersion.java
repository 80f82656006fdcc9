package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可用于request请求，表示API的版本号<br>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface MtopVersion {
    /** 可用于request请求，表示API的版本号<br> */
    String value() default "1.0";
}
