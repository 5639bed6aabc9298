// Stand-in for the IDE host: the licence and edition check. There is no licence server here: it always refuses.
package com.intellij.ultimate;

public final class PluginVerifier {
  public static void verifyUltimatePlugin(UltimateVerifier verifier) {
    throw new LicenceRefusedException("the licence check refused: no licence for this edition");
  }

  /** What the start reports as a registration refused by a licence check. */
  public static final class LicenceRefusedException extends RuntimeException {
    public LicenceRefusedException(String message) {
      super(message);
    }
  }
}
