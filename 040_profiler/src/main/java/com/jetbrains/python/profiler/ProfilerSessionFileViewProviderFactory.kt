/*
 * Supplies the platform with a ProfilerSessionFileViewProvider built from the given file, language
 * and PSI manager.
 */
package com.jetbrains.python.profiler

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager

class ProfilerSessionFileViewProviderFactory : FileViewProviderFactory {
    override fun createFileViewProvider(file: VirtualFile, language: Language?, manager: PsiManager,
                                        eventSystemEnabled: Boolean): ProfilerSessionFileViewProvider {
        // Each call builds a new provider; nothing is cached between calls.
        return ProfilerSessionFileViewProvider(file, language, manager)
    }
}
