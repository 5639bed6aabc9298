package com.jetbrains.liveEdit

import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.util.Key
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.concurrency.asCompletableFuture
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.dom.GetDocument
import org.jetbrains.wip.protocol.dom.GetDocumentResult
import org.jetbrains.wip.protocol.dom.QuerySelector

class WipDocumentModelManager(private val vm: WipVm) {
  internal val nodeIdToRangeMarker: Int2ObjectOpenHashMap<RangeMarker> = Int2ObjectOpenHashMap()

  private val document = AtomicReference<CompletableFuture<GetDocumentResult>?>()

  /**
   * Returns -1 while the document request is pending or when the root node has no document URL.
   */
  val documentId: Int
    get() = document.get()?.getNow(null)?.root()?.takeIf { !it.documentURL.isNullOrEmpty() }?.nodeId() ?: -1

  fun setDocumentId(documentId: Int) {
    // todo What about nodeIdToRangeMarker, markers is not valid more?
    document.set(null)
  }

  /**
   * When isAfterUpdate is true, the cached future is dropped so that a fresh GetDocument request
   * is sent.
   */
  fun loadDocument(isAfterUpdate: Boolean): CompletableFuture<GetDocumentResult> {
    if (isAfterUpdate) {
      document.set(null)
      return loadDocument(false)
    }

    // Compare-and-set loop. Only the caller that installs newFuture sends the request, and
    // concurrent callers share that one future. A failed future stays cached until it is reset.
    while (true) {
      val oldFuture = document.get()
      if (oldFuture != null) {
        return oldFuture
      }

      val newFuture = CompletableFuture<GetDocumentResult>()
      if (!document.compareAndSet(null, newFuture)) {
        continue
      }

      vm.commandProcessor.send(GetDocument(-1)).apply {
        onSuccess { newFuture.complete(it) }
        onError { newFuture.completeExceptionally(it) }
      }
      return newFuture
    }
  }

  fun findNodeId(selector: CharSequence): CompletableFuture<Int> {
    return loadDocument(false)
      .thenApply { documentId }
      .thenCompose {
        if (it != -1) {
          vm.commandProcessor.send(QuerySelector(it, selector)).asCompletableFuture()
        }
        else {
          CompletableFuture.failedFuture(Throwable("No document loaded"))
        }
      }
      .thenApply { if (it.nodeId() > 0) it.nodeId() else throw Throwable("No matched element for $selector") }
  }

  companion object {
    fun getForVm(vm: WipVm): WipDocumentModelManager {
      // Keeps one manager per VM. A new instance may be built and then discarded if one is already
      // stored.
      return vm.putUserDataIfAbsent(KEY, WipDocumentModelManager(vm))
    }

    private val KEY = Key.create<WipDocumentModelManager>("js.vm.document.model")
  }
}
