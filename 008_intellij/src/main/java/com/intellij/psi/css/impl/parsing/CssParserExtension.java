package com.intellij.psi.css.impl.parsing;

import com.intellij.openapi.util.Key;

/**
 * What a parser of CSS embedded in another language leaves on the nodes it makes for the formatter.
 */
public class CssParserExtension {
  /** Set on an at-rule that must stay on the line where it stands. */
  public static final Key<Boolean> DO_NOT_MOVE_AT_RULE_TO_SEPARATE_LINE = Key.create("DO_NOT_MOVE_AT_RULE_TO_SEPARATE_LINE");
}
