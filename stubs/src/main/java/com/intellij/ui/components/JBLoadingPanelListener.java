// Stand-in for the IDE host: told when a loading panel starts and stops loading.
package com.intellij.ui.components;

public interface JBLoadingPanelListener {
  void onLoadingStart();

  void onLoadingFinish();
}
