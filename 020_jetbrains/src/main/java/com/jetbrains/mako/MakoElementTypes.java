/*
 * Declares the element types that label nodes in the Mako syntax tree, along with the file root
 * type and the type that splits template text from Mako code. Interface fields are implicitly
 * static and final. Each constant is therefore one instance, created when the interface is first
 * loaded and shared by every class that refers to it.
 */
package com.jetbrains.mako;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.mako.psi.elementTypes.MakoFunctionElementType;
import com.jetbrains.mako.psi.impl.MakoElementType;

public interface MakoElementTypes {

  IFileElementType FILE = new IFileElementType(MakoLanguage.INSTANCE);

  /**
   * Tokens of type TEMPLATE_CHARACTERS are treated as outer-language text, and
   * MAKO_INJECTION_IN_HTML marks where Mako code sits inside that text. MakoFileViewProvider
   * installs this type as the content type of the markup-language tree.
   */
  TemplateDataElementType TEMPLATE_DATA = new TemplateDataElementType("MAKO_TEMPLATE_DATA",
                                                                      MakoLanguage.INSTANCE,
                                                                      MakoTokenTypes.TEMPLATE_CHARACTERS,
                                                                      MakoTokenTypes.MAKO_INJECTION_IN_HTML);
  MakoElementType EXPRESSION_SUBSTITUTION = new MakoElementType("EXPRESSION_SUBSTITUTION");
  MakoElementType PYTHON_TAG = new MakoElementType("PYTHON_TAG");
  MakoElementType TAG_BLOCK = new MakoElementType("TAG_BLOCK");
  MakoElementType OPEN_TAG = new MakoElementType("OPEN_TAG");
  MakoElementType CLOSE_TAG = new MakoElementType("CLOSE_TAG");
  MakoElementType TAG_ATTRIBUTE = new MakoElementType("TAG_ATTRIBUTE");
  MakoElementType TAG_ATTRIBUTE_VALUE = new MakoElementType("TAG_ATTRIBUTE_VALUE");
  MakoElementType CONTROL_BLOCK = new MakoElementType("CONTROL_BLOCK");
  MakoElementType TAG_TEXT = new MakoElementType("TAG_TEXT");
  MakoElementType CONTROL_TEXT = new MakoElementType("CONTROL_TEXT");
  MakoElementType FUNCTION_NAME = new MakoElementType("FUNCTION_NAME");
  MakoElementType FUNCTION_PARAM = new MakoElementType("FUNCTION_PARAM");
  MakoElementType FUNCTION_SIGNATURE = new MakoElementType("FUNCTION_SIGNATURE");
  MakoElementType REFERENCE = new MakoElementType("REFERENCE");
  MakoElementType MAKO_STATEMENT_LIST = new MakoElementType("MAKO_STATEMENT_LIST");
  /**
   * This is the only constant here built from its own element-type class rather than the generic
   * MakoElementType.
   */
  MakoFunctionElementType MAKO_FUNCTION = new MakoFunctionElementType();
}
