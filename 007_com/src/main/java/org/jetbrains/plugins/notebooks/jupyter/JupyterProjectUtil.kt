/*
 * Picks the module a Jupyter server should run in for a file. The module that contains the file is
 * used first. Only when there is none and the platform prefix is PyCharmDS does the code fall
 * back, to the sole module or else to the module whose directory equals the project base path.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PlatformUtils
import com.jetbrains.python.statistics.modules
import java.io.File

fun Project.isMultipleModuleProject() = ModuleManager.getInstance(this).modules.size > 1

fun isPyCharmDS(): Boolean {
  return PlatformUtils.getPlatformPrefix() == "PyCharmDS"
}

fun getModuleToRunJupyterServer(project: Project, file: VirtualFile): Module? {
  var module = ModuleUtilCore.findModuleForFile(file, project)

  if (module == null) {
    if (isPyCharmDS()) {
      // With zero modules this test fails, and firstOrNull on the empty list returns null.
      if (project.modules.size == 1) {
        module = project.modules[0]
      }
      else {
        return project.modules.firstOrNull {
          // pick the module whose directory is the project base path
          getModulePath(it) == project.basePath
        }
      }
    }
  }

  return module
}

private fun getModulePath(module: Module): String? {
  // The module directory is the folder holding the module file, lifted one level when that folder
  // is .idea: /p/.idea/m.iml gives /p.
  var moduleDirectory = File(module.moduleFilePath).parentFile
  if (moduleDirectory.name == ".idea") {
    moduleDirectory = moduleDirectory.parentFile
  }
  return moduleDirectory?.path
}
