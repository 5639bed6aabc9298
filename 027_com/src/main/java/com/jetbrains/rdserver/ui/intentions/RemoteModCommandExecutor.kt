/*
 * Filters modification commands before the standard executor runs them, when the requesting client
 * is a guest session. Both entry points work the same way: they resolve the client, test the
 * command tree against a per-mode whitelist, and on failure pass the shared error command to the
 * superclass instead of the original. Composite commands are checked recursively, so one
 * disallowed child replaces the whole composite. Clients that are not guests get their command
 * unchanged.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeWithMe.ClientId
import com.intellij.lang.impl.modcommand.ModCommandExecutorImpl
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModCopyToClipboard
import com.intellij.modcommand.ModCreateFile
import com.intellij.modcommand.ModDeleteFile
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModEditOptions
import com.intellij.modcommand.ModHighlight
import com.intellij.modcommand.ModLaunchEditorAction
import com.intellij.modcommand.ModMoveFile
import com.intellij.modcommand.ModNavigate
import com.intellij.modcommand.ModNothing
import com.intellij.modcommand.ModOpenUrl
import com.intellij.modcommand.ModRegisterTabOut
import com.intellij.modcommand.ModShowConflicts
import com.intellij.modcommand.ModStartRename
import com.intellij.modcommand.ModStartTemplate
import com.intellij.modcommand.ModUpdateFileText
import com.intellij.modcommand.ModUpdateReferences
import com.intellij.modcommand.ModUpdateSystemOptions
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdserver.SplitBackendBundle

class RemoteModCommandExecutor : ModCommandExecutorImpl() {
    /**
     * Built once per executor and reused for every rejected command, in both interactive and batch
     * mode.
     */
    private val commandIsNotAvailable: ModCommand =
        ModCommand.error(SplitBackendBundle.message("intentions.not.implemented"))
    /**
     * Being a getter, it reads the registry key on every check, so a changed value applies to the
     * next command.
     */
    private val canShowDialog: Boolean get() = Registry.`is`("codeWithMe.modal.dialogs.show.all")

    override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
        val commandToExecute = if (isGuest(editor) && !command.isAvailableForInteractive()) commandIsNotAvailable else command
        super.executeInteractively(context, commandToExecute, editor)
    }

    /**
     * This when has no else branch, so a new ModCommand subtype must be classified here and in the
     * batch check before the code compiles. An empty composite passes, because all() on no
     * elements is true.
     */
    private fun ModCommand.isAvailableForInteractive(): Boolean = when (this) {
        is ModCompositeCommand -> this.commands().all { it.isAvailableForInteractive() }
        is ModUpdateSystemOptions -> false
        is ModShowConflicts -> canShowDialog
        is ModEditOptions -> canShowDialog
        is ModChooseAction,
        is ModCopyToClipboard,
        is ModOpenUrl,
        is ModCreateFile,
        is ModDeleteFile,
        is ModMoveFile,
        is ModDisplayMessage,
        is ModHighlight,
        is ModNavigate,
        is ModRegisterTabOut,
        is ModNothing,
        is ModStartRename,
        is ModStartTemplate,
        is ModUpdateFileText,
        is ModLaunchEditorAction,
        is ModUpdateReferences -> true
    }

    override fun executeInBatch(context: ActionContext, command: ModCommand) : ModCommandExecutor.BatchExecutionResult {
        // No editor is passed, so the guest test uses the current ClientId.
        val commandToExecute = if (isGuest() && !command.isAvailableForBatch()) commandIsNotAvailable else command
        return super.executeInBatch(context, commandToExecute)
    }

    /**
     * Unlike the interactive check, conflicts and option edits pass here whatever the registry
     * flag says, while system option updates are still rejected.
     */
    private fun ModCommand.isAvailableForBatch(): Boolean = when (this) {
        is ModCompositeCommand -> this.commands().all { it.isAvailableForBatch() }
        is ModUpdateSystemOptions -> false
        is ModShowConflicts,
        is ModChooseAction,
        is ModCopyToClipboard,
        is ModOpenUrl,
        is ModCreateFile,
        is ModDeleteFile,
        is ModMoveFile,
        is ModDisplayMessage,
        is ModHighlight,
        is ModNavigate,
        is ModRegisterTabOut,
        is ModNothing,
        is ModStartRename,
        is ModStartTemplate,
        is ModUpdateFileText,
        is ModEditOptions,
        is ModLaunchEditorAction,
        is ModUpdateReferences -> true
    }

    private fun isGuest(editor: Editor? = null): Boolean {
        // The editor's owning client takes precedence; without an editor, or if no client is found
        // for it, ClientId.current is used.
        val clientId: ClientId = editor?.let { ClientEditorManager.getClientId(it) }
                                 ?: ClientId.current
        // A client with no app session counts as not a guest, so its commands are never filtered.
        return ClientSessionsManager.getAppSession(clientId)?.isGuest ?: false
    }
}
