package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可用于request请求，表示是否打开mtop灰度监控。<br>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Monitor {
    /**
     * mtop 监控是否打开
     * 
     * 打开：默认true
     * 
     * 禁用：false
     */
    boolean value() default true;
}
