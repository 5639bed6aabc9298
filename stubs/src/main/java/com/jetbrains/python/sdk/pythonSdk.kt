// Stand-in for the IDE host (the Python plug-in): the interpreter of a project or module, and a module's folder.
package com.jetbrains.python.sdk

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

val Module.pythonSdk: Sdk?
  get() = PythonSdkType.findPythonSdk(this)

val Project.pythonSdk: Sdk?
  get() = ModuleManager.getInstance(this).modules.firstOrNull()?.let { PythonSdkType.findPythonSdk(it) }

val Module.basePath: String?
  get() = project.basePath

val Module.baseDir: com.intellij.openapi.vfs.VirtualFile?
  get() = project.baseDir

@JvmName("getModuleBasePath")
fun Module.getBasePath(): String? = basePath
