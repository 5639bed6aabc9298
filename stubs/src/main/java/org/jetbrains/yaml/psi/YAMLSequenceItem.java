// Stand-in for the YAML plug-in: one "- value" of a sequence.
package org.jetbrains.yaml.psi;

public interface YAMLSequenceItem extends YAMLPsiElement {
  YAMLValue getValue();
}
