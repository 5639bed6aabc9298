/*
 * Converts an editor component into a model control, choosing the binding by session kind. Remote
 * sessions go through EditorImplHandler. Local sessions log a warning with a stack trace and fall
 * back to the plain-text BeEditorHandler.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

class EditorComponentImplConverter : RdConverter<EditorComponentImpl> {
  override fun convert(component: EditorComponentImpl, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // The cast throws ClassCastException if the component's editor is not an EditorEx.
    val editor = component.editor as EditorEx
    return convertEditor(editor, trackOptions, lifetime)
  }

  fun convertEditor(editor: EditorEx, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val sessionUtil = trackOptions.session
    if (!sessionUtil.isLocal) {
      val handler = EditorImplHandler(trackOptions, lifetime)
      return handler.bind(sessionUtil, editor)
    } else {
      Logger.getInstance(EditorComponentImplConverter::class.java).warn("Cannot editor for local session=${sessionUtil}", Throwable())
      val handler = BeEditorHandler(trackOptions, lifetime)
      return handler.bind(editor)
    }
  }
}
