// Stand-in for the IDE host's JVM actions: the fixes that add an annotation to a declaration (no JVM language here: none).
package com.intellij.lang.jvm.actions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.jvm.JvmModifiersOwner;

import java.util.List;

public class JvmElementActionFactories {
  public static List<IntentionAction> createAddAnnotationActions(JvmModifiersOwner target, AnnotationRequest request) {
    return List.of();
  }
}
