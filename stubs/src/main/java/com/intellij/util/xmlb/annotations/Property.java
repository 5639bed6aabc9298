// Stand-in for the IDE host: an XML serialization hint for settings classes.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
  boolean surroundWithTag() default true;
}
