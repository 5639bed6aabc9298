// Stand-in for the IDE host: the credentials kept for proxies (none are kept here).
package com.intellij.util.net;

import com.intellij.credentialStore.Credentials;

public final class ProxyCredentialStore {
  private static final ProxyCredentialStore INSTANCE = new ProxyCredentialStore();

  public static ProxyCredentialStore getInstance() {
    return INSTANCE;
  }

  public Credentials getCredentials(ProxyConfiguration configuration) {
    return null;
  }
}
