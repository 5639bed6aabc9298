// Stand-in for the IDE host: something the editor can go to.
package com.intellij.navigation;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();

  boolean canNavigateToSource();
}
