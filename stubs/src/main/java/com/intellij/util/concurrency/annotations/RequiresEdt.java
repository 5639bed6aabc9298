// Stand-in for the IDE host: marks code that must run on the UI thread (no check is generated here).
package com.intellij.util.concurrency.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.PARAMETER})
public @interface RequiresEdt {
  boolean generateAssertion() default true;
}
