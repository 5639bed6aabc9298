// Stand-in for the IDE host (the Python plug-in): a regular expression of a Django URL pattern, parsed as a file.
package com.jetbrains.python.codeInsight.regexp;

import com.intellij.psi.PsiFile;

public interface DjangoRegexpFile extends PsiFile {
}
