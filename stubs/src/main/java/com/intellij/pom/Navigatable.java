// Stand-in for the IDE host: something the IDE can go to.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();

  /** What navigating asks the host to do; none here. */
  default com.intellij.navigation.NavigationRequest navigationRequest() {
    return null;
  }

  default boolean canNavigateToSource() {
    return canNavigate();
  }
}
