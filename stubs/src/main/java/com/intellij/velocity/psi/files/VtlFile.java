// Stand-in for the Velocity plug-in of the IDE: a parsed Velocity template.
package com.intellij.velocity.psi.files;

import com.intellij.psi.PsiFile;

public interface VtlFile extends PsiFile {
}
