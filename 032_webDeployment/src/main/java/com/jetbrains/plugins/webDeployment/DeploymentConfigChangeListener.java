package com.jetbrains.plugins.webDeployment;

import java.util.EventListener;

/**
 * Events on WebDeploymentTopics.DEPLOYMENT_CONFIG. AutoUploadComponent reacts to both calls the
 * same way.
 */
public interface DeploymentConfigChangeListener extends EventListener {

  /**
   * Informs listeners that the deployment config has been changed.
   */
  void deploymentConfigChanged();

  /**
   * Informs listeners that deployment config options have been changed.
   */
  void optionsChanged();

  /**
   * A server's excluded paths changed.
   */
  default void excludedPathsChanged() {
  }
}
