// Stand-in for the IDE host: makes a run configuration of its factory from a context (the run-context action).
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  public static final ExtensionPointName<RunConfigurationProducer<?>> EP_NAME = ExtensionPointName.create("com.intellij.runConfigurationProducer");

  public abstract ConfigurationFactory getConfigurationFactory();

  /** Fills the new configuration from the context; false when the context is none of this producer's. */
  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  /** Whether the configuration is the one this producer would make from the context. */
  public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

  /** A new configuration of the factory set up from the context, or null when the producer does not apply there. */
  @SuppressWarnings("unchecked")
  public RunnerAndConfigurationSettings createConfigurationFromContext(ConfigurationContext context) {
    RunnerAndConfigurationSettings settings = RunManager.getInstance(context.getProject()).createConfiguration(getConfigurationFactory());
    Ref<PsiElement> sourceElement = Ref.create(context.getPsiLocation());
    return setupConfigurationFromContext((T)settings.getConfiguration(), context, sourceElement) ? settings : null;
  }
}
