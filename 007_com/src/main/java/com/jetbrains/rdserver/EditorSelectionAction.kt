/*
 * Publishes the structure of the selected editor: no editor sends an empty model, otherwise view
 * data is built once and each refresh signal prepares and sends a model, with collectLatest
 * cancelling any unfinished refresh.
 */
package com.jetbrains.rdserver

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.collectLatest

/**
 * Per-selection work. A [CancellationException] is rethrown; any other failure is logged.
 */
private class EditorSelectionAction(private val host: BackendFileStructureHost) {
  suspend fun invoke(editor: SelectedEditor?) {
    try {
      if (editor == null) {
        host.sendStructureModelToFrontend(host.emptyStructureModel())
        return
      }
      val data = host.buildStructureViewData(editor)
      host.refreshFlow.collectLatest(StructureRefreshAction(host, data)::invoke)
    }
    catch (e: CancellationException) {
      // Rethrown so coroutine cancellation still propagates; the Throwable catch below would
      // otherwise log and swallow it.
      throw e
    }
    catch (e: Throwable) {
      BackendFileStructureHost.LOG.error(e)
    }
  }
}
