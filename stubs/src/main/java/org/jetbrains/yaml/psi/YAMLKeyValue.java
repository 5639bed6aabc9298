// Stand-in for the YAML plug-in: a "key: value" pair.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLKeyValue extends YAMLPsiElement {
  String getKeyText();

  String getValueText();

  PsiElement getValue();
}
