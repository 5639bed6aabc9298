// Stand-in for the YAML plug-in: an element of a YAML file's tree.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLPsiElement extends PsiElement {
}
