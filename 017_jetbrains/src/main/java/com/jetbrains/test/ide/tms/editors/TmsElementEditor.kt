/*
 * Base file editor that shows a TMS element's view inside a fixed outer panel and rebuilds that
 * view whenever the backing virtual file reports changed contents. A single disposable owns the
 * EDT invoker, the file-system listener and whatever the view provider registers, so dispose tears
 * all of them down together. Pending edits live in a collector that is shared with the view and
 * exposed through getData, and this collector alone decides isModified.
 */
package com.jetbrains.test.ide.tms.editors

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.util.concurrency.Invoker
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.vfs.TmsElementVirtualFile
import com.jetbrains.test.ide.tms.view.elements.getViewProvider
import java.beans.PropertyChangeListener
import javax.swing.JComponent

open class TmsElementEditor<TFile : TmsElementVirtualFile<*>>(
  protected val project: Project,
  val editorFile: TFile
) : DataProvider, FileEditor {
  /**
   * Parent of every resource this editor registers; subclasses pass it to view providers and
   * subscriptions.
   */
  protected val disposeParent: Disposable = Disposer.newDisposable("TMS editor for $editorFile")

  private val contentPanel: BorderLayoutPanel = JBUI.Panels.simplePanel()
  private var content: JComponent? = null

  /**
   * Runs view rebuilds on the event dispatch thread, bound to disposeParent's lifetime.
   */
  private val edt = Invoker.forEventDispatchThread(disposeParent)

  protected val changes = PendingTmsElementsCollector()

  init {
    val listener = FileUpdatesListener()
    editorFile.fileSystem.addVirtualFileListener(listener)
    Disposer.register(disposeParent) { editorFile.fileSystem.removeVirtualFileListener(listener) }
    // The first view is built asynchronously, so the panel stays empty until the EDT runs this.
    with(edt) { invokeLater { refreshView() } }
  }

  override fun getData(dataId: String): Any? = when {
    TmsDataKeys.TMS_PENDING_CHANGES.`is`(dataId) -> changes
    else -> null
  }

  protected open fun getEditorView(): JComponent =
    editorFile.element.getViewProvider(project, disposeParent, changes).editorView()

  private fun refreshView() {
    // Removes the previous view before adding the new one, so only one child sits in the center.
    content?.also(contentPanel::remove)
    content = getEditorView().also { contentPanel.addToCenter(it) }
    contentPanel.invalidate()
    contentPanel.repaint()
  }

  override fun getFile(): VirtualFile = editorFile
  final override fun isValid(): Boolean = editorFile.isValid
  final override fun getComponent(): JComponent = contentPanel
  /**
   * Null until the first refresh has run.
   */
  final override fun getPreferredFocusedComponent(): JComponent? = content
  final override fun getName(): String = TmsBundle.message("tms.editor")
  final override fun setState(state: FileEditorState) {}
  final override fun isModified(): Boolean = changes.hasChanges
  final override fun <T : Any?> getUserData(key: Key<T>): T? = null
  final override fun <T : Any?> putUserData(key: Key<T>, value: T?) {}
  final override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  final override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  final override fun dispose() = Disposer.dispose(disposeParent)

  inner class FileUpdatesListener : VirtualFileListener {
    override fun contentsChanged(event: VirtualFileEvent) {
      if (event.file == editorFile) {
        // The file is refreshed synchronously here, before the rebuild is queued on the EDT.
        editorFile.refresh(false, false)
        edt.invokeLater(::refreshView)
      }
    }
  }
}
