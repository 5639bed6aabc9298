/*
 * Supplies breadcrumbs for thin-client editors from crumbs that the editor's text control model
 * publishes. watchForChanges subscribes once per crumb lifetime to the model's crumb session and
 * reruns the changes handler when the session or its crumb list changes. computeCrumbs returns the
 * crumbs already held locally and, if they belong to another offset, launches a request for the
 * caret offset. MyTextControlListener rebuilds the breadcrumb component whenever crumb
 * availability changes. RdCrumb adapts each crumb model to a navigatable crumb and forwards
 * navigation and context actions as remote calls.
 */
package com.jetbrains.thinclient.editors.breadcrumbs

import com.intellij.codeInsight.breadcrumbs.FileBreadcrumbsCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.breadcrumbs.Crumb
import com.intellij.xml.breadcrumbs.NavigatableCrumb
import com.intellij.xml.breadcrumbs.reinitBreadcrumbComponent
import com.jetbrains.rd.ide.editor.areCrumbsAvailable
import com.jetbrains.rd.ide.editor.getCrumbsSession
import com.jetbrains.rd.ide.model.CrumbModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.TextControlModel
import com.jetbrains.rd.platform.util.getLifetime
import com.jetbrains.rd.ui.icons.toIdeaIcon
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.document.getTextControlModel
import com.jetbrains.rdclient.editors.FrontendTextControlHostListener
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.Icon

class ThinClientBreadcrumbsCollector(private val project: Project) : FileBreadcrumbsCollector() {

    companion object {
        val logger: Logger = logger<ThinClientBreadcrumbsCollector>()
    }

    override fun watchForChanges(file: VirtualFile, editor: Editor, disposable: Disposable, changesHandler: Runnable) {
        // The crumb lifetime stored on the editor marks an existing subscription. A new one is
        // created only when none exists or the previous one has ended, so repeated calls do not
        // stack duplicate listeners.
        val currentCrumbLifetime = editor.getCrumbLifetime()
        if (currentCrumbLifetime == null || currentCrumbLifetime.isNotAlive) {
            // This lifetime is tied to the disposable, so disposing it ends every subscription
            // below.
            val newEditorLifetime = disposable.createLifetime()
            editor.setCrumbLifetime(newEditorLifetime)

            val textControlModel = editor.getTextControlModel() ?: return

            textControlModel.getCrumbsSession()?.let { crumbs ->
                crumbs.advise(newEditorLifetime) { crumbSession ->
                    if (crumbSession == null) {
                        changesHandler.run()
                        return@advise
                    }

                    // Each update of the session's crumb list reruns the handler. This
                    // subscription ends with the editor's crumb lifetime, not when the session is
                    // replaced.
                    crumbSession.crumbs.advise(newEditorLifetime) { crumbs ->
                        logger.trace("received crumbs update for ${crumbSession.offset} offset")
                        changesHandler.run()
                    }
                }
            }

        }
    }

    /**
     * The file is handled only if its first text editor has a text control model whose
     * availability flag is currently true. A missing editor, a missing model or an unset flag
     * yields false.
     */
    override fun handlesFile(virtualFile: VirtualFile): Boolean {
        val fileEditor = FileEditorManager.getInstance(project).getEditors(virtualFile)
            .firstOrNull { it is TextEditor } ?: return false

        val editor = (fileEditor as TextEditor).editor ?: return false
        val model = editor.getTextControlModel() ?: return false
        val crumbsProperty = model.areCrumbsAvailable ?: return false

        return crumbsProperty.valueOrNull == true
    }

