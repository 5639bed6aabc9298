/*
 * Converts an editor fragment component into a BeEditorFragment. The result wraps the converted
 * inner editor together with the fragment's start and end lines and its folding and gutter flags.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.codeInsight.hint.EditorFragmentComponent
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeEditorFragment
import com.jetbrains.rd.util.lifetime.Lifetime

class EditorFragmentConverter : RdConverter<EditorFragmentComponent> {
  override fun convert(component: EditorFragmentComponent, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // The inner editor is converted with tracking switched off, keeping only the session.
    val editorTrackOptions = TrackOptions.dontTrack(trackOptions.session)
    val beEditor = EditorComponentImplConverter().convertEditor(component.editor, editorTrackOptions, lifetime)
    return BeEditorFragment(
      editor = beEditor,
      startLine = component.startLine,
      endLine = component.endLine,
      showFolding = component.showFolding(),
      showGutter = component.showGutter()
    )
  }
}
