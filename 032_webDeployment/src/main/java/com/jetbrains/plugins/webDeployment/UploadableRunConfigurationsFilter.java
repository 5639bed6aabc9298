package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;

/**
 * Tells which run configurations offer the "upload to server" step before they run.
 */
public interface UploadableRunConfigurationsFilter {
  ExtensionPointName<UploadableRunConfigurationsFilter> EP_NAME =
    new ExtensionPointName<UploadableRunConfigurationsFilter>("com.jetbrains.plugins.webDeployment.uploadableRunConfigurationsFilter", UploadableRunConfigurationsFilter.class);

  boolean isUploadBeforeRunEnabled(RunConfiguration configuration);
}
