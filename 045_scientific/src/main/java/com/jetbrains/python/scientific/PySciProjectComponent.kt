package com.jetbrains.python.scientific

import com.intellij.openapi.project.Project

/** Whether the project shows its plots and data in the scientific view. */
class PySciProjectComponent {
  var isUseSciView: Boolean = false
    private set

  fun setUseSciView(value: Boolean) {
    isUseSciView = value
  }

  /** Whether matplotlib's figures are shown in the IDE's plots tool window (the built-in server's python.scientific service). */
  var isMatplotlibInToolwindow: Boolean = true

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PySciProjectComponent = project.getService(PySciProjectComponent::class.java)
  }
}
