/*
 * Checks whether a project has several modules and whether the running IDE reports the PyCharmDS
 * platform prefix.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.util.PlatformUtils

fun Project.isMultipleModuleProject(): Boolean {
  val moduleManager = ModuleManager.getInstance(this)
  // Projects with one module, or none, give false.
  return moduleManager.modules.size > 1
}

fun isPyCharmDS() = PlatformUtils.getPlatformPrefix() == "PyCharmDS"
