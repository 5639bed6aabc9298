package com.jetbrains.plugins.webDeployment.ui.config;

import java.util.EventListener;

/**
 * A tab of a server's deployment settings.
 */
public interface DeploymentConfigurableTab {
  /** Told when the server's item should look otherwise in the list (it became, or stopped being, the default one). */
  interface ItemPresentationChangeListener extends EventListener {
    void presentationChanged(boolean isDefault);
  }
}
