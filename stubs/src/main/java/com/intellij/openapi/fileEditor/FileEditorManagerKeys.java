// Stand-in for the IDE host: keys of a project's editor state.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.util.Key;

public final class FileEditorManagerKeys {
  public static final Key<Boolean> DO_NOT_REOPEN_FILES = Key.create("DO_NOT_REOPEN_FILES");

  private FileEditorManagerKeys() {
  }
}
