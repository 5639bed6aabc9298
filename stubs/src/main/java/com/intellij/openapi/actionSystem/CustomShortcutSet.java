// Stand-in for the IDE host: a shortcut set made of given key strokes.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class CustomShortcutSet implements ShortcutSet {
  private final KeyStroke[] myKeyStrokes;

  public CustomShortcutSet(KeyStroke... keyStrokes) {
    myKeyStrokes = keyStrokes;
  }

  public KeyStroke[] getKeyStrokes() {
    return myKeyStrokes;
  }
}
