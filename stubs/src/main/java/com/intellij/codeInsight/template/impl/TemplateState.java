// Stand-in for the IDE host: a live template being filled in (its range highlighters carry the key below).
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.util.Key;

public final class TemplateState {
  public static final Key<Boolean> TEMPLATE_RANGE_HIGHLIGHTER_KEY = Key.create("TEMPLATE_RANGE_HIGHLIGHTER_KEY");
}
