package com.jetbrains.python.endpoints

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.sdk.PythonSdkType

/** Whether the Python interpreter of some module of the project has the package installed. */
fun packageInstalledForAnyModule(project: Project, packageName: String): Boolean =
  ModuleManager.getInstance(project).modules.any { module ->
    val sdk = PythonSdkType.findPythonSdk(module) ?: return@any false
    PyPackageManager.getInstance(sdk).findPackage(packageName, false) != null
  }
