/*
 * Declares the "Jupyter" language with NotebookLanguage as its base language.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import org.jetbrains.plugins.notebooks.core.api.lang.NotebookLanguage

object JupyterLanguage : Language(NotebookLanguage, "Jupyter") {

}
