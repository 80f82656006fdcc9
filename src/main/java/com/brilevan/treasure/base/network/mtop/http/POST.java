package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于request注释成员方法，表示使用[HTTP POST]方法请求。<br>
 * <p>可通过{@link #value()},自定义API的http请求URL。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface POST {
    /**
     * request请求的自定义http请求URL<br>
     */
    String value() default "";

}
