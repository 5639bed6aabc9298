// Stand-in for the IDE host: one file a persistent component's state is saved in.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
  String file() default "";

  StorageScheme scheme() default StorageScheme.DEFAULT;
}
