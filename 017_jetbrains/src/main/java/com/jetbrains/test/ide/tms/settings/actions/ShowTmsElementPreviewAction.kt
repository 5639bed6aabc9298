/*
 * A toggle that shows or hides the preview side of the enclosing splitter and remembers the choice
 * in TmsViewSettingsStore. isSelected reads the stored flag. setSelected first saves the flag,
 * then walks up from the event's context component to the nearest JBSplitter and sets the
 * visibility of its second component.
 */
package com.jetbrains.test.ide.tms.settings.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.components.service
import com.intellij.ui.ComponentUtil
import com.intellij.ui.JBSplitter
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.settings.TmsViewSettingsStore

private class ShowTmsElementPreviewAction : ToggleAction(
        TmsBundle.message("action.ShowTmsElementPreviewAction.text"),
        null,
        AllIcons.Actions.PreviewDetailsVertically
) {

    /**
     * Update runs on the EDT, where isSelected reads the store.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun isSelected(e: AnActionEvent): Boolean {
        val service = service<TmsViewSettingsStore>()

        return service.state.showPreviewPanel
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val service = service<TmsViewSettingsStore>()

        service.setShowPreviewPanel(state)

        val contextComponent = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
        // When the context component has no JBSplitter above it, only the stored flag changes and
        // the visible layout stays as it is.
        val splitter = ComponentUtil.getParentOfType(JBSplitter::class.java, contextComponent)
        splitter?.let { it.secondComponent.isVisible = state }
    }

}
