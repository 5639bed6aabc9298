// Stand-in for the IDE host: how much of an editor's state is saved.
package com.intellij.openapi.fileEditor;

public enum FileEditorStateLevel {
  FULL, UNDO, NAVIGATION
}
