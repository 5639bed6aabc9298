// Stand-in for the IDE host: the state handed along while resolving.
package com.intellij.psi;

public class ResolveState {
  private static final ResolveState INITIAL = new ResolveState();

  public static ResolveState initial() {
    return INITIAL;
  }
}
