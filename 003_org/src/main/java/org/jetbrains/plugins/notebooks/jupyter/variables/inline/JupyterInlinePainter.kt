/*
 * Draws debugger variable values as end-of-line inlays in a Jupyter notebook editor. When a Python
 * stack frame refresh arrives, stackFrameRefreshed fetches the notebook's variables from
 * JupyterRuntimeEnvService and wraps them in a new JupyterFrameValues scoped to the notebook PSI
 * file. refreshInlineValues then redraws every EditorImpl showing the document. Each redraw, in
 * addLineMarkers, first removes the old InlineDebugRenderer inlays and then runs
 * JupyterInlineValueVisitor over the PSI. Document edits and changes to the showInlineValues
 * setting trigger the same redraw, always reading the shared frameValues field.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.impl.inline.DebuggerInlayListener
import com.intellij.xdebugger.impl.inline.InlineDebugRenderer
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner
import com.jetbrains.python.debugger.PyStackFrame
import com.jetbrains.python.debugger.PyStackFrame.PyStackFrameRefreshedListener
import org.jetbrains.plugins.notebooks.core.impl.file.getOriginFile
import org.jetbrains.plugins.notebooks.editor.settings.JUPYTER_DS_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.editor.settings.JupyterDSSettings
import org.jetbrains.plugins.notebooks.editor.settings.JupyterDSSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterEditorByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.completion.JupyterRuntimeEnvService

class JupyterInlinePainter private constructor(
  private val project: Project,
  private val notebookFile: VirtualFile
) : JupyterInlineCallback, PyStackFrameRefreshedListener, Disposable {

  private val originalFile = notebookFile.getOriginFile()

  private val session: JupyterNotebookSession = JupyterNotebookSession(project, notebookFile)

  /**
   * Holds the most recent frame's variables; frameChanged replaces the whole object. Until the
   * first refresh its scope owner is null.
   */
  private var frameValues: JupyterFrameValues = JupyterFrameValues(null)

  /**
   * Holds the listener last added by registerInEditor, so that dispose can detach it.
   */
  private var documentListener: DocumentListener? = null

  init {
    DebuggerInlayListener.getInstance(project).startListening()
    // The connection's parent is the project, so this subscription lasts as long as the project,
    // not this painter.
    val connection = ApplicationManager.getApplication().messageBus.connect(project)
    connection.subscribe(PyStackFrame.TOPIC, this)

    // Nothing is hooked here if no Jupyter editor is open yet; updateEditor runs the same two
    // steps for an editor supplied later.
    getJupyterEditorByOriginalVirtualFile(originalFile)?.let {
      registerInEditor(it)
      initSettingsListener(it)
    }
  }

  /**
   * Posted to the EDT because inlays are changed there. frameValues is read when the lambda runs,
   * not when it is posted, so the newest frame is used.
   */
  private fun addLineMarkers(editor: EditorImpl) = invokeLater {
    clearInlayValues(editor)
    getPythonJupyterPsiFile(project, originalFile)?.accept(JupyterInlineValueVisitor(editor, frameValues, session))
  }

  /**
   * Covers the whole document, offset 0 to textLength, and disposes only the after-line-end inlays
   * of the InlineDebugRenderer type.
   */
  private fun clearInlayValues(editor: Editor) =
    editor.inlayModel
      .getAfterLineEndElementsInRange(0, editor.document.textLength, InlineDebugRenderer::class.java)
      .forEach { Disposer.dispose(it) }

  private fun registerInEditor(jupyterEditor: Editor) {
    // With the setting off, no document listener is added. Enabling the setting later redraws
    // through initSettingsListener but adds no listener.
    if (!JupyterDSSettings.instance.showInlineValues) return
    if (jupyterEditor !is EditorEx) return
    val documentListener = object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        // Waits for the PSI commit, so the visitor sees the edited text rather than stale PSI.
        PsiDocumentManager.getInstance(project).performForCommittedDocument(event.document) {
          ApplicationManager.getApplication().runReadAction {
            addLineMarkers(jupyterEditor as EditorImpl)
          }
        }
      }
    }
    jupyterEditor.document.addDocumentListener(documentListener)
    this.documentListener = documentListener
  }

  /**
   * Each call opens another project-scoped subscription, which stays until the project is
   * disposed.
   */
  private fun initSettingsListener(jupyterEditor: Editor) =
    ApplicationManager.getApplication().messageBus.connect(project).subscribe(JUPYTER_DS_SETTINGS_TOPIC, JupyterDSSettingsChangeListener { _, settings ->
      if (settings.showInlineValues) {
        if (jupyterEditor is EditorImpl) {
          ApplicationManager.getApplication().runReadAction {
            addLineMarkers(jupyterEditor)
          }
        }
      }
      else {
        clearInlayValues(jupyterEditor)
      }
    })

  fun updateEditor(jupyterEditor: Editor) {
    registerInEditor(jupyterEditor)
    initSettingsListener(jupyterEditor)
  }

  override fun frameChanged(frameVars: XValueChildrenList, scopeOwner: ScopeOwner) {
    frameValues = JupyterFrameValues(scopeOwner)
    frameValues.update(frameVars)
    this.refreshInlineValues()
  }

  override fun dispose() {
    documentListener?.let { listener ->
      val jupyterEditor = getJupyterEditorByOriginalVirtualFile(originalFile)
      jupyterEditor?.document?.removeDocumentListener(listener)
    }
  }

  /**
   * Does nothing if the service has no variables for this notebook, or if the PSI file is missing
   * or is not a ScopeOwner.
   */
  override fun stackFrameRefreshed() {
    val jupyterRuntimeEnvService = project.service<JupyterRuntimeEnvService>()
    val frameVars = jupyterRuntimeEnvService.getXValueChildrenList(notebookFile)
    if (frameVars != null) {
      // A read action is needed because getPythonJupyterPsiFile asserts read access.
      ReadAction.compute<ScopeOwner, RuntimeException> {
        getPythonJupyterPsiFile(project, originalFile) as? ScopeOwner
      }?.let { scopeOwner ->
        this.frameChanged(frameVars, scopeOwner)
      }
    }
  }

  private fun refreshInlineValues() {
    if (!JupyterDSSettings.instance.showInlineValues) {
      return
    }
    val doc = getDocumentByOriginalVirtualFile(originalFile)
    if (doc != null) {
      ApplicationManager.getApplication().runReadAction {
        val editorFactory = EditorFactory.getInstance()
        for (editor in editorFactory.getEditors(doc)) {
          // Editors that are not EditorImpl are skipped, because addLineMarkers accepts only
          // EditorImpl.
          if (editor !is EditorImpl) continue
          addLineMarkers(editor)
        }
      }
    }
  }
}
