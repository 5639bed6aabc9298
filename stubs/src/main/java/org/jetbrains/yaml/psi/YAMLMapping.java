// Stand-in for the YAML plug-in: a block of "key: value" pairs.
package org.jetbrains.yaml.psi;

public interface YAMLMapping extends YAMLValue {
  YAMLKeyValue getKeyValueByKey(String keyText);
}
