package com.jetbrains.pyramid.templates.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.OuterLanguageElementType;
import com.jetbrains.pyramid.templates.ChameleonLanguage;

/**
 * Tokens of a Chameleon template: the markup around the template's own parts, a "${" substitution, a tal:/metal:/i18n:
 * attribute (its name, "=", quotes and the expression in it) and a "<?python ?>" block. Names, dots, numbers and strings
 * in an expression are Python's tokens.
 */
public interface ChameleonTokenTypes {
  IElementType TEMPLATE_CHARACTERS = new IElementType("TEMPLATE_CHARACTERS", ChameleonLanguage.INSTANCE);
  IElementType CHAMELEON_INJECTION_IN_XML = new OuterLanguageElementType("CHAMELEON_INJECTION_IN_XML", ChameleonLanguage.INSTANCE);

  IElementType SUBSTITUTION_EXPR = new IElementType("SUBSTITUTION_EXPR", ChameleonLanguage.INSTANCE);
  IElementType SUBSTITUTION_END = new IElementType("SUBSTITUTION_END", ChameleonLanguage.INSTANCE);
  IElementType ATTR_NAME = new IElementType("ATTR_NAME", ChameleonLanguage.INSTANCE);
  IElementType ATTR_EQ = new IElementType("ATTR_EQ", ChameleonLanguage.INSTANCE);
  IElementType ATTR_START_DELIM = new IElementType("ATTR_START_DELIM", ChameleonLanguage.INSTANCE);
  IElementType ATTR_END_DELIM = new IElementType("ATTR_END_DELIM", ChameleonLanguage.INSTANCE);
  IElementType PYTHON_START = new IElementType("PYTHON_START", ChameleonLanguage.INSTANCE);
  IElementType PYTHON_CODE = new IElementType("PYTHON_CODE", ChameleonLanguage.INSTANCE);
  IElementType PYTHON_END = new IElementType("PYTHON_END", ChameleonLanguage.INSTANCE);
  /** Any other character of an expression (an operator, a bracket). */
  IElementType EXPR_CHARACTER = new IElementType("EXPR_CHARACTER", ChameleonLanguage.INSTANCE);
}
