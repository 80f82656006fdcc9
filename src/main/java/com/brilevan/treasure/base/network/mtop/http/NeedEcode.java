package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可用于request请求，表示是否需要ecode签名<br>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface NeedEcode {
    /**
     * ecode签名模式是否打开
     * 
     * <p>打开：默认true
     * 
     * <p>禁用：false
     */
    boolean value() default true;
}
