// Stand-in for the IDE host: the ids of the platform's own actions.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
  String ACTION_EDITOR_CUT = "EditorCut";
  String ACTION_EDITOR_PASTE = "EditorPaste";
}
