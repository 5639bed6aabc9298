// Stand-in for the IDE host: how a navigation opens its target.
package com.intellij.platform.ide.navigation;

public record NavigationOptions(boolean requestFocus, boolean openInRightSplit) {
  public static NavigationOptions defaultOptions() {
    return new NavigationOptions(true, false);
  }

  public NavigationOptions requestFocus(boolean value) {
    return new NavigationOptions(value, openInRightSplit);
  }

  public NavigationOptions openInRightSplit(boolean value) {
    return new NavigationOptions(requestFocus, value);
  }
}
