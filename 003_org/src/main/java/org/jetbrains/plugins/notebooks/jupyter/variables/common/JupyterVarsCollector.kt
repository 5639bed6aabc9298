/*
 * Records usage statistics for the Jupyter variables view. It registers one click event in event
 * group "jupyter.vars", version 2, and logClick logs that event for a project that may be null.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.common

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmStatic

class JupyterVarsCollector : CounterUsagesCollector() {
  companion object {
    private val GROUP: EventLogGroup = EventLogGroup("jupyter.vars", 2)
    private val CLICK_EVENT: EventId = GROUP.registerEvent("jupyter.vars.click")

    /**
     * With JvmStatic, Java callers can use logClick as a static method.
     */
    @JvmStatic
    fun logClick(project: Project?) {
      CLICK_EVENT.log(project)
    }
  }

  override fun getGroup(): EventLogGroup {
    return GROUP
  }
}
