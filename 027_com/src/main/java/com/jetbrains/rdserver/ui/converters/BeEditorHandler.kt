/*
 * Builds a BeEditor model from an IDE editor and keeps its text in step with the document. bind
 * creates the model, copies the editor settings and registers a document listener whose disposable
 * is nested in the lifetime. Each document change rebuilds the whole text model. A flag shared by
 * the handler skips changes that arrive while an update is already being applied.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeEditor
import com.jetbrains.ide.model.uiautomation.BeRichAttributedText
import com.jetbrains.rd.ide.model.RichAttributedStringModel
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.platform.getRdProjectId
import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlag
import com.jetbrains.rd.util.lifetime.Lifetime

internal class BeEditorHandler(val trackOptions: TrackOptions, val lifetime: Lifetime) {

  /**
   * While this flag is raised, nested documentChanged calls return without rebuilding, so one
   * change cannot trigger another.
   */
  private val reentrancyPreventer = UpdateFlag()

  fun bind(editor: EditorEx): BeControl {
    val richAttributedTextModel = createRichAttributedTextModel(editor)
    val beEditor = BeEditor(
      projectId = editor.project?.let { getRdProjectId(it) },
      richAttributedText = BeRichAttributedText(isUserRequest = true).apply {
        text.set(richAttributedTextModel)
      },
      language = null
    )
    beEditor.settings.set(editor.toBeSettings())
    editor.document.addDocumentListener(BeEditorDocumentListener(beEditor, editor), lifetime.createNestedDisposable())
    return beEditor
  }

  private fun createRichAttributedTextModel(editor: Editor): RichAttributedTextModel {
    val parts = mutableListOf<RichAttributedStringModel>()
    val text = editor.document.text
    // The whole document becomes one part with null attributes, so no styling is transferred.
    parts.add(RichAttributedStringModel(null, text))
    return RichAttributedTextModel(parts)
  }

  private inner class BeEditorDocumentListener(private val beEditor: BeEditor, private val editor: Editor) : DocumentListener {
    override fun documentChanged(event: DocumentEvent) {
      if (reentrancyPreventer.isRaised()) return
      reentrancyPreventer.withRaised {
        beEditor.richAttributedText.text.set(createRichAttributedTextModel(editor))
      }
    }
  }
}
