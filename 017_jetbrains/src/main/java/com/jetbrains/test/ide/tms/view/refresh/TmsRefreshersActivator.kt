/*
 * On project startup, outside unit-test mode, requests both refresher services so their
 * constructors register idle listeners; the returned instances are not kept.
 */
package com.jetbrains.test.ide.tms.view.refresh

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity

class TmsRefreshersActivator : StartupActivity {

  override fun runActivity(project: Project) {
    if (ApplicationManager.getApplication().isUnitTestMode) return
    project.getService(LocalTmsDataRefresher::class.java)
    project.getService(ReferencedFromCodeFilterRefresher::class.java)
  }
}
