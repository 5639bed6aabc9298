// Stand-in for the IDE host: a module's services (the older entry point).
package com.intellij.openapi.module;

public class ModuleServiceManager {
  public static <T> T getService(Module module, Class<T> serviceClass) {
    return module.getService(serviceClass);
  }
}
