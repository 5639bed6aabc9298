// Stand-in for the IDE host: whether a line separator is drawn above or below its line.
package com.intellij.openapi.editor.markup;

public enum SeparatorPlacement {
  TOP, BOTTOM
}
