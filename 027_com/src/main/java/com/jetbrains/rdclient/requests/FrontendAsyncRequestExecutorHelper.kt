/*
 * Helpers for the frontend request executor that compare speculated patches with backend patches,
 * run preprocessor extensions before patches are applied, and apply backend patches through the
 * handler registry. A backend patch is applied in two passes: first its changes, with version
 * checks before and after, then its features, with a final version update. Lifecycle events are
 * published on the application message bus. Test hooks kept as shared state on this object can
 * force a rebase or observe rebases.
 */
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.ide.requests.SpeculativelyEqualsResult
import com.jetbrains.rd.ide.requests.speculativelyEquals
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchPreprocessor
import com.jetbrains.rdclient.engine.handlers.withHandlerContext
import com.jetbrains.rdclient.patches.FrontendRdPatchHandlerRegistry
import org.jetbrains.annotations.TestOnly
import java.util.concurrent.CancellationException

object FrontendAsyncRequestExecutorHelper {
  /**
   * Consulted by speculativelyEquals. Returning true makes the patches count as Different and so
   * forces a rebase. The default never forces one.
   */
  @TestOnly
  var forceRebase: (FrontendAsyncRequest, RdPatch?) -> Boolean = { _, _ -> false }
    private set

  @TestOnly
  fun withForceRebase(lifetime: Lifetime, check: (FrontendAsyncRequest, RdPatch?) -> Boolean) {
    val old = forceRebase
    lifetime.bracketOrThrow({ forceRebase = check }) {
      if (forceRebase === check) forceRebase = old
      else {
        logger.error("forceRebase was changed. Incorrect scoping")
        forceRebase = { _, _ -> false }
      }
    }
  }

  @TestOnly
  var rebaseListener: FrontendAsyncRequestExecutor.RebaseListener? = null

  private val logger = thisLogger()

  /**
   * Yields Different when the forceRebase hook asks for it. Otherwise it delegates to the
   * speculated patch's own comparison, which also handles a null patch on either side.
   */
  fun speculativelyEquals(
    speculatedPatch: RdPatch?,
    backendPatch: RdPatch?,
    request: FrontendAsyncRequestWithImmediateResult,
    allowEquivalentChanges: Boolean
  ): SpeculativelyEqualsResult = if (forceRebase(request, backendPatch)) SpeculativelyEqualsResult.Different
  else speculatedPatch.speculativelyEquals(backendPatch, allowEquivalentChanges)

  /**
   * An empty list returns before any extension is looked up. Each extension gets the whole list.
   */
  suspend fun preparePatchesBeforeApplying(patches: List<RdPatch>, session: ClientAppSession) {
    if (patches.isEmpty()) return
    val extensions = mutableListOf<FrontendRdPatchPreprocessor>()
    // Copying the extensions first lets prepare be called outside the forEachExtensionSafe
    // callback.
    FrontendRdPatchPreprocessor.EP_NAME.forEachExtensionSafe(extensions::add)
    for (extension in extensions) {
      try {
        extension.prepare(session, patches)
      }
      catch (ce: CancellationException) {
        throw ce
      }
      catch (t: Throwable) {
        logger.warn("Failed to prepare frontend RD patches with $extension", t)
      }
    }
  }

  fun applyBackendChangesOnly(
    patch: RdPatch,
    virtually: Boolean,
    rebaseSession: FrontendRebaseSession,
    request: FrontendAsyncRequest?,
    session: ClientAppSession
  ) {
    val handlers = FrontendRdPatchHandlerRegistry.getInstance()
    // virtually selects SoftPerform instead of Perform for every handler in this pass.
    val operationType = if (virtually) PatchItemOperationType.SoftPerform else PatchItemOperationType.Perform
    val ctx = FrontendRdPatchHandlerContext(session, patch, request, operationType, rebaseSession)
    // The expected versions are checked before any change is applied. The updated versions are
    // checked after the handlers have run, so the rebase session's version view follows the patch.
    rebaseSession.validateAndUpdateVersions(patch.expectedItemVersions, ctx)
    withHandlerContext(ctx) {
      handlers.apply(patch.changes, ctx)
    }
    handlers.update(patch.updatedItemVersions, ctx)
    rebaseSession.validateAndUpdateVersions(patch.updatedItemVersions, ctx)
  }

  /**
   * Features are always applied with Perform. Only the handler registry receives the updated
   * versions here; the rebase session is not revalidated.
   */
  fun applyBackendFeaturesOnlyAndUpdate(
    patch: RdPatch,
    rebaseSession: FrontendRebaseSession,
    request: FrontendAsyncRequest?,
    session: ClientAppSession
  ) {
    val handlers = FrontendRdPatchHandlerRegistry.getInstance()
    val ctx = FrontendRdPatchHandlerContext(session, patch, request, PatchItemOperationType.Perform, rebaseSession)
    withHandlerContext(ctx) {
      handlers.apply(patch.features, ctx)
    }
    handlers.update(patch.updatedItemVersions, ctx)
  }

  fun applyBackendPatch(
    patch: RdPatch, rebaseSession: FrontendRebaseSession,
    request: FrontendAsyncRequest?,
    session: ClientAppSession
  ) {
    // Changes must be applied before features. Each pass builds its own handler context.
    applyBackendChangesOnly(patch, false, rebaseSession, request, session)
    applyBackendFeaturesOnlyAndUpdate(patch, rebaseSession, request, session)
  }

  /**
   * syncPublisher delivers the event to the listeners before returning. The same holds for each
   * fire method below.
   */
  fun fireRequestSubmitted(session: ClientAppSession, request: FrontendAsyncRequest) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).requestSubmitted(session, request)
  }

  fun fireRequestsSent(session: ClientAppSession, request: List<FrontendAsyncRequest>) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).requestsSent(session, request)
  }

  fun fireRequestCompleted(session: ClientAppSession, request: FrontendAsyncRequest, response: RdResponse) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).requestCompleted(session, request, response)
  }

  fun fireResponsesExecuted(session: ClientAppSession, responses: List<RdResponse>) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).responsesExecuted(session, responses)
  }

  fun fireProblemOccurred(session: ClientAppSession, throwable: Throwable) {
    application.messageBus.syncPublisher(FrontendAsyncRequestListener.TOPIC).problemOccurred(session, throwable)
  }
}
