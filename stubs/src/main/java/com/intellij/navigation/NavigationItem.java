// Stand-in for the IDE host: an item of the Go to lists.
package com.intellij.navigation;

public interface NavigationItem extends Navigatable {
  String getName();

  ItemPresentation getPresentation();
}
