package com.jetbrains.pyramid.templates.psi;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;

/**
 * Node types of a Chameleon template: the file, a tal:/metal:/i18n: attribute, a "${ }" substitution, a "<?python ?>"
 * block, a name in an expression (a.b holds a); and the markup around them, where each stands as one outer element.
 */
public interface ChameleonElementTypes {
  IFileElementType FILE = new IFileElementType(ChameleonLanguage.INSTANCE);

  TemplateDataElementType TEMPLATE_DATA = new TemplateDataElementType("CHAMELEON_TEMPLATE_DATA", ChameleonLanguage.INSTANCE,
                                                                      ChameleonTokenTypes.TEMPLATE_CHARACTERS,
                                                                      ChameleonTokenTypes.CHAMELEON_INJECTION_IN_XML);

  IElementType ATTRIBUTE = new IElementType("CHAMELEON_ATTRIBUTE", ChameleonLanguage.INSTANCE);
  IElementType SUBSTITUTION = new IElementType("CHAMELEON_SUBSTITUTION", ChameleonLanguage.INSTANCE);
  IElementType PYTHON_BLOCK = new IElementType("CHAMELEON_PYTHON_BLOCK", ChameleonLanguage.INSTANCE);
  IElementType REFERENCE_EXPRESSION = new IElementType("CHAMELEON_REFERENCE_EXPRESSION", ChameleonLanguage.INSTANCE);
}
