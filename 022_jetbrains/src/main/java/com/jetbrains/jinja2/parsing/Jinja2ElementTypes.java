/*
 * Declares the node types of the Jinja2 syntax tree. They cover the file root, expression nodes
 * such as calls, subscripts, literals and operators, and nodes for the set, macro, import, from
 * and call tags. A parser marks a finished region with one of these types, as Jinja2SetTagParser
 * does with SET_TAG.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.jinja2.Jinja2ElementType;
import com.jetbrains.jinja2.Jinja2Language;

public interface Jinja2ElementTypes {
  /**
   * The root type is bound to Jinja2Language.INSTANCE, which ties every Jinja2 tree to that
   * language.
   */
  IFileElementType JINJA2_TEMPLATE_FILE = new IFileElementType("JINJA2_TEMPLATE_FILE", Jinja2Language.INSTANCE);

  Jinja2ElementType FUNCTION_CALL = new Jinja2ElementType("FUNCTION_CALL");
  Jinja2ElementType SUBSCRIPTION = new Jinja2ElementType("SUBSCRIPTION");
  Jinja2ElementType TUPLE = new Jinja2ElementType("TUPLE");
  Jinja2ElementType LIST = new Jinja2ElementType("LIST");
  Jinja2ElementType DICT = new Jinja2ElementType("DICT");
  Jinja2ElementType BINOP = new Jinja2ElementType("BINOP");

  Jinja2ElementType UNARY = new Jinja2ElementType("UNARY");
  Jinja2ElementType CONDEXPR = new Jinja2ElementType("CONDEXPR");
  Jinja2ElementType TEST = new Jinja2ElementType("TEST");
  Jinja2ElementType TEST_NAME = new Jinja2ElementType("TEST_NAME");
  Jinja2ElementType CONST = new Jinja2ElementType("CONST");
  Jinja2ElementType KEYWORD_ARGUMENT = new Jinja2ElementType("KEYWORD_ARGUMENT");
  Jinja2ElementType STAR_ARGUMENT = new Jinja2ElementType("STAR_ARGUMENT");

  /**
   * Tag node types cover a whole tag, from the marker opened at its start to the point where the
   * tag parser closes it.
   */
  Jinja2ElementType SET_TAG = new Jinja2ElementType("SET_TAG");
  Jinja2ElementType MACRO_TAG = new Jinja2ElementType("MACRO_TAG");
  Jinja2ElementType MACRO_PARAMETER = new Jinja2ElementType("MACRO_PARAMETER");
  Jinja2ElementType IMPORT_TAG = new Jinja2ElementType("IMPORT_TAG");
  Jinja2ElementType FROM_TAG = new Jinja2ElementType("FROM_TAG");
  Jinja2ElementType CALL_TAG = new Jinja2ElementType("CALL_TAG");

  Jinja2ElementType SOFT_KEYWORD = new Jinja2ElementType("SOFT_KEYWORD");
}
