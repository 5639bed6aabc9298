/*
 * Runs an IDE editor action on the backend at a client's request. The action and the remote editor
 * are both looked up by the ids in the request, and a data context is built on the EDT. When the
 * request's speculative patch supplies both a start and a finish command event, the action runs
 * inside that foreign command. The action is then offered to each registered Handler in turn until
 * one reports it handled.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.ForeignCommandProcessor
import com.intellij.openapi.command.impl.cmd.CmdEvent
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.RdCallEditorActionRequest
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rd.ide.requests.patchEngineNoAction
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.requests.BackendRdRequestProcessor
import com.jetbrains.rdserver.requests.RequestExecutionContext
import com.jetbrains.rdserver.requests.patchEngineNoEditor
import com.jetbrains.rdserver.undo.BackendCmdModelSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackendCallEditorActionRequestProcessor : BackendRdRequestProcessor<RdCallEditorActionRequest> {
    /**
     * Extension point for custom execution; performAction returns true when it has handled the
     * action, which stops later handlers from being tried.
     */
    interface Handler {
        companion object {
            val EP = ExtensionPointName<Handler>("com.intellij.rdserver.backendEditorActionExecutorDelegateHandler")
        }

        suspend fun performAction(
            context: RequestExecutionContext,
            editorImpl: EditorImpl,
            action: AnAction,
            actionId: String,
            actionEvent: AnActionEvent
        ): Boolean
    }

    /**
     * Runs the action through ActionUtil and always reports it handled, so handlers after it in
     * extension order are never reached.
     */
    class DefaultActionRequestHandler : Handler {
        override suspend fun performAction(
            context: RequestExecutionContext,
            editorImpl: EditorImpl,
            action: AnAction,
            actionId: String,
            actionEvent: AnActionEvent
        ): Boolean {
            ActionUtil.performAction(action, actionEvent)
            return true
        }
    }

    /**
     * Resolves command start and finish events from a patch within a client session.
     */
    private val modelSupport = BackendCmdModelSupport()

    override suspend fun execute(
        context: RequestExecutionContext,
        changeScope: ChangeScope,
        request: RdCallEditorActionRequest
    ) {
        val session: ClientAppSession = context.appSession
        val actionId = request.actionId

        if (logger.isTraceEnabled) {
            logger.trace("Received execute request for editor action $actionId")
        }

        // An unknown action id goes to patchEngineNoAction instead of continuing with a null
        // action.
        val action = ActionManager.getInstance().getAction(actionId)
            ?: patchEngineNoAction(actionId)

        val backendEditorHost = BackendEditorHost.getInstance(session)
        val editorId = request.editorId
        // Only editors this session owns are found; any other id goes to patchEngineNoEditor.
        val editor = backendEditorHost.tryGetOwnRemoteEditor(editorId)
            ?: patchEngineNoEditor(session, editorId)

        // If building the context from the request's timestamp throws, the error is logged and the
        // editor's own data context is used instead.
        val dataContext = withContext(Dispatchers.EDT) {
            runCatching { createDataContext(session, actionId, request.timestampSetModel) }
                .getOrLogException(logger) ?: EditorUtil.getEditorDataContext(editor)
        }
        val actionEvent = AnActionEvent.createFromAnAction(action, null, ActionPlaces.KEYBOARD_SHORTCUT, dataContext)
        // Null when there is no speculative patch or either event is missing; the action then runs
        // outside any foreign command.
        val cmdStartFinish: Pair<CmdEvent, CmdEvent>? = getCmdStartFinish(session, request.speculativePatch)

        val foreignCommandProcessor = ForeignCommandProcessor.getInstance()
        if (cmdStartFinish != null) {
            foreignCommandProcessor.startCommand(cmdStartFinish.first)
        }

        try {
            // The first handler reporting the action as handled ends the chain; failing handlers are logged and skipped.
            for (handler in Handler.EP.extensions) {
                // A failed cast throws inside the try below, so it is logged like a handler
                // failure and the next handler is tried.
                val editorImpl = editor as EditorImpl
                try {
                    val handled = handler.performAction(context, editorImpl, action, actionId, actionEvent)
                    if (handled) {
                        break
                    }
                } catch (t: Throwable) {
                    logger.error("Exception occurred while calling $handler", t)
                }
            }
        }
        finally {
            if (cmdStartFinish != null) {
                foreignCommandProcessor.finishCommand(cmdStartFinish.second)
            }
        }
    }

    /**
     * Both events are resolved in the same session scope and returned only as a complete pair.
     */
    private fun getCmdStartFinish(session: ClientAppSession, patch: RdPatch?): Pair<CmdEvent, CmdEvent>? {
        return patch?.let { patch ->
            modelSupport.withClientAppSession(session) {
                val cmdStartEvent = getCmdStartEvent(patch)
                val cmdFinishEvent = getCmdFinishEvent(patch)
                if (cmdStartEvent != null && cmdFinishEvent != null) {
                    Pair(cmdStartEvent, cmdFinishEvent)
                } else null
            }
        }
    }

    override fun getDescription() = "call editor action"
}