    override fun computeCrumbs(
        virtualFile: VirtualFile, document: Document, offset: Int, forcedShown: Boolean?
    ): Iterable<Crumb> {
        val fileEditor = FileEditorManager.getInstance(project).getEditors(virtualFile)
            .firstOrNull { it is TextEditor }
                as? TextEditor ?: return emptyList()

        val editor = fileEditor.editor ?: return emptyList()

        // The session tracks a single offset, so crumbs are only served for the caret position,
        // and any other offset gets an empty list.
        if (offset != editor.caretModel.offset) {
            logger.info("trying to compute breadcrumbs not for current offset")
            return emptyList()
        }

        val textControlModel = editor.getTextControlModel()
        val crumbSession = textControlModel?.getCrumbsSession()

        // Held crumbs are returned even if they were computed for an older offset. For example, if
        // the caret moves to 25 while the session still holds offset 10, the crumbs for 10 are
        // shown and a request for 25 is launched.
        val crumbs = crumbSession?.value
        val localCrumbs = crumbs?.crumbs?.valueOrNull?.map {
            RdCrumb(it, it.icon?.toIdeaIcon(project), project)
        } ?: emptyList()

        if (crumbs?.offset != offset) {
            val lifetime = editor.getCrumbLifetime()

            if (lifetime == null) {
                logger.info("no crumbLifetime for current editor so no-one to watchForChanges, no point in requesting them from host")
                return emptyList()
            }
            // The request runs on the UI thread inside the crumb lifetime, so it is cancelled once
            // the watcher's disposable ends.
            lifetime.launchOnUi {
                requestCrumbs(editor, offset)
            }
        }

        return localCrumbs
    }

    override fun requiresProvider(): Boolean {
        return false
    }

    @Suppress("UnstableApiUsage")
    class MyTextControlListener : FrontendTextControlHostListener {
        override fun editorBound(
            lifetime: Lifetime,
            appSession: ClientAppSession,
            textControlId: TextControlId,
            editorModel: TextControlModel,
            editor: Editor
        ) {
            val project = editor.project
            if (project == null) {
                if (logger.isTraceEnabled) logger.trace("No project for $textControlId")
                return
            }

            val crumbsProperty = editorModel.areCrumbsAvailable
            if (crumbsProperty == null) {
                if (logger.isTraceEnabled) logger.trace("Crumbs property not available for $textControlId")
                return
            }

            // Any change of the availability flag, in either direction, triggers a rebuild so the
            // component matches the flag's new value.
            crumbsProperty.advise(lifetime) {
                val fileEditorManager = FileEditorManager.getInstance(project)
                val virtualFile = editor.virtualFile
                if (virtualFile == null) {
                    if (logger.isTraceEnabled) logger.trace("Virtual file not available for $textControlId")
                    return@advise
                }
                if (logger.isTraceEnabled) logger.trace(
                    "calling reinitBreadcrumbComponent for $textControlId"
                )
                // The component is placed above or below the editor according to the user's
                // breadcrumbs placement setting.
                reinitBreadcrumbComponent(
                    TextEditorProvider.getInstance().getTextEditor(editor),
                    fileEditorManager,
                    virtualFile,
                    EditorSettingsExternalizable.getInstance().isBreadcrumbsAbove
                )
            }
        }
    }

    /**
     * Adapts one remote crumb model. Its icon is converted once, when computeCrumbs builds the
     * crumb.
     */
    class RdCrumb(
        private val crumbModel: CrumbModel, private val icon: Icon?, internal val project: Project
    ) : NavigatableCrumb {
        override fun navigate(editor: Editor, withSelection: Boolean) {
            // find lifetime
            val lifetime = editor.getCrumbLifetime() ?: getLifetime(project)
            crumbModel.navigate.start(lifetime, withSelection)
        }

        override fun getHighlightRange(): TextRange? {
            val origRange = crumbModel.textRange
            // Copies the remote offsets into a platform range. A crumb without a range has nothing
            // to highlight.
            if (origRange != null) return TextRange(origRange.startOffset, origRange.endOffset)
            return null
        }

        override fun getText(): String = crumbModel.text
        override fun getTooltip(): String? = crumbModel.tooltip
        override fun getIcon(): Icon? = icon

        /**
         * Each remote action becomes a Swing action with the same name. Invoking it starts the
         * remote execute call under the project lifetime, which outlives the editor's crumb
         * lifetime.
         */
        override fun getContextActions(): MutableList<Action> = crumbModel.actions
            .map { action ->
                object : AbstractAction(action.name) {
                    override fun actionPerformed(e: ActionEvent?) {
                        action.execute.start(getLifetime(project), Unit)
                    }
                }
            }.toMutableList()
    }
}
