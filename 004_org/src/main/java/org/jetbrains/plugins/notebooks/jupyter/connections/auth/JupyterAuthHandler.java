package org.jetbrains.plugins.notebooks.jupyter.connections.auth;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.Url;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters;
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession;

import java.util.Map;

/**
 * How a Jupyter server is logged into: wraps the plain HTTP session of a connection and saves what it needs to log in again.
 */
public interface JupyterAuthHandler {
  String getType();

  /** The URL with what a user may be shown or given. */
  Url shareableUrl(Url url);

  Map<String, String> save();

  HttpSession httpSessionWrapper(JupyterConnectionParameters connectionParameters, HttpSession originalHttpSession);

  /** Makes the handlers of one type again from what they saved. */
  interface Factory<T extends JupyterAuthHandler> {
    ExtensionPointName<Factory<?>> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.notebooks.jupyter.jupyterAuthHandlerFactory");

    String getType();

    T load(Map<String, ?> params);
  }
}
