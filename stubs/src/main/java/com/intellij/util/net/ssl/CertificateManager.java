// Stand-in for the IDE host: the IDE's trusted certificates; hands on the JVM's default SSL context.
package com.intellij.util.net.ssl;

import javax.net.ssl.SSLContext;
import java.security.NoSuchAlgorithmException;

public class CertificateManager {
  private static final CertificateManager INSTANCE = new CertificateManager();

  public static CertificateManager getInstance() { return INSTANCE; }

  public SSLContext getSslContext() {
    try {
      return SSLContext.getDefault();
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
