/*
 * Field marker kept at runtime so reflection can read it, with an optional key that defaults to
 * empty and a parcelable flag that defaults to true.
 */
package ru.valvonex.framework.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Value {
    static final String EMPTY_KEY = "";
    String key() default EMPTY_KEY;
    boolean parcelable() default true;
}
