/*
 * Static helpers over the YAML PSI tree: finding the key that owns a sequence item, listing the
 * keys directly under an element, and listing the sequence items held by a key's value.
 * AppEngineUtil uses getSequenceValue to read the libraries list from app.yaml.
 */
package com.jetbrains.appengine.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLCompoundValue;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLSequence;

public class YamlUtil {

  private YamlUtil() {
  }

  /**
   * Prefers the key-value two levels up, through a compound value; otherwise falls back to the
   * nearest preceding sibling key-value, or null if there is none.
   */
  public static YAMLKeyValue getParent(YAMLSequence sequenceElem) {
    PsiElement debParent = sequenceElem.getParent();
    if (debParent != null && debParent instanceof YAMLCompoundValue) {
      debParent = debParent.getParent();
      if (debParent != null && debParent instanceof YAMLKeyValue) {
        return (YAMLKeyValue)debParent;
      }
    }

    PsiElement sister = sequenceElem.getPrevSibling();
    while (sister != null) {
      if (sister instanceof YAMLKeyValue) {
        return (YAMLKeyValue)sister;
      }
      sister = sister.getPrevSibling();
    }
    return null;
  }

  /**
   * Only direct children are inspected, so nested keys are not included.
   */
  public static Set<String> getChildKeys(PsiElement element) {
    final Set<String> result = new HashSet<String>();
    final PsiElement[] children = element.getChildren();
    for (PsiElement child : children) {
      if (child instanceof YAMLKeyValue) {
        final YAMLKeyValue childKeyValue = (YAMLKeyValue) child;
        result.add(childKeyValue.getKeyText());
      }
    }
    return result;
  }

  @NotNull
  public static List<YAMLSequence> getSequenceValue(YAMLKeyValue keyValue) {
    final PsiElement value = keyValue.getValue();
    List<YAMLSequence> result = value instanceof YAMLCompoundValue ? 
                                PsiTreeUtil.getChildrenOfTypeAsList(value, YAMLSequence.class) : 
                                Collections.<YAMLSequence>emptyList();
    return result;
  }
}
