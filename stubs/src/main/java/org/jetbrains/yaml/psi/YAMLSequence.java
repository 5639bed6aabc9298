// Stand-in for the YAML plug-in: an item of a "- ..." sequence.
package org.jetbrains.yaml.psi;

public interface YAMLSequence extends YAMLPsiElement {
  /** The "- ..." items, in order. */
  default java.util.List<YAMLSequenceItem> getItems() {
    return java.util.List.of();
  }
}
