// Stand-in for the IDE host: where an action is added to a group.
package com.intellij.openapi.actionSystem;

public final class Constraints {
  public static final Constraints FIRST = new Constraints();
  public static final Constraints LAST = new Constraints();

  private Constraints() {
  }
}
