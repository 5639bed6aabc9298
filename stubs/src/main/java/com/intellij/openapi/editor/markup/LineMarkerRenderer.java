// Stand-in for the IDE host: paints a highlighter's mark in the gutter.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;

import java.awt.*;

public interface LineMarkerRenderer {
  void paint(Editor editor, Graphics g, Rectangle r);
}
