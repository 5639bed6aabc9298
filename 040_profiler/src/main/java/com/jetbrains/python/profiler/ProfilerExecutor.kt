/*
 * Defines the run executor that starts a configuration under the Python profiler. It shows in the
 * Run tool window with the profile icon and the label Profile.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.Executor
import com.intellij.icons.AllIcons
import com.intellij.openapi.wm.ToolWindowId

import javax.swing.Icon

class ProfilerExecutor : Executor() {

  companion object {
    /**
     * Returned by getId as this executor's identifier.
     */
    val PROFILE_EXECUTOR_ID = "Profiler"
  }

  override fun getToolWindowId(): String? = ToolWindowId.RUN

  override fun getToolWindowIcon(): Icon = AllIcons.Actions.Profile
  override fun getIcon(): Icon = AllIcons.Actions.Profile
  /**
   * No separate disabled icon is supplied.
   */
  override fun getDisabledIcon(): Icon? = null

  override fun getDescription(): String = "Run selected configuration with Python profiler"

  override fun getActionName(): String = "Profile"

  override fun getId(): String = PROFILE_EXECUTOR_ID

  override fun getStartActionText(): String = "Profile"

  /**
   * Action id used when profiling is started from a context.
   */
  override fun getContextActionId(): String = "RunProfiler"

  override fun getHelpId(): String? = null
}
