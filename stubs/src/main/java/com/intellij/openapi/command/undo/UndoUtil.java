// Stand-in for the IDE host: which documents keep no undo history (marked in the document's user data).
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;

public final class UndoUtil {
  private static final Key<Boolean> UNDO_DISABLED = Key.create("DISABLE_UNDO");

  private UndoUtil() {
  }

  public static void disableUndoFor(Document document) {
    document.putUserData(UNDO_DISABLED, Boolean.TRUE);
  }

  /** No undo history is kept here for files. */
  public static void disableUndoFor(com.intellij.openapi.vfs.VirtualFile file) {
  }

  public static boolean isUndoDisabledFor(Document document) {
    return Boolean.TRUE.equals(document.getUserData(UNDO_DISABLED));
  }
}
