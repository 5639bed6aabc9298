// Stand-in for the IDE host: the web module type (no module here is one).
package com.intellij.openapi.module;

public class WebModuleTypeBase {
  public static boolean isWebModule(Module module) {
    return false;
  }
}
