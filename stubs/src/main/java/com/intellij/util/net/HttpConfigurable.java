// Stand-in for the IDE host: the proxy settings.
package com.intellij.util.net;

import javax.swing.JComponent;

public class HttpConfigurable {
  /** Opens the proxy settings page; there is none here. */
  public static boolean editConfigurable(JComponent parent) {
    return false;
  }
}
