/*
 * Coordinates opening a file's editors from a model the backend has already computed. A caller
 * first registers the file with setSyncRequest. When openFileFromBackend later runs while that
 * file is current in the editor manager, the precomputed composite model is stored in the request
 * instead of opening the file again. In every other case the file is opened normally and the same
 * model is passed as the open hint. A single pending request is shared between the two calls.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Lets an editor composite model received from the backend be handed over to a pending synchronous open request
 * for the current file instead of opening the file once more.
 */
@Service(Service.Level.PROJECT)
class SyncFrontendEditorCompositeManager(val project: Project) {
  /**
   * Holds at most one pending request; registering a new one replaces the old one and logs an
   * error.
   */
  private var syncRequest: SyncEditorCompositeRequest? = null

  /**
   * Returns the new request, whose model field is filled later by openFileFromBackend for the
   * matching current file.
   */
  internal fun setSyncRequest(file: VirtualFile): SyncEditorCompositeRequest {
    syncRequest?.let { oldRequest ->
      LOG.error("Overriding editor request for ${oldRequest.file} with $file.")
    }

    return SyncEditorCompositeRequest(file)
        .also { syncRequest = it }
  }

  internal fun openFileFromBackend(file: VirtualFile,
                                   editorsWithProviders: List<FileEditorWithProvider>,
                                   requestFocus: Boolean,
                                   selectAsCurrent: Boolean,
                                   openMode: FileEditorManagerImpl.OpenMode?,
                                   isSingletonEditorInWindow: Boolean,
                                   isPinned: Boolean,
                                   forceFocus: Boolean,
                                   initialize: (EditorComposite) -> Unit) {
    if (LOG.isTraceEnabled) {
      LOG.trace("[file] openFileFromBackend called. file.name=${file.name}")
    }

    val fileEditorManager = FileEditorManager.getInstance(project) as FileEditorManagerImpl
    val model = fileEditorManager.createPrecomputedCompositeModelByProvidedList(editorsWithProviders)
    // The model is built from the editors the backend already chose and is wrapped with the
    // initialize callback, so one hint serves both branches below.
    val hint = SyncPreloadedEditorCompositeHint(model, initialize)

    val currentRequest = syncRequest
    // Hand-over happens only when the pending file is the manager's current file. For example,
    // with a request for A while B is current, the code falls through to openFile for the given
    // file and the request for A stays pending.
    if (currentRequest != null && fileEditorManager.currentFile == currentRequest.file) {
      if (LOG.isTraceEnabled) {
        LOG.trace("[file] openFileFromBackend: request is not null. DO NOT call openFile(...), just put `composite` into `request`.")
      }
      // A request may receive a model only once; a second delivery trips this assertion when
      // assertions are enabled.
      assert(currentRequest.model == null)
      currentRequest.model = hint
    }
    else {
      currentRequest?.let {
        if (LOG.isTraceEnabled) {
          LOG.trace("[file] openFileFromBackend: currentRequest is not null, but `request.value.first != composite.file`. Call openFile(...). currentRequest.value=${it.file}, composite.file=${file}")
        }
      } ?: run {
        if (LOG.isTraceEnabled) {
          LOG.trace("[file] openFileFromBackend: currentRequest is null. Call openFile(...)")
        }
      }

      // Here the second positional option is false, while the request-driven open in
      // SubscribeOpenRequestLambda passes true.
      fileEditorManager.openFile(
        file = file,
        window = null,
        options = FileEditorOpenOptions(
          selectAsCurrent,
          false,
          requestFocus = requestFocus,
          isPinned = isPinned,
          isSingletonEditorInWindow = isSingletonEditorInWindow,
          openMode = openMode,
          forceFocus = forceFocus,
          hint = hint,
        )
      )
    }
  }

  companion object {
    fun getInstance(project: Project): SyncFrontendEditorCompositeManager = project.service<SyncFrontendEditorCompositeManager>()
  }
}
