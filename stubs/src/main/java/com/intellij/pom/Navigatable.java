// Stand-in for the IDE host: something the IDE can go to.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();

  default boolean canNavigateToSource() {
    return canNavigate();
  }
}
