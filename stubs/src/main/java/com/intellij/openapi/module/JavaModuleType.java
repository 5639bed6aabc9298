// Stand-in for the IDE host: the Java module kind.
package com.intellij.openapi.module;

public class JavaModuleType extends ModuleType<Object> {
  private static final JavaModuleType INSTANCE = new JavaModuleType();

  private JavaModuleType() {
    super("JAVA_MODULE");
  }

  public static ModuleType<?> getModuleType() {
    return INSTANCE;
  }
}
