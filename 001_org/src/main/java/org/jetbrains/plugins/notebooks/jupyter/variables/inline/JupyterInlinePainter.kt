/*
 * Shows debugger variable values as text at the ends of notebook lines. frameChanged stores the
 * frame's variables in a new JupyterFrameValues and calls updateInlineInfo, which walks the Python
 * PSI with JupyterInlineVisitor and replaces lineToValueMapper. The line extension painter
 * installed by registerInEditor reads that mapper line by line. Document edits rerun
 * updateInlineInfo once the change is committed, and a settings listener installs or clears the
 * values when showInlineValues is toggled. paintInlineValues and updateInlineInfo read and replace
 * the shared mapper under the instance monitor.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LineExtensionInfo
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterEditorByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.colors.INLINE_VALUES
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

/**
 * Registers DocumentListener to track whenever the PSI of a document is changed and calls inline functions
 */
class JupyterInlinePainter(val project: Project, notebookFile: NotebookVirtualFile) : JupyterInlineCallback, Disposable {

  /**
   * Replaced whole rather than changed in place; an empty mapper makes paintInlineValues return
   * nothing.
   */
  private var lineToValueMapper = JupyterLineToValueMapper()
  /**
   * Starts with a null scope owner, so updateInlineInfo does nothing until the first frameChanged
   * call.
   */
  private var frameValues: JupyterFrameValues = JupyterFrameValues(null)
  private var documentListener: DocumentListener? = null
  /**
   * Non-null once the painter and document listener are installed; the settings listener checks it
   * so it does not install them twice.
   */
  internal var registeredEditor: Editor? = null
  private val originalFile: VirtualFile = notebookFile.originFile

  init {
    // If no editor is open for the file yet, nothing is installed here; updateEditor does it
    // later.
    getJupyterEditorByOriginalVirtualFile(originalFile)?.let { jupyterEditor ->
      registerInEditor(jupyterEditor)
      initSettingsListener(jupyterEditor)
    }
  }

  /**
   * Registers LineExtensionPainter listener to the file editor to track inline variable values updates
   */
  internal fun registerInEditor(jupyterEditor: Editor) {
    // With the setting off nothing is installed; the settings listener calls this again when the
    // setting is turned on.
    if (!JupyterSettings.getInstance().showInlineValues) return
    if (jupyterEditor !is EditorEx) return

    // The editor calls this lambda for each line it paints.
    jupyterEditor.registerLineExtensionPainter { lineNumber ->
      paintInlineValues(lineNumber)
    }
    registeredEditor = jupyterEditor

    val listener = object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        // Waiting for the commit means the visitor walks PSI that matches the edited text.
        PsiDocumentManager.getInstance(project).performForCommittedDocument(event.document) {
          ApplicationManager.getApplication().runReadAction {
            updateInlineInfo(event.document)
          }
        }
      }
    }
    jupyterEditor.document.addDocumentListener(listener)

    documentListener = listener
  }

  private fun initSettingsListener(jupyterEditor: Editor) {
    // The connection is tied to the project, so it lives as long as the project, not this painter.
    ApplicationManager.getApplication().messageBus.connect(project as Disposable).subscribe(JUPYTER_SETTINGS_TOPIC, object : JupyterSettingsChangeListener {
      override fun settingsChanged(before: JupyterSettings, after: JupyterSettings) {
        if (after.showInlineValues) {
          if (registeredEditor == null) {
            registerInEditor(jupyterEditor)
            registeredEditor = jupyterEditor
          }
          // Rebuilds at once when the setting is turned on, so values appear without waiting for
          // an edit or a new frame.
          ApplicationManager.getApplication().runReadAction { updateInlineInfo(jupyterEditor.document) }
        }
        else clearInlineValuesInEditor()
      }
    })
  }

  /**
   * Used when an editor for the file appears after the painter was created.
   */
  fun updateEditor(jupyterEditor: Editor) {
    registerInEditor(jupyterEditor)
    initSettingsListener(jupyterEditor)
  }

  /**
   * Clears all inline values
   */
  fun clearInlineValuesInEditor() {
    lineToValueMapper = JupyterLineToValueMapper()
  }

  @Synchronized
  fun paintInlineValues(lineNumber: Int): Collection<LineExtensionInfo> {
    if (lineToValueMapper.isEmpty()) {
      return emptyList()
    }

    val values = lineToValueMapper.get(lineNumber)

    val result = mutableListOf<LineExtensionInfo>()

    if (values != null) {
      for (value in values) {
        // Numeric containers show type and shape instead of the value, e.g. type ndarray with
        // shape (3, 4) named arr gives "  arr: {ndarray: (3, 4)}".
        val varValue =
          if (value.isNumericContainer) "{${value.type}: ${value.shape}}"
          else value.value
        val text = "  ${value.name}: ${varValue}"

        // Attributes are read from the current global scheme on each paint, so a scheme change
        // shows on the next repaint.
        val attributes = EditorColorsManager.getInstance().globalScheme.getAttributes(INLINE_VALUES)
        result.add(LineExtensionInfo(text, attributes))
      }
    }

    return result
  }

  /**
   * Traverses the PSI tree and modifies [lineToValueMapper] to be up to date with synchronized values
   */
  @Synchronized
  fun updateInlineInfo(document: Document) {
    // No frame has arrived yet, so there are no values to map.
    if (frameValues.scopeOwner == null) {
      return
    }
    if (JupyterSettings.getInstance().showInlineValues) {
      getJupyterPythonPsiFile(project, originalFile)?.let {
        val inlineVisitor = JupyterInlineVisitor(document, frameValues)
        it.accept(inlineVisitor)
        lineToValueMapper = inlineVisitor.result
      }
    }
    else {
      clearInlineValuesInEditor()
    }
  }

  /**
   * Stores the variables of the new frame for the given [scopeOwner] and updates the inline values
   */
  override fun frameChanged(frameVars: XValueChildrenList, scopeOwner: ScopeOwner) {
    // A new object drops the previous frame's variables, since update only adds entries.
    frameValues = JupyterFrameValues(scopeOwner)
    frameValues.update(frameVars)
    getDocumentByOriginalVirtualFile(originalFile)?.let { doc ->
      ApplicationManager.getApplication().runReadAction { updateInlineInfo(doc) }
    }
  }

  override fun dispose() {
    documentListener?.let {
      // The listener is removed from the document of the editor found now; if none is open,
      // nothing is removed.
      getJupyterEditorByOriginalVirtualFile(originalFile)?.document?.removeDocumentListener(it)
    }
    registeredEditor = null
  }
}
