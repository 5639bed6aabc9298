// Stand-in for the IDE host: a file of plain text.
package com.intellij.psi;

public interface PsiPlainTextFile extends PsiFile {
}
