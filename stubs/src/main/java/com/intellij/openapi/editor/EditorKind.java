// Stand-in for the IDE host: what an editor is made for.
package com.intellij.openapi.editor;

public enum EditorKind {
  MAIN_EDITOR
}
