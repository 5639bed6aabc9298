// Stand-in for the IDE host: the core keys of the data context (a newer home of some platform keys).
package com.intellij.openapi.actionSystem;

public class PlatformCoreDataKeys extends CommonDataKeys {
  public static final DataKey<java.awt.Component> CONTEXT_COMPONENT = PlatformDataKeys.CONTEXT_COMPONENT;
  public static final DataKey<com.intellij.openapi.module.Module> MODULE = LangDataKeys.MODULE;
  public static final DataKey<com.intellij.openapi.fileEditor.FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
}
