// Stand-in for the IDE host: the settings dialog's opener over groups of settings pages (no dialog opens here)
package com.intellij.ide.actions

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project

open class ShowSettingsUtilImpl : ShowSettingsUtil() {
  open fun doShow(project: Project?, groups: () -> List<ConfigurableGroup>, toSelect: (List<ConfigurableGroup>) -> Configurable?, filter: String?) {
  }

  open suspend fun showSettingsDialog(project: Project, groups: List<ConfigurableGroup>) {
  }
}
