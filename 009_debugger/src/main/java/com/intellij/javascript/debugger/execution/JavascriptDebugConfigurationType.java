/*
 * A run configuration type with a single factory, whose template configurations are
 * RemoteJavaScriptDebugConfiguration objects with an empty name. getTypeInstance finds the
 * registered instance among the configurationType extensions.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

/**
 * The "JavaScript Debug" run configuration type; its remote factory makes RemoteJavaScriptDebugConfiguration.
 */
public class JavascriptDebugConfigurationType implements ConfigurationType {
  /**
   * The factory is created once per type object, so getRemoteFactory and getConfigurationFactories
   * hand out the same factory.
   */
  private final ConfigurationFactory myRemoteFactory = new ConfigurationFactory(this) {
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new RemoteJavaScriptDebugConfiguration(project, this, "");
    }
  };

  public static JavascriptDebugConfigurationType getTypeInstance() {
    // The registered extension is looked up rather than a new one created, so callers get the
    // instance the platform holds; null comes back when no extension is of this class.
    for (ConfigurationType type : new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList()) {
      if (type instanceof JavascriptDebugConfigurationType) return (JavascriptDebugConfigurationType)type;
    }
    return null;
  }

  public ConfigurationFactory getRemoteFactory() {
    return myRemoteFactory;
  }

  public String getDisplayName() {
    return JSDebuggerBundle.message("javascript.debug.configuration.name");
  }

  public String getId() {
    return "JavascriptDebugType";
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myRemoteFactory};
  }
}
