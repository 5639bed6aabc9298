// Stand-in for the YAML plug-in: a value made of nested entries.
package org.jetbrains.yaml.psi;

public interface YAMLCompoundValue extends YAMLPsiElement {
}
