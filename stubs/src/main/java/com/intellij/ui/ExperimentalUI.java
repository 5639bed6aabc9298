// Stand-in for the IDE host: whether the new UI is on (it is not, here).
package com.intellij.ui;

public abstract class ExperimentalUI {
  public static boolean isNewUI() {
    return false;
  }
}
