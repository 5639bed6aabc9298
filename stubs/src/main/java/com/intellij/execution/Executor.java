// Stand-in for the IDE host: a way to run a configuration (Run, Debug, Profile...), registered as com.intellij.executor.
package com.intellij.execution;

import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.*;

public abstract class Executor {
  public static final ExtensionPointName<Executor> EXECUTOR_EXTENSION_NAME = ExtensionPointName.create("com.intellij.executor");

  public abstract String getToolWindowId();

  public abstract Icon getToolWindowIcon();

  public abstract Icon getIcon();

  public abstract Icon getDisabledIcon();

  public abstract String getDescription();

  public abstract String getActionName();

  public abstract String getId();

  public abstract String getStartActionText();

  public abstract String getContextActionId();

  public abstract String getHelpId();
}
