/*
 * Keeps one off-screen JCEF raster per editor and hands out Swing components that each show a
 * slice of it for one notebook cell output. The panel controller renders into the raster's browser
 * and reports cell positions through changeBounds. Those bounds are recorded, then used to create
 * a missing view port on a cell's placeholder or to move existing ports in one batch. Cell
 * components report width changes, which are merged in a queue before the raster width changes.
 * The manager lives in the editor's user data, and its raster, queue and controller are disposed
 * with it.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.ui.jcef.JBCefBrowserBase
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import java.awt.HeadlessException
import java.awt.Toolkit
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.actions.getEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.CellBounds
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewPanelMode
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterWebViewHtmlPanel
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.JupyterJCefWebApi
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster.JcefOffScreenRaster
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster.JcefOffScreenViewComponent
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster.JcefOffscreenPortPositionRo
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster.JcefOffscreenViewPortRo

class NotebookOffScreenManager private constructor(private val editor: Editor) : Disposable {
  /**
   * Last reported bounds per cell ordinal, kept so that an output created later can build its port
   * at once.
   */
  private val cellBounds = HashMap<Int, CellBounds>()
  /**
   * Live outputs by ordinal; a newer output for the same ordinal replaces the older entry.
   */
  private val cellOutputs = HashMap<Int, NotebookOffscreenCellOutput>()
  internal val raster: JcefOffScreenRaster

  /**
   * Merges width changes that arrive within 500 ms, so the raster is resized once per burst.
   */
  private val queue = MergingUpdateQueue("resize", 500, true, null)
  private val controller: JupyterWebViewHtmlPanel<*>

  private fun createCellOutput(ordinal: Int, disposable: Disposable, consumeWheelEvent: Boolean = false): JComponent {
    val output = NotebookOffscreenCellOutput(ordinal, this::onWidthChanged, raster, cellBounds[ordinal], consumeWheelEvent)
    cellOutputs[ordinal] = output
    Disposer.register(disposable, output)
    // Second disposable drops the output from the map when its owner goes away.
    Disposer.register(disposable, object : Disposable {
      override fun dispose() {
        cellComponentDeleted(output)
      }
    })
    return output.component
  }

  private fun cellComponentDeleted(cell: NotebookOffscreenCellOutput) {
    // Removes the entry only if it still points to this very output, so disposing an older output
    // can't drop a newer one registered for the same ordinal.
    if (cellOutputs[cell.ordinal] == cell) {
      cellOutputs.remove(cell.ordinal)
    }
  }

  private fun changeBounds(bounds: Array<CellBounds>) {
    // Runs on the event dispatch thread and blocks the caller until done, so the maps and Swing
    // components are touched only there.
    SwingUtilities.invokeAndWait {
      cellBounds.putAll(bounds.map { it.index to it })
      val portsToUpdate = ArrayList<Pair<JcefOffscreenViewPortRo, JcefOffscreenPortPositionRo>>(bounds.size)
      for (b in bounds) {
        // Bounds for cells without a live output are only stored.
        val cell = cellOutputs[b.index] ?: continue
        val viewPort = cell.viewPort
        if (viewPort == null) {
          // The first bounds for a placeholder cell create its port; later bounds move that port.
          cell.createPort(b.top, b.height)
        }
        else {
          portsToUpdate.add(Pair(viewPort, JcefOffscreenPortPositionRo.create(b.top, b.height)))
        }
      }
      // All existing ports move in a single call, even when the list is empty.
      raster.changePortPositions(portsToUpdate)
    }
  }

  private fun onWidthChanged(width: Int) {
    // Zero or negative widths, such as from a component not yet laid out, are ignored.
    if (width <= 0)
      return
    // Every update has the same identity, true, so the queue keeps only the latest width in each
    // merge window.
    queue.queue(object : Update(true) {
      override fun run() {
        raster.changeRasterWidth(width)
      }
    })
  }

  override fun dispose() {

  }

  init {
    // Raster height is the screen height, or 1080 without a display; width starts at 800 and later
    // follows the cell widths.
    val height = try { Toolkit.getDefaultToolkit().screenSize.height } catch (ignored: HeadlessException) { 1080 }
    raster = JcefOffScreenRaster(800, height, JupyterJCefWebApi.httpUrl)
    // Requires the editor to have a project and its document to map to a NotebookVirtualFile;
    // otherwise it throws.
    val project = editor.project!!
    controller = JupyterWebViewHtmlPanel(
      project,
      (FileDocumentManager.getInstance().getFile(editor.document) as NotebookVirtualFile),
      JupyterPreviewPanelMode.OffScreen(project, editor),
      raster.browser as JBCefBrowserBase,
      this::changeBounds
    )
  }

  /**
   * Opens a window showing the whole raster of the current editor's manager, and does nothing if
   * none exists.
   */
  class ShowAction :
    DumbAwareAction(JupyterBundle.message("Jupyter.action.show.notebook.offscreen.image")) {
    override fun actionPerformed(e: AnActionEvent) {
      val editor = e.getEditor() ?: return
      val instance = editor.getUserData(key) ?: return
      val disposable = Disposer.newDisposable()
      val frame = JFrame().apply {
        val component = JcefOffScreenViewComponent.create(instance.raster)
        Disposer.register(disposable, component)
        val pane = JScrollPane(component).apply {
          preferredSize = Toolkit.getDefaultToolkit().screenSize
        }
        contentPane.add(pane)
        // Closing the window disposes the view component.
        addWindowListener(object : WindowAdapter() {
          override fun windowClosed(e: WindowEvent?) {
            Disposer.dispose(disposable)
          }
        })
      }
      frame.pack()
      frame.isVisible = true
    }
  }
  companion object {

    private val key = Key<NotebookOffScreenManager>("NotebookJcefOffScreenManager")

    /**
     * Returns the cached manager or creates one, tying its lifetime to the editor's disposable and
     * registering it under the key.
     */
    private fun getOrCreate(editor: EditorImpl) =
      editor.getUserData(key) ?: NotebookOffScreenManager(editor).also { manager ->
        Disposer.register(editor.disposable, manager)
        Disposer.register(manager, manager.raster)
        Disposer.register(manager, manager.queue)
        Disposer.register(manager, manager.controller)

        editor.putUserData(key, manager)
      }

    /**
     * Public entry point: the first call for an editor creates its manager.
     */
    fun createCellOutput(editor: EditorImpl, ordinal: Int, disposable: Disposable, consumeWheelEvent: Boolean = false): JComponent =
      getOrCreate(editor).createCellOutput(ordinal, disposable, consumeWheelEvent)
  }
}
