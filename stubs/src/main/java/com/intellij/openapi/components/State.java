// Stand-in for the IDE host: where a component keeps its state.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface State {
  String name();

  Storage[] storages() default {};
  boolean reportStatistic() default true;
  SettingsCategory category() default SettingsCategory.OTHER;
}
