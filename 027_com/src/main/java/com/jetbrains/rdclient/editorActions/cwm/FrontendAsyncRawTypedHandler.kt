/*
 * Sends typed characters in a client editor to a backend-involved pipeline when the patch engine
 * is enabled and the editor has no local editor support. beforeExecute and execute apply the same
 * gate. executeBackendTypedAction then adds further checks before it asks the session's
 * TypeKeyRequestFactory for a request. It makes that request inside tracing spans and hands it to
 * FrontendAsyncRequestExecutor. LocalTypeKeyRequestFactory runs the local handler speculatively
 * and records the resulting document changes as an RdPatch, while RemoteTypeKeyRequestFactory only
 * wraps the character and editor id.
 */
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.ActionPlan
import com.intellij.openapi.editor.actionSystem.TypedActionHandler
import com.intellij.openapi.editor.rd.LocalEditorSupportUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.remoteDev.tracing.getCurrentTime
import com.intellij.remoteDev.tracing.withSpan
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdTelemetryDataHolder
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.tracing.getRemoteContext
import com.jetbrains.rd.tracing.getTelemetryMap
import com.jetbrains.rd.tracing.getTracer
import com.jetbrains.rd.tracing.toModel
import com.jetbrains.rdclient.actions.ActionCallPolicy
import com.jetbrains.rdclient.actions.base.withActionContinuation
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.createResetUndoHistoryToken
import com.jetbrains.rdclient.requests.FrontendSpeculativeRequestRecordingListener
import com.jetbrains.rdclient.typeHandler.RdRawTypedHandlerExtension
import io.opentelemetry.api.trace.SpanKind
import io.opentelemetry.context.Context
import java.util.concurrent.TimeUnit

class FrontendAsyncRawTypedHandler : RdRawTypedHandlerExtension {
  companion object {
    internal val LOG = logger<FrontendAsyncRawTypedHandler>()
    /**
     * Action id passed to ActionCallPolicy both in beforeExecute and in executeBackendTypedAction,
     * so both ask about the same action.
     */
    const val typedActionId = "type%"

    /**
     * A template counts as active only while its state exists and is not finished, so keys typed
     * inside a live template stay off this pipeline.
     */
    private fun isTemplateActive(editor: Editor): Boolean {
      val templateState = TemplateManagerImpl.getTemplateState(editor)
      return templateState != null && !templateState.isFinished
    }
  }

  /**
   * Gives true only when all three hold: the patch engine is enabled, the editor lacks local
   * editor support, and the call strategy involves the backend.
   */
  override fun beforeExecute(editor: Editor,
                    c: Char,
                    context: DataContext,
                    plan: ActionPlan): Boolean {
    return if (!isPatchEngineEnabled() || LocalEditorSupportUtil.isLocalEditorSupport(editor)) false
    else ActionCallPolicy.instance.getActionCallStrategy(context, typedActionId).isBackendInvolved
  }

  override suspend fun execute(editor: Editor,
                               charTyped: Char,
                               dataContext: DataContext,
                               localHandler: TypedActionHandler): Boolean {
    return if (!isPatchEngineEnabled() || LocalEditorSupportUtil.isLocalEditorSupport(editor)) {
      false
    }
    else executeBackendTypedAction(editor, charTyped, dataContext, localHandler)
  }

  private suspend fun executeBackendTypedAction(editor: Editor,
                                                charTyped: Char,
                                                dataContext: DataContext,
                                                localHandler: TypedActionHandler): Boolean {
    LOG.trace("Execute backend typed action :: charTyped=`$charTyped`")
    // The backend-involvement check from beforeExecute is repeated here, because execute can reach
    // this point with only the engine and editor checks applied.
    if (!ActionCallPolicy.instance.getActionCallStrategy(dataContext, typedActionId).isBackendInvolved) return false
    val session = getFrontendAppSession(dataContext) ?: return false
    val editorId = editor.getTextControlId() ?: return false
    // A patch that is already open would make the speculative recording nest inside it, so the
    // keystroke is declined.
    if (session.getEngine().hasActivePatch) return false
    if (isTemplateActive(editor)) return false
    // Every registered policy must accept the key, and a single refusal returns false.
    for (policy in FrontendAsyncRawTypedHandlerPolicy.EP.extensionList)
      if (!policy.isAvailable(editor, charTyped, dataContext)) return false

    // The lambda's value becomes the method's result, so a null request still yields true even
    // though nothing is sent.
    return withActionContinuation {
      val typeKeyRequestFactory = session.service<TypeKeyRequestFactory>()
      val span = getTracer().spanBuilder("client: whole typed action pipeline execution").setSpanKind(SpanKind.CLIENT).startSpan()
      LOG.trace { "client: whole typed action pipeline execution" }

      val context = Context.current().with(span)
      val telemetry = context.getTelemetryMap().toModel()

      val request = withSpan("client: speculative typing execution", SpanKind.CLIENT, Context.current().with(span)) {
        typeKeyRequestFactory.createRequest(editor, editorId, charTyped, localHandler, dataContext)
      } ?: return@withActionContinuation true

      val remoteContext = object : RdTelemetryDataHolder(telemetry) {}.getRemoteContext()
      withSpan("client: backend type action execution", SpanKind.CLIENT, remoteContext) {
        FrontendAsyncRequestExecutor.getInstance(session).executeRequest(request)
      }

      // The span is ended with an explicit nanosecond timestamp, the same value stored in its
      // "finish time" attribute.
      val finishTime = getCurrentTime()
      span?.let {
        it.setAttribute("finish time", finishTime)
        it.end(finishTime, TimeUnit.NANOSECONDS)
        LOG.trace { "client: whole typed action pipeline execution finished" }
      }

      true
    }
  }

