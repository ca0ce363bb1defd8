// Stands in for ActiveAndroid's @Column (ActiveAndroid is not served by any registry here): marks a
// field of a Model subclass as a column of its table. An empty name means the field's name.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";
}
