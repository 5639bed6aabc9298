// Stand-in for the IDE host: the licence the IDE runs under; none here (no licence is granted or read).
package com.intellij.ui;

public class LicensingFacade {
  public String metadata;

  public static LicensingFacade getInstance() {
    return null;
  }
}
