package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rd.ide.model.ActionCallStrategyKind

/** The frontend's handler of an editor action that the backend also knows: where the backend declared it runs (null until it has). */
abstract class FrontendAsyncEditorActionHandler : EditorActionHandler() {
  var backendDeclaredStrategy: ActionCallStrategyKind? = null
}
