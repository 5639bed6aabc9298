/*
 * View provider that gives a profiler session file a single PSI root, with the true argument
 * enabling event-system notifications for it.
 */
package com.jetbrains.python.profiler

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider

class ProfilerSessionFileViewProvider(file: VirtualFile, language: Language?, manager: PsiManager)
  : SingleRootFileViewProvider(manager, file, true) {}
