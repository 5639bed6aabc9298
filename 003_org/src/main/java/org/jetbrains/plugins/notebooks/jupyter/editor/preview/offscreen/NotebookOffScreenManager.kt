/*
 * Keeps one off-screen raster per editor and key, and maps notebook cell ids to the regions of
 * that raster shown in their output areas. The raster reports cell bounds through changeBounds,
 * which records them and either creates a viewport for an output that has none or moves existing
 * viewports in one batch. Outputs made by createCellOutput start from any bounds already recorded,
 * and their width changes pass through a merging queue before the raster is resized. getOrCreate
 * stores the manager in the editor's user data and ties its disposal, and that of its raster and
 * queue, to the editor.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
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
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.actions.getEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.Bounds
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.getCurrentOffscreenManager
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster.JcefOffScreenRaster
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster.JcefOffScreenViewComponent
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster.JcefOffscreenPortPositionRo
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster.JcefOffscreenViewPortRo

class NotebookOffScreenManager<T> private constructor(editor: EditorImpl, createRaster: (Int, Int, EditorImpl, (Array<Bounds<T>>) -> Unit) -> JcefOffScreenRaster) : Disposable {
  /**
   * Latest bounds reported by the raster per cell id, kept so that outputs created later can start
   * already positioned.
   */
  private val cellBounds = HashMap<T, Bounds<T>>()
  /**
   * Holds only the newest output for each id; a second createCellOutput for the same id replaces
   * the first entry.
   */
  private val cellOutputs = HashMap<T, NotebookOffscreenCellOutput<T>>()
  /**
   * Requests made within 500 ms of each other are merged; the queue is active from the start and
   * has no UI component.
   */
  private val queue = MergingUpdateQueue("resize", 500, true, null)

  /**
   * The raster starts 800 pixels wide and as tall as the screen, and reports cell bounds back
   * through changeBounds.
   */
  internal val raster = createRaster(
    800,
    try {
      Toolkit.getDefaultToolkit().screenSize.height
    }
    catch (ignored: HeadlessException) {
      // fallback height when no screen is available
      1080
    },
    editor,
    ::changeBounds
  )

  companion object {
    // Creates a manager only if none is stored under the key, so repeated calls for one editor
    // share a raster; the disposal chain is editor, then manager, then raster and queue.
    fun <T> getOrCreate(editor: EditorImpl, key: Key<NotebookOffScreenManager<T>>, createRaster: (Int, Int, EditorImpl, (Array<Bounds<T>>) -> Unit) -> JcefOffScreenRaster): NotebookOffScreenManager<T> {
      var userData = editor.getUserData(key)
      if (userData == null) {
        val manager = NotebookOffScreenManager(editor, createRaster)
        Disposer.register(editor.disposable, manager)
        Disposer.register(manager, manager.raster)
        Disposer.register(manager, manager.queue)
        userData = manager
        editor.putUserData(key, userData)
      }
      return userData
    }
  }

  /**
   * Nothing to free here: the raster and queue are disposed as Disposer children registered in
   * getOrCreate.
   */
  override fun dispose() {
  }

  fun createCellOutput(id: T): Pair<JComponent, Disposable> {
    // Known bounds let the output build its viewport at once; without them it waits for
    // changeBounds to call createPort.
    val cell = NotebookOffscreenCellOutput(id, ::onWidthChanged, raster, cellBounds[id])
    cellOutputs.put(id, cell)

    Disposer.register(cell) {
      cellComponentDeleted(cell)
    }

    return cell.component to cell
  }

  private fun cellComponentDeleted(cell: NotebookOffscreenCellOutput<T>) {
    // The identity check keeps a newer output for the same id in the map when an older one is
    // disposed.
    if (cellOutputs.get(cell.id) == cell) {
      cellOutputs.remove(cell.id)
    }
  }

  internal fun changeBounds(bounds: Array<Bounds<T>>) {
    // Runs on the Swing thread and blocks the caller until the bounds are applied, since cell
    // components are changed here.
    SwingUtilities.invokeAndWait {
      cellBounds.putAll(bounds.map { it.index to it })

      val portsToUpdate = ArrayList<Pair<JcefOffscreenViewPortRo, JcefOffscreenPortPositionRo>>(bounds.size)
      for (b in bounds) {
        val c = cellOutputs[b.index]
        if (c != null) {
          val currentViewPort = c.viewPort
          // Outputs without a viewport get one created; existing ports are collected so the raster
          // moves them all in a single call.
          if (currentViewPort == null) {
            c.createPort(b.top, b.height)
          }
          else {
            portsToUpdate.add(currentViewPort to JcefOffscreenPortPositionRo.create(b.top, b.height))
          }
        }
      }
      raster.changePortPositions(portsToUpdate)
    }
  }

  internal fun onWidthChanged(width: Int) {
    // Zero or negative widths, such as from a component not yet laid out, are dropped.
    if (width <= 0) {
      return
    }
    // Every update has the same identity, so the queue keeps only the last: widths 600, 620 and
    // 640 within 500 ms resize the raster once, to 640.
    queue.queue(object : Update(true) {
      override fun run() {
        raster.changeRasterWidth(width)
      }
    })
  }

  /**
   * Opens a window showing the whole raster of the current editor's manager.
   */
  class ShowAction : DumbAwareAction(JupyterBundle.message("Jupyter.action.show.notebook.offscreen.image")) {
    override fun actionPerformed(e: AnActionEvent) {
      val editor = getEditor(e) ?: return
      val instance = getCurrentOffscreenManager(editor as EditorImpl) ?: return

      // Owns the view component and is disposed when the window is closed.
      val disposable = Disposer.newDisposable()
      val frame = JFrame()
      val contentPane = frame.contentPane
      val component = JcefOffScreenViewComponent.create(instance.raster)

      Disposer.register(disposable, component)

      val pane = JScrollPane(component)
      pane.preferredSize = Toolkit.getDefaultToolkit().screenSize

      contentPane.add(pane)

      frame.addWindowListener(object : WindowAdapter() {
        override fun windowClosed(e: WindowEvent?) {
          Disposer.dispose(disposable)
        }
      })
      frame.pack()
      frame.isVisible = true
    }
  }
}
