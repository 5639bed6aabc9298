/*
 * Declares the token and element types that the Mako lexer and parser share, as constants created
 * once when the interface is first used. The tokens cover tags and their names, attributes and
 * their delimiters, embedded Python code, control structures, substitutions, comments, whitespace
 * and errors. MAKO_INJECTION_IN_HTML is the only outer-language element type, and it marks regions
 * in the template data tree.
 */
package com.jetbrains.mako;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.OuterLanguageElementType;
import com.jetbrains.mako.psi.impl.MakoElementType;

public interface MakoTokenTypes {
  /**
   * Each constant is a distinct instance, so token checks compare by identity, and the string is
   * the debug name.
   */
  MakoElementType COMMENT = new MakoElementType("COMMENT");
  MakoElementType WHITESPACE = new MakoElementType("WHITESPACE");
  MakoElementType MAKO_COMMA = new MakoElementType("MAKO_COMMA");

  MakoElementType TEMPLATE_CHARACTERS = new MakoElementType("TEMPLATE_CHARACTERS");
  /**
   * Belongs to MakoLanguage even though it sits in data-language trees, where it marks the places
   * that hold Mako code.
   */
  IElementType MAKO_INJECTION_IN_HTML = new OuterLanguageElementType("MAKO_INJECTION_IN_HTML", MakoLanguage.INSTANCE);

  MakoElementType MAKO_TAG_START = new MakoElementType("MAKO_TAG_START");
  MakoElementType MAKO_END_TAG_START = new MakoElementType("MAKO_END_TAG_START");
  MakoElementType MAKO_TAG_END = new MakoElementType("MAKO_TAG_END");

  MakoElementType MAKO_TAG_NAME = new MakoElementType("MAKO_TAG_NAME");
  MakoElementType MAKO_QUALIFIED_TAG_NAME = new MakoElementType("MAKO_QUALIFIED_TAG_NAME");
  MakoElementType TAG_END = new MakoElementType("TAG_END");
  MakoElementType EMPTY_TAG_END = new MakoElementType("EMPTY_TAG_END");
  MakoElementType MAKO_COLON = new MakoElementType("MAKO_COLON");


  MakoElementType ATTR_NAME = new MakoElementType("ATTR_NAME");
  MakoElementType MAKO_EQ = new MakoElementType("MAKO_EQ");
  MakoElementType ATTR_VALUE = new MakoElementType("ATTR_VALUE");
  MakoElementType ATTR_START_DELIM = new MakoElementType("ATTR_START_DELIM");
  MakoElementType ATTR_END_DELIM = new MakoElementType("ATTR_END_DELIM");
  MakoElementType ATTR_ID = new MakoElementType("ATTR_ID");

  MakoElementType PYTHON_CODE = new MakoElementType("PYTHON_CODE");

  MakoElementType CONTROL_STRUCTURE = new MakoElementType("CONTROL_STRUCTURE");
  MakoElementType CONTROL_STRUCTURE_END = new MakoElementType("CONTROL_STRUCTURE_END");
  MakoElementType SUBSTITUTION_START = new MakoElementType("SUBSTITUTION_START");
  MakoElementType SUBSTITUTION_END = new MakoElementType("SUBSTITUTION_END");

  MakoElementType ERROR = new MakoElementType("ERROR");
}
