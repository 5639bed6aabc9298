/*
 * Runs one background load of a viewer's rows as a cancellable task; the viewer loads them in
 * chunks, and one callback, built from the loader, both offsets, the source and the shared
 * rowsLoaded counter, receives every chunk. Because rowsLoaded is a mutable holder passed by
 * reference, whatever the callback records in it stays visible to the code that created the task.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.database.datagrid.GridRequestSource
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import kotlin.jvm.internal.Ref.IntRef

/**
 * Loads count rows from positiveOffset in the background; each batch goes to the grid loader
 * through [DSGridLoaderLoadCallback].
 */
internal class DSGridLoaderLoadTask(private val viewer: DSTableViewer,
                                    private val positiveOffset: Int,
                                    private val count: Int,
                                    private val rowsLoaded: IntRef,
                                    private val gridLoader: DSGridLoader,
                                    private val offset: Int,
                                    private val source: GridRequestSource,
                                    project: Project,
                                    title: String) : Task.Backgroundable(project, title, true) {
  /**
   * The task's own indicator is handed to loadInChunks, so cancelling this task from the progress
   * UI can reach the chunk loading.
   */
  override fun run(indicator: ProgressIndicator) {
    // A single callback instance is created per run and serves every chunk of this load.
    viewer.loadInChunks(indicator, positiveOffset, count,
                        DSGridLoaderLoadCallback(rowsLoaded, gridLoader, offset, positiveOffset, viewer, source))
  }
}
