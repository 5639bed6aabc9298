// Stand-in for the IDE host: the notebooks platform's base language of notebook files.
package org.jetbrains.plugins.notebooks.core.api.lang

import com.intellij.lang.Language

object NotebookLanguage : Language("Notebook")
