package com.brilevan.treasure.base.network.mtop.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于request里的方法，表示使用[文件上传]的方式提交数据。<br>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Upload {

    /** 上传文件参数的parameterName */
    public String parameterName() default "";

    /** 上传文件类型 */
    public String fileType() default "";

}
