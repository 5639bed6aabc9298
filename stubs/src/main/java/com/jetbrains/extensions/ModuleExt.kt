// Stand-in for the IDE host (the Python plug-in): a module's Python interpreter.
package com.jetbrains.extensions

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.PythonSdkType

fun Module.getSdk(): Sdk? = PythonSdkType.findPythonSdk(this)

val Module.sdk: Sdk?
  @JvmName("sdk")
  get() = getSdk()
