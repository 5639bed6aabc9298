// Stand-in for the IDE host: a navigatable that goes nowhere.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;

public final class EmptyNavigatable implements Navigatable {
  public static final Navigatable INSTANCE = new EmptyNavigatable();

  private EmptyNavigatable() {
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return false;
  }
}
