/*
 * Bridges rd protocol models to frontend editors. One helper turns a reactive composite model into
 * a coroutine Deferred. The other binds a file editor to its protocol id for as long as the editor
 * lifetime lives.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.rd.ide.model.DeferredCompositeModel
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal val LOG = logger<FrontendFileEditorHost>()

/**
 * Completes the returned deferred with the first composite model received while [lifetime] is alive.
 */
@RequiresBackgroundThread(generateAssertion = false)
internal fun DeferredCompositeModel.toDeferred(lifetime: Lifetime): Deferred<FileEditorCompositeModel> =
  CompletableDeferred<FileEditorCompositeModel>()
    .also { result ->
      model.adviseOnce(lifetime) {
        // adviseOnce passes only the first value, so complete runs at most once; if the lifetime
        // ends first, the deferred is never completed.
        result.complete(it)
      }
    }

/**
 * Returns the receiver unchanged; if editorLifetime is already terminated, no id is set and no
 * reset is registered.
 */
internal fun FileEditorWithProvider.withFileEditorId(fileEditorId: RdFileEditorId, editorLifetime: Lifetime) = also {
  editorLifetime.executeIfAlive {
    if (LOG.isTraceEnabled) LOG.trace("withFileEditorId: $fileEditorId for ${fileEditor}")
    FrontendFileEditorHost.setFileEditorId(fileEditor, fileEditorId)
    // The reset is registered only after a successful set, so every assigned id is cleared back to
    // null when the editor lifetime ends.
    editorLifetime.onTermination {
      if (LOG.isTraceEnabled) LOG.trace("withFileEditorId: reset for ${fileEditor}")
      FrontendFileEditorHost.setFileEditorId(fileEditor, null)
    }
  }
}
