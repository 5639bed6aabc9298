/*
 * Binds an editor's text control to the backend when shouldBindToBackend says so, and otherwise
 * answers UNSURE rather than NO.
 */
package com.jetbrains.thinclient.editors

import com.intellij.ide.rpc.shouldBindToBackend
import com.intellij.openapi.editor.Editor
import com.intellij.util.ThreeState
import com.jetbrains.rdclient.editors.FrontendTextControlBindingPolicy

class ThinClientFileTypeEditorBindingPolicy : FrontendTextControlBindingPolicy {
    override fun shouldBind(editor: Editor): ThreeState = when {
        editor.shouldBindToBackend() -> ThreeState.YES
        else -> ThreeState.UNSURE
    }
}
