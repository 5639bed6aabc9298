// Stand-in for the IDE host: told when the global colour scheme changes.
package com.intellij.openapi.editor.colors;

public interface EditorColorsListener {
  void globalSchemeChange(EditorColorsScheme scheme);
}
