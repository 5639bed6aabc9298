// Stand-in for the YAML plug-in: an item of a "- ..." sequence.
package org.jetbrains.yaml.psi;

public interface YAMLSequence extends YAMLPsiElement {
}
