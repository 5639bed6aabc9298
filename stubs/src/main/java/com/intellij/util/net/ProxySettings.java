// Stand-in for the IDE host: the proxy settings (no proxy is configured here).
package com.intellij.util.net;

public final class ProxySettings {
  private static final ProxySettings INSTANCE = new ProxySettings();

  public static ProxySettings getInstance() {
    return INSTANCE;
  }

  public ProxyConfiguration getProxyConfiguration() {
    return ProxyConfiguration.direct;
  }
}
