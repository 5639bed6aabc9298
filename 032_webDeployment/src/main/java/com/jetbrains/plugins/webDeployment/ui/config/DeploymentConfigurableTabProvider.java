package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.NullableComputable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import javax.swing.event.ChangeListener;

/**
 * Gives the tabs of a server's deployment settings.
 */
public interface DeploymentConfigurableTabProvider {
  /**
   * The server a tab edits, as the other tabs have it now (compute: null when there is none): its id and name, and
   * its changes.
   */
  interface ServerStateProvider extends NullableComputable<WebServerConfig> {
    String getServerId();

    String getServerName();

    /** The listener hears of the server's changes until the parent is disposed. */
    void addListener(ChangeListener listener, Disposable parentDisposable);

    /** Keeps the password that was entered for the server while a tab used it (e.g. to browse it). */
    void updatePassword(WebServerConfig server);
  }
}
