package com.jetbrains.liveEdit

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.debugger.wip.BrowserChromeDebugProcess
import com.jetbrains.liveEdit.update.UpdateConfiguration
import com.jetbrains.liveEdit.update.getUpdateConfiguration
import org.jetbrains.debugger.Vm
import kotlin.reflect.KClass

internal fun getBrowserChromeDebugProcesses(project: Project): List<BrowserChromeDebugProcess> =
  XDebuggerManager.getInstance(project).getDebugProcesses(BrowserChromeDebugProcess::class.java)

/**
 * Calls consumer for each debug process of the given class that has a main VM and an update
 * configuration whose policy is not DISABLED; every other process is skipped without notice.
 */
internal fun <T : JavaScriptDebugProcess<*>> processDebugProcesses(project: Project,
                                                                      aClass: KClass<T>,
                                                                      consumer: (process: T, vm: Vm, configuration: UpdateConfiguration) -> Unit) {
  for (process in XDebuggerManager.getInstance(project).getDebugProcesses(aClass.java)) {
    // A process whose main VM is not available yet is skipped.
    val vm = process.mainVm ?: continue
    val configuration = getUpdateConfiguration(process)
    if (configuration != null && configuration.policy != UpdatePolicy.DISABLED) {
      consumer(process, vm, configuration)
    }
  }
}

val LOG = Logger.getInstance(ApplicationInspectorImpl::class.java)
