// Stand-in for the YAML plug-in: the value of a key or of a sequence item.
package org.jetbrains.yaml.psi;

public interface YAMLValue extends YAMLPsiElement {
}
