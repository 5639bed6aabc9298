// Stand-in for the IDE host: serializes a collection field as XML elements.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XCollection {
  String propertyElementName() default "";
}
