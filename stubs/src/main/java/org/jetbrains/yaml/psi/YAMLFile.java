// Stand-in for the YAML plug-in: a YAML file.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiFile;

public interface YAMLFile extends PsiFile, YAMLPsiElement {
}
