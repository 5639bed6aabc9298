/*
 * Supplies target directories for IDE actions that need a destination. It prefers the project's
 * content source roots and falls back to the guessed project directory.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.ide.IdeView
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

internal class TmsIdeView(private val project: Project) : IdeView {
  override fun getDirectories(): Array<PsiDirectory> {
    val psiManager = PsiManager.getInstance(project)
    // Roots with no matching PSI directory are dropped.
    val sourceRootsDirs =
      ProjectRootManager
        .getInstance(project)
        .contentSourceRoots
        .mapNotNull(psiManager::findDirectory)
        .toTypedArray()
    if (sourceRootsDirs.isNotEmpty()) {
      return sourceRootsDirs
    }
    // Without source roots, the guessed project directory is used; if there is none, or it has no
    // PSI directory, the result is empty.
    return ProjectUtil.guessProjectDir(project)?.let(psiManager::findDirectory)?.let { arrayOf(it) }
           ?: arrayOf()
  }

  override fun getOrChooseDirectory(): PsiDirectory? {
    // Takes the first directory without asking the user, and returns null when none was found.
    return directories.firstOrNull()
  }
}
