// Stand-in for the IDE host: the history of opened editors.
package com.intellij.openapi.fileEditor.impl;

public class EditorHistoryManager {
  /** A file without content that still takes part in the editor history. */
  public interface IncludeInEditorHistoryFile {
    boolean isPersistedInEditorHistory();
  }
}
