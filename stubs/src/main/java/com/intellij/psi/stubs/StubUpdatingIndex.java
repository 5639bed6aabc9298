// Stand-in for the IDE host: the index of stubs
package com.intellij.psi.stubs;

public class StubUpdatingIndex {
  public static final Object INDEX_ID = "Stubs";
}