  interface TypeKeyRequestFactory {
    suspend fun createRequest(editor: Editor, editorId: TextControlId, charTyped: Char, nextHandler: TypedActionHandler,
                              dataContext: DataContext): FrontendAsyncRequest?
  }

  /**
   * Produces null when a patch is already open, or when typing changed nothing and the document
   * cannot be made writable; otherwise it wraps the recorded patch in a FrontendTypeKeyRequest.
   */
  open class LocalTypeKeyRequestFactory(val session: ClientAppSession) : TypeKeyRequestFactory {
    override suspend fun createRequest(editor: Editor,
                                       editorId: TextControlId,
                                       charTyped: Char,
                                       nextHandler: TypedActionHandler,
                                       dataContext: DataContext): FrontendAsyncRequest? {
      val engine = session.getEngine()
      if (engine.hasActivePatch)
        return null

      // The token is created before the local handler edits the document, so it reflects the state
      // from before the keystroke.
      val resetUndoHistoryToken = editor.createResetUndoHistoryToken()

      val patch = typeFrontend(engine, charTyped, nextHandler, editor, dataContext)
      // An empty patch means the handler recorded no change. For example, in a read-only file the
      // writing-status request fails, and no request is made.
      if (patch == FrontendAsyncRequest.emptyPatch) {
        val hasWriteAccess = FileDocumentManager.getInstance().requestWritingStatus(editor.document, editor.project).hasWriteAccess()
        if (!hasWriteAccess)
          return null
      }

      return FrontendTypeKeyRequest(patch, charTyped, editorId, session, resetUndoHistoryToken)
    }

    /**
     * Opens an accumulating session and runs the next handler under a write-intent read action
     * with the speculative recording listener. It then builds the patch from the recorded changes
     * and clears the session. runAndLogException logs any exception from the handler, so a patch
     * is still built from whatever was recorded before the failure.
     */
    protected fun typeFrontend(
      engine: PatchEngine,
      charTyped: Char,
      nextHandler: TypedActionHandler,
      editor: Editor,
      dataContext: DataContext,
    ): RdPatch {
      val description = "Type key '$charTyped'"
      engine.softAssertThereIsNoActivePatch("recordChanges must no be called under another patch, because it leads to recording and " +
                                            " sending the same patch multiple times")
      // Captured before opening the session, so that the cleanup in finally runs only if this call
      // left sessions open, and not if they were open beforehand.
      val alreadyOpened = engine.hasActivePatch
      try {
        return engine.openAccumulatingSession(false, description).use {
          fileLogger().runAndLogException {
            it.session.changeScope
            WriteIntentReadAction.run {
              FrontendSpeculativeRequestRecordingListener.withListener(session) {
                nextHandler.execute(editor, charTyped, dataContext)
              }
            }
          }
          it.session.buildPatchAndClear()
        }
      }
      finally {
        if (!alreadyOpened && engine.hasActivePatch) {
          Logger.getInstance(PatchEngine::class.java).error("There are unclosed accumulating sessions after recordChanges. Close them forcibly")
          // Closes sessions one at a time until none remain active, forcing closure of any the
          // handler left open.
          while (engine.hasActivePatch) {
            engine.closeCurrentSession("Wrong dispose ordering: $description")
          }
        }
      }
    }
  }

  /**
   * Ignores the editor, handler and data context and always returns a PhantomTypeKeyRequest, so it
   * records no local change and never returns null.
   */
  class RemoteTypeKeyRequestFactory(val session: ClientAppSession) : TypeKeyRequestFactory {
    override suspend fun createRequest(editor: Editor,
                                       editorId: TextControlId,
                                       charTyped: Char,
                                       nextHandler: TypedActionHandler,
                                       dataContext: DataContext): FrontendAsyncRequest? {
      return PhantomTypeKeyRequest(charTyped, editorId)
    }
  }
}
