/*
 * Applies patch-engine document versions and changes to the client-side document synchronizers,
 * and checks versions before a patch runs. Each entry point first looks up the synchronizer for
 * the document id in the session's FrontendDocumentHost. It skips documents that were recently
 * closed or whose unique id definitely differs, then records the synchronizer as touched in the
 * rebase session. Rollbacks reset the version and perform operations advance it. Changes are
 * reversed for rollback, replayed against the current text for redo, and only logged for soft redo
 * and soft perform; rolled-back items are also recorded in the rebase session.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.ThreeState
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.document.toDebugString
import com.jetbrains.rd.ide.editor.reverse
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchItemHandler
import com.jetbrains.rdclient.requests.PatchItemOperationType

private val logger: Logger = logger<FrontendPatchDocumentItemHandler>()

class FrontendPatchDocumentItemHandler : FrontendRdPatchItemHandler<RdPatchDocumentVersion, RdDocumentChangeBase> {
  // Returns false only when the unique-id check does not rule the document out and the
  // synchronizer's version differs from the one the patch expects; a missing or recently closed
  // synchronizer passes validation.
  override fun validate(version: RdPatchDocumentVersion, context: FrontendRdPatchHandlerContext): Boolean {
    val synchronizer = getDocumentSynchronizer(version.id as RdDocumentId, context.session) ?: return true
    // UNSURE (flag off or no id) still goes on to the version check; only a definite mismatch
    // means the patch targets another instance of the document.
    if (isCurrentUniqueIdExpected(synchronizer, version.uniqueId) == ThreeState.NO) return true
    if (synchronizer.version != version.version) {
      logger.error("Not matched versions for ${version.id} documentId, actual: ${synchronizer.version}, expected: ${version.version}")
      return false
    }

    return true
  }

  override fun update(version: RdPatchDocumentVersion, context: FrontendRdPatchHandlerContext) {
    if (logger.isTraceEnabled) {
      logger.trace("Update document version: ${version.id} to ${version.version} with operation type ${context.operation}")
    }
    val synchronizer = getDocumentSynchronizer(version.id as RdDocumentId, context.session) ?: return
    if (isCurrentUniqueIdExpected(synchronizer, version.uniqueId) == ThreeState.NO) return
    // The document is recorded as touched even when the operation below changes no version, such
    // as Redo.
    context.rebaseSession.recordTouchedDocument(synchronizer)

    // Rollbacks restore the synchronizer to the patch's version, while performs only move the last
    // known version forward; the cast assumes rollback versions are AbstractDocumentVersion.
    when (context.operation) {
      is PatchItemOperationType.SoftRollback, is PatchItemOperationType.Rollback -> synchronizer.resetVersion(version.version as AbstractDocumentVersion)
      is PatchItemOperationType.Perform, is PatchItemOperationType.SoftPerform -> synchronizer.updateLastKnownVersion(version.version)
      else -> {}
    }
  }

  override fun apply(item: RdDocumentChangeBase, context: FrontendRdPatchHandlerContext) {
    val operation = context.operation
    if (logger.isTraceEnabled) {
      logger.trace("Apply document step: ${item.printToString()} with operation type $operation")
    }

    val synchronizer = getDocumentSynchronizer(item.documentId, context.session) ?: run {
      if (logger.isTraceEnabled) {
        logger.trace("Document synchronizer not found for ${item.documentId}: can not apply change: ${item.printToString()}")
      }
      return
    }

    if (isCurrentUniqueIdExpected(synchronizer, item.uniqueId) == ThreeState.NO) return

    context.rebaseSession.recordTouchedDocument(synchronizer)

    // Soft operations never touch the document text: soft rollback does nothing, soft redo and
    // soft perform only update the document log (flag true for redo), and soft perform also
    // advances the last known version.
    when (operation) {
      is PatchItemOperationType.SoftRollback -> return
      is PatchItemOperationType.SoftRedo -> {
        synchronizer.updateDocumentLog(item, true)
        return
      }
      is PatchItemOperationType.SoftPerform -> {
        synchronizer.updateDocumentLog(item, false)
        synchronizer.updateLastKnownVersion(item.newVersion)
        return
      }
      else -> {}
    }

    // Rollback applies the inverse of a text change or a fresh copy of a reset change with the
    // same text and versions, redo replays the change in the rebase context, and any other
    // operation applies the item as received.
    val change: RdDocumentChangeBase = when (operation) {
      PatchItemOperationType.Rollback -> when (item) {
        is RdResetDocumentChange -> RdResetDocumentChange(item.text, item.documentId, item.oldVersion, item.newVersion, item.uniqueId)
        is RdDocumentChange -> item.reverse()
        else -> error("${item::class.java} is not supported for revert operation")
      }
      PatchItemOperationType.Redo -> when (item) {
        is RdResetDocumentChange -> item
        // For redo the change is replayed in the current rebase context
        is RdDocumentChange -> context.rebaseSession
          .replay(synchronizer.document.text, item, synchronizer.version)
          .also {
            // A -1 in any of these fields means the replay could not place the change, so the redo
            // is dropped with a warning and nothing is applied.
            if (it.offset == -1 || it.moveOffset == -1 || it.oldDocumentLength == -1) {
              logger.warn("Can't redo change for ${item.documentId.toDebugString()}: ${item.printToString()}")
              return
            }
            // The replayed change must have been computed for the document's current length.
            assert(synchronizer.document.textLength == it.oldDocumentLength) {
              "Document length ${synchronizer.document.textLength} does not match with expected change length ${it.oldDocumentLength}"
            }
          }
        else -> error("${item::class.java} is not supported for redo operation")
      }
      else -> item
    }

    val isRedo = operation is PatchItemOperationType.Redo
    synchronizer.receiveDocumentChange(change, isRedo)
    // Only Perform advances the last known version here; rollback versions are reset in update().
    if (operation is PatchItemOperationType.Perform) {
      synchronizer.updateLastKnownVersion(item.newVersion)
    }

    if (operation == PatchItemOperationType.Rollback) {
      // The original item is recorded, not the reversed change that was applied.
      context.rebaseSession.record(item)
    }

    if (logger.isTraceEnabled) {
      logger.trace("Change ${change.printToString()} from operation type $operation was applied. New document length: ${synchronizer.document.textLength}")
    }
  }

  // Returns null for a recently closed document, an expected race, or when the host's synchronizer
  // is not a PatchEngineDocumentSynchronizer, so callers quietly skip the item.
  private fun getDocumentSynchronizer(id: RdDocumentId, session: ClientAppSession): PatchEngineDocumentSynchronizer? {
    val documentHost = FrontendDocumentHost.getInstance(session)
    if (documentHost.isRecentlyClosed(id)) {
      if (logger.isTraceEnabled) {
        logger.trace("Do not promote document version for a recently closed document (it is an expected race case); document: $id")
      }
      return null
    }
    return documentHost.getSynchronizer(id) as? PatchEngineDocumentSynchronizer
  }

  // Returns UNSURE when the registry flag is off or the synchronizer has no unique id, otherwise
  // YES or NO by string equality; callers skip only on NO, so an unknown id never blocks a patch.
  private fun isCurrentUniqueIdExpected(synchronizer: PatchEngineDocumentSynchronizer, expectedId: String): ThreeState {
    if (!Registry.`is`("rd.client.patch.engine.enable.unique.document.id")) {
      return ThreeState.UNSURE
    }

    val uniqueId = synchronizer.uniqueId
    if (uniqueId == null) {
      logger.warn("Document ${synchronizer.documentId} has no unique id")
      return ThreeState.UNSURE
    }
    return ThreeState.fromBoolean(uniqueId == expectedId)
  }
}
