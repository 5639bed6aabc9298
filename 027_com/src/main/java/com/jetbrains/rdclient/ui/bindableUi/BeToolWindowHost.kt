/*
 * Mirrors tool windows described by a remote UI-automation model into the IDE. When the model
 * extension is created outside unit-test mode, Listener watches the model's active tool windows.
 * Once each window's project is initialized, it reuses or registers an IDE tool window through the
 * session's host service and adds one content tab per model tab. The window lifetime removes
 * contents and listeners when it ends, and a tab closed in the IDE is removed from the model's tab
 * list, so both sides stay in step.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.icons.AllIcons
import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.jetbrains.ide.model.uiautomation.BeTab
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.toolWindows.toIdeaAnchor
import com.jetbrains.rd.platform.toProjectOrThrow
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.RootExtListener
import com.jetbrains.rd.ui.bindable.views.utils.getLabelText
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * The host instance is passed as the parent disposable of every tool window it registers.
 */
class BeToolWindowHost(val session: ClientAppSession) : LifetimedService() {
  companion object {
    /**
     * The session must be a ClientSession or the cast throws. A missing service raises
     * IllegalStateException instead of returning null.
     */
    fun getInstance(session: ClientAppSession): BeToolWindowHost = (session as ClientSession).getService(BeToolWindowHost::class.java)
                                                                   ?: throw IllegalStateException("Can't find service for $session")

    /**
     * Tags each created Content with its model tab, so a tab closed in the IDE can be mapped back
     * to the model entry to remove.
     */
    internal val BE_TAB_KEY = Key<BeTab>("BeTab")
  }

  class Listener : RootExtListener<UIAutomationInteractionModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, model: UIAutomationInteractionModel) {
      // No tool window UI is created in unit-test mode.
      if (ApplicationManager.getApplication().isUnitTestMode) {
        return
      }
      showToolWindow(lifetime, session, model)
    }

    private fun showToolWindow(lifetime: Lifetime, session: ClientAppSession, model: UIAutomationInteractionModel) {
      val host = getInstance(session)

      // The callback runs for each active tool window, and lt belongs to that entry.
      model.activeToolWindows.view(lifetime) { lt, _, beToolWindow ->
        val projectId = beToolWindow.projectId ?: return@view
        // A window with no project id, or whose id yields null here, is skipped silently.
        val project = projectId.toProjectOrThrow() ?: return@view

        StartupManager.getInstance(project).runWhenProjectIsInitialized {
          // Windows are keyed by their title text, so two model windows with the same title share
          // one IDE window.
          val toolWindow = host.getOrRegisterToolWindow(project, beToolWindow)
          val contentManager = toolWindow.contentManager
          // Each model tab becomes one IDE content, whose component lives for the tab's own
          // lifetime tabLt.
          beToolWindow.content.tabs.view(lt) { tabLt, _, beTab ->
            val result = BeTabComponent(beTab, tabLt)
            // The last argument makes the content non-lockable.
            val content = contentManager.factory.createContent(result, beTab.tabName.getLabelText(), false)
            content.putUserData(BE_TAB_KEY, beTab)

            contentManager.addContent(content)
            // Every new tab is selected, so after several are added the last one is shown.
            contentManager.setSelectedContent(content)
            // Only ActiveAndFocused requests focus through activate's second argument. Hidden does
            // nothing, so nothing here hides the window. A null state makes the !! throw.
            beToolWindow.state.advise(lt) {
              when (it!!) {
                BeToolWindowState.ActiveAndFocused -> toolWindow.activate({ }, true)
                BeToolWindowState.Active -> toolWindow.activate({ }, false)
                BeToolWindowState.Hidden -> Unit
              }
            }

            // The content is removed and disposed (second argument true) when the window's
            // lifetime ends. The call registers nothing if lt has already ended.
            lt.onTerminationIfAlive { contentManager.removeContent(content, true) }
          }

          // Propagates IDE-side tab closing back to the model. Contents without BE_TAB_KEY are
          // ignored.
          val listener = object : ContentManagerListener {
            override fun contentRemoved(event: ContentManagerEvent) {
              val userData = event.content.getUserData(BE_TAB_KEY)
              if (userData!=null) {
                beToolWindow.content.tabs.remove(userData)
              }
            }
          }
          contentManager.addContentManagerListener(listener)
          // Detaches the listener when the window lifetime ends, so later removals no longer touch
          // this model.
          lt.onTerminationIfAlive { contentManager.removeContentManagerListener(listener) }
        }
      }
    }
  }

  /**
   * Returns the already registered window for this title if there is one. Otherwise it registers a
   * new one.
   */
  private fun getOrRegisterToolWindow(project: Project, toolWindow: BeToolWindow): ToolWindow {
    val toolWindowManager = ToolWindowManager.getInstance(project)
    val toolWindowId = toolWindow.title.getLabelText()
    val existingWindow = toolWindowManager.getToolWindow(toolWindowId)
    if (existingWindow != null) {
      return existingWindow
    }

    // Contents can be closed only when the window is not single-instance. The window works in dumb
    // mode, and sideTool selects the secondary slot.
    val window = toolWindowManager.registerToolWindow(toolWindowId,
                                                      !toolWindow.isSingleInstance,
                                                      toIdeaAnchor(toolWindow.position),
                                                      this,
                                                      true,
                                                      toolWindow.sideTool)
    window.title = toolWindow.title.getLabelText()
    // Falls back to the inspection icon when the title's icon is absent or not an IconModel.
    window.icon = (toolWindow.title.icon.value as? IconModel)?.fromModel() ?: AllIcons.Toolwindows.ToolWindowInspection
    ContentManagerWatcher(window, window.contentManager)
    return window
  }
}
