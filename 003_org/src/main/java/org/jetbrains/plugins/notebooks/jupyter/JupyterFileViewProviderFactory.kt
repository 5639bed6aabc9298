/*
 * Picks the view provider for a notebook file. Chooser extensions registered under the extension
 * point are asked in turn, and the first one that accepts the file creates the provider. When no
 * extension accepts the file, a JupyterFileViewProvider with its event system enabled is used.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager

class JupyterFileViewProviderFactory : FileViewProviderFactory {
  override fun createFileViewProvider(file: VirtualFile, language: Language?, manager: PsiManager, eventSystemEnabled: Boolean): FileViewProvider {
    return Chooser.getProvider(file, language, manager, eventSystemEnabled) ?: JupyterFileViewProvider(manager, file, true)
  }

  /**
   * Extension contract: isApplicable decides whether this chooser takes the file, and only then is
   * createFileViewProvider called.
   */
  interface Chooser {
    fun createFileViewProvider(file: VirtualFile, language: Language?, manager: PsiManager, eventSystemEnabled: Boolean): FileViewProvider
    fun isApplicable(file: VirtualFile): Boolean

    companion object {
      val EP_NAME = ExtensionPointName.create<Chooser>("org.jetbrains.plugins.notebooks.jupyterLanguageBasedFileViewProviderChooser")

      fun getProvider(file: VirtualFile, language: Language?, manager: PsiManager, eventSystemEnabled: Boolean): FileViewProvider? {
        // Only the first applicable extension is used; later ones are never asked. With no
        // extensions registered, the result is null.
        return EP_NAME.extensions.firstOrNull {
          it.isApplicable(file)
        }?.createFileViewProvider(file, language, manager, eventSystemEnabled)
      }
    }

  }
}
