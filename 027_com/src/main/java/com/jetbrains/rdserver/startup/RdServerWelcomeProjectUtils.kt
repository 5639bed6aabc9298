package com.jetbrains.rdserver.startup

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.WelcomeScreenProjectProvider
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.WelcomeScreenProjectModel

/**
 * Marks a solution as the welcome screen's project when the host's project is one, so the client treats it as such.
 */
object RdServerWelcomeProjectUtils {
  fun setup(solution: Solution, project: Project) {
    if (WelcomeScreenProjectProvider.isWelcomeScreenProject(project)) {
      solution.welcomeScreenProject.set(WelcomeScreenProjectModel(WelcomeScreenProjectProvider.isForceDisabledFileColors(project)))
    }
  }
}
