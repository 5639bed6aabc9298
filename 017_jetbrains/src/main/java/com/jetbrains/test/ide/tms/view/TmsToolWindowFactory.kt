package com.jetbrains.test.ide.tms.view

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ex.ToolWindowEx

/**
 * Fills the TMS tool window: its tabs come from a [TmsViewInitializer] that lives as long as the project. Once the
 * tabs are there, the project is ready for data load: the auto-loader loads the connections it postponed until then.
 */
class TmsToolWindowFactory : ToolWindowFactory, DumbAware {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    val initializer = TmsViewInitializer(project)
    Disposer.register(project, initializer)
    initializer.initToolWindow(toolWindow as ToolWindowEx)
    project.getService(TmsDataAutoLoader::class.java).loadPostponed()
  }
}
