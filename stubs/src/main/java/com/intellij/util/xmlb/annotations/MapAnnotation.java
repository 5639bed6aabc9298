// Stand-in for the IDE host: an XML serialization hint for settings classes.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MapAnnotation {
  boolean surroundWithTag() default true; boolean surroundWithKeyTag() default true; boolean surroundWithValueTag() default true; boolean surroundKeyWithTag() default true; boolean surroundValueWithTag() default true; String entryTagName() default "entry"; String keyAttributeName() default "key"; String valueAttributeName() default "value";
}
