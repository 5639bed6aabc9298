// Stand-in for the IDE host (the Python plug-in): a file's PSI.
package com.jetbrains.extensions.python

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

fun VirtualFile.toPsi(project: Project): PsiFile? = PsiManager.getInstance(project).findFile(this)
