// Stand-in for the IDE host: told when an inlay hints settings panel changes.
package com.intellij.codeInsight.hints;

public interface ChangeListener {
  void settingsChanged();
}
