/*
 * Adds a nullable data folder name to the Python new-project settings.
 */
package com.jetbrains.scientific

import com.jetbrains.python.newProject.PyNewProjectSettings

class PySciNewProjectSettings : PyNewProjectSettings() {
  var dataFolder: String? = null
}
