/*
 * Turns a missing Django module into a run-configuration error, and on newer Windows adds a drive
 * entry to a configuration's environment when no system variable name starts with "=".
 */
package com.jetbrains.django

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.PlatformUtils
import com.jetbrains.django.run.EditDjangoSettingsFix

@Throws(RuntimeConfigurationError::class)
fun reportNoDjangoOnModule(project: Project) {
  // This function never returns normally: under PyCharm the error carries an EditDjangoSettingsFix
  // quick fix, and otherwise the generic error below is thrown.
  if (PlatformUtils.isPyCharm()) {
    throw RuntimeConfigurationError("Please enable Django support for the project").apply {
      quickFix = EditDjangoSettingsFix(project)
    }
  }
  throw RuntimeConfigurationError("Please select Django module")
}

fun fixEnvsIfNeeded(isWin10OrNewer: Boolean, configurationEnvs: Map<String, String>, systemEnvs: Map<String, String>): Map<String, String> {
  var resultEnvs = configurationEnvs
  // Example: with system names {PATH, TEMP} and isWin10OrNewer true, the result is
  // configurationEnvs plus "=C:" mapped to "C:\\". Map plus builds a new map, so the caller's map
  // stays unchanged, and an existing "=C:" key is replaced.
  if (isWin10OrNewer && !systemEnvs.keys.any { s -> s.startsWith("=") }) {
    Logger.getInstance("Django").warn("Fixing environment")
    val currentDrive = mapOf("=C:" to "C:\\")
    resultEnvs = resultEnvs + currentDrive
  }
  return resultEnvs
}
