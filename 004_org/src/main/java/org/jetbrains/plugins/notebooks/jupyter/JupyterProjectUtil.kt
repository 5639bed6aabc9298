/*
 * Two environment checks: whether a project has more than one module, and whether the running IDE
 * reports the PyCharmDS platform prefix.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.util.PlatformUtils

fun Project.isMultipleModuleProject(): Boolean = ModuleManager.getInstance(this).modules.size > 1

fun isPyCharmDS(): Boolean = PlatformUtils.getPlatformPrefix() == "PyCharmDS"
