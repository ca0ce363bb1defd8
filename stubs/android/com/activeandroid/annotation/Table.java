// Stands in for ActiveAndroid's @Table (ActiveAndroid is not served by any registry here): names the
// SQLite table that holds a Model subclass. An empty name means the class's simple name.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";
}
