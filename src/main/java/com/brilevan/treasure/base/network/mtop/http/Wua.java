package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可用于request请求，表示是否打开mtop wua验证。<br>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Wua {
    /**
     * Wua验证模式是否打开
     * 
     * <p>打开：默认true
     * 
     * <p>禁用：false
     */
    boolean value() default true;
}
