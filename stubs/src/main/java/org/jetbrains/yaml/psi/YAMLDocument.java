// Stand-in for the YAML plug-in: one document of a YAML file (its top-level keys).
package org.jetbrains.yaml.psi;

public interface YAMLDocument extends YAMLPsiElement {
}
