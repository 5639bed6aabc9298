/*
 * Declares the Jupyter notebook file type: ipynb files in the Jupyter language, shown with the
 * IPython notebook icon and editable.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.vfs.VirtualFile
import icons.PythonPsiApiIcons
import javax.swing.Icon
import org.jetbrains.annotations.NonNls

object JupyterFileType : LanguageFileType(JupyterLanguage) {

  @NonNls
  override fun getName(): String = "Jupyter"

  override fun getDescription(): String = JupyterPsiBundle.message("jupyter.file.type.description")

  override fun getDefaultExtension(): String = "ipynb"

  override fun getIcon(): Icon? = PythonPsiApiIcons.IpythonNotebook

  override fun isReadOnly(): Boolean = false

  /**
   * Every file of this type is decoded as UTF-8 without inspecting its bytes.
   */
  override fun getCharset(file: VirtualFile, content: ByteArray): String? = "UTF-8"
}
