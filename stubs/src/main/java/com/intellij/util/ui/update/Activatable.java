// Stand-in for the IDE host: told when a component is shown or hidden.
package com.intellij.util.ui.update;

public interface Activatable {
  void showNotify();

  void hideNotify();

  class Adapter implements Activatable {
    public void showNotify() {
    }

    public void hideNotify() {
    }
  }
}
