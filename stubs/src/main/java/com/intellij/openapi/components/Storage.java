// Stand-in for the IDE host: a file a component's state is kept in.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
  String id() default "";

  String file() default "";

  StorageScheme scheme() default StorageScheme.DEFAULT;

  String value() default "";

  RoamingType roamingType() default RoamingType.DEFAULT;
}
