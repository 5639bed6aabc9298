// Stand-in for the IDE host: the proxy selector and authenticator the IDE's connections use (the JVM's defaults here).
package com.intellij.util.net;

import java.net.Authenticator;
import java.net.ProxySelector;

public final class JdkProxyProvider {
  private static final JdkProxyProvider INSTANCE = new JdkProxyProvider();

  public static JdkProxyProvider getInstance() {
    return INSTANCE;
  }

  public ProxySelector getProxySelector() {
    return ProxySelector.getDefault();
  }

  public Authenticator getAuthenticator() {
    Authenticator authenticator = Authenticator.getDefault();
    return authenticator != null ? authenticator : new Authenticator() { };
  }
}
