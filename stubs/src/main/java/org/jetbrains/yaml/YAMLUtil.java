// Stand-in for the YAML plug-in: lookups of keys in a YAML tree.
package org.jetbrains.yaml;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLPsiElement;

public class YAMLUtil {
  public static Pair<PsiElement, String> getValue(YAMLFile file, String... key) {
    return null;
  }

  public static YAMLPsiElement getRecord(YAMLFile file, String... key) {
    return null;
  }

  public static YAMLKeyValue findChildByName(YAMLPsiElement element, String keyName) {
    return null;
  }

  /** The key-value pairs at the top of the file. */
  public static java.util.Collection<YAMLKeyValue> getTopLevelKeys(YAMLFile file) {
    return java.util.List.of();
  }
}
