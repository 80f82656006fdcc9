/*
 * Stand-in for the fastjson JSON library, handing on to Gson. Marks a bean field or accessor with
 * its JSON key and whether it is written and read.
 */
package com.alibaba.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface JSONField {

    /** The JSON key; empty means the property name. */
    String name() default "";

    /** false leaves the property out of the JSON text. */
    boolean serialize() default true;

    /** false ignores the key when reading into a bean. */
    boolean deserialize() default true;
}
