/*
 * Resolves a tool-window component id to a component inside a client session's project.
 * tryGetComponent returns null for other id types, for an unknown project session, for any window
 * but Project in fallback mode, and for Services when the split service view check passes.
 * Otherwise it asks the project's ToolWindowManager for the window and returns the selected
 * content's component or the whole window's component. The split check reads two registry keys and
 * compares them with the build's product code.
 */
package com.jetbrains.rdserver.ui.idProviders

import com.intellij.openapi.application.impl.ApplicationInfoImpl
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.jetbrains.ide.model.uiautomation.ComponentId
import com.jetbrains.rd.ide.model.ToolWindowComponentId
import com.jetbrains.rd.platform.client.getProjectSession
import com.jetbrains.rd.ui.ComponentIdProvider
import com.jetbrains.rdserver.toolWindow.BackendToolWindowModeProvider
import java.awt.Component

class ToolWindowComponentIdProvider : ComponentIdProvider<ToolWindowComponentId> {
  override fun tryGetComponent(componentId: ComponentId, session: ClientAppSession, parentComponent: Component?): Component? {
    if (componentId !is ToolWindowComponentId) return null

    val projectSession = session.getProjectSession(componentId.projectId)
                         ?: return null

    // In fallback mode only the Project tool window is resolved
    val toolWindowMode = BackendToolWindowModeProvider.getBackendToolWindowMode(componentId.id, projectSession)
    if (toolWindowMode == ToolWindowExtractorMode.FALLBACK) {
      when (componentId.id) {
        "Project" -> {
        }
        else -> return null
      }
    }

    if (componentId.id == "Services" && isSplitServiceViewEnabledOnBackend()) {
      return null
    }

    val project = projectSession.project
    val toolWindowManager = ToolWindowManager.getInstance(project)
    val toolWindow = toolWindowManager.getToolWindow(componentId.id)
                     ?: return null

    // If there are multiple contents, consider the selected one
    val selectedContent = toolWindow.contentManager.selectedContent
    // Selected content may still have no component, so both nulls fall through to the window
    // component.
    if (selectedContent != null) {
      val selectedContentComponent = selectedContent.component
      if (selectedContentComponent != null) {
        return selectedContentComponent
      }
    }

    // Fallback to the toolWindow component
    return toolWindow.component
  }

  private fun isSplitServiceViewEnabledOnBackend(): Boolean {
    // The key counts as true when it is not set.
    if (!Registry.`is`("services.view.split.enabled", true)) return false

    // A comma-separated list of product codes, where "*" means every product. For " A, B ",
    // trimming each entry lets product code B match.
    val products = Registry.stringValue("services.view.split.products", "*").trim()
    if (products == "*") return true

    val productCode = ApplicationInfoImpl.getShadowInstanceImpl().build.productCode
    return products.splitToSequence(",").any { it.trim() == productCode }
  }
}
