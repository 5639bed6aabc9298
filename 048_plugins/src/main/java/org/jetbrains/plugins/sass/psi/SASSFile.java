/*
 * A PSI file type for SASS that adds no members.
 */
package org.jetbrains.plugins.sass.psi;

import com.intellij.psi.PsiFile;

public interface SASSFile extends PsiFile {
}
