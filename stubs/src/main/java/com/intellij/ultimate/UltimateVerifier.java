// Stand-in for the IDE host: the edition check's token. It grants nothing.
package com.intellij.ultimate;

public final class UltimateVerifier {
  private static final UltimateVerifier INSTANCE = new UltimateVerifier();

  private UltimateVerifier() {
  }

  public static UltimateVerifier getInstance() {
    return INSTANCE;
  }
}
