// Stand-in for the IDE host: data keys of the language layer.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;

public class LangDataKeys extends CommonDataKeys {
  public static final DataKey<Module> MODULE = DataKey.create("module");
}
