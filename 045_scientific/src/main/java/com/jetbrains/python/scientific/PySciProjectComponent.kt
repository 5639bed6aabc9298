package com.jetbrains.python.scientific

import com.intellij.openapi.project.Project

/** Whether the project shows its plots and data in the scientific view. */
class PySciProjectComponent {
  var isUseSciView: Boolean = false
    private set

  fun setUseSciView(value: Boolean) {
    isUseSciView = value
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PySciProjectComponent = project.getService(PySciProjectComponent::class.java)
  }
}
