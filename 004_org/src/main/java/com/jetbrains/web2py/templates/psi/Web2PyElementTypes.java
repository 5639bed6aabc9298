package com.jetbrains.web2py.templates.psi;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.web2py.templates.Web2PyElementType;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;

/**
 * Node types of a web2py template: the file, a "{{ }}" tag, a name inside a tag; and the HTML around the tags,
 * where each tag stands as one outer element.
 */
public interface Web2PyElementTypes {
  IFileElementType FILE = new IFileElementType(Web2PyLanguage.INSTANCE);

  TemplateDataElementType TEMPLATE_DATA = new TemplateDataElementType("WEB2PY_TEMPLATE_DATA",
                                                                      Web2PyLanguage.INSTANCE,
                                                                      Web2PyTokenTypes.TEMPLATE_CHARACTERS,
                                                                      Web2PyTokenTypes.WEB2PY_INJECTION_IN_HTML);

  IElementType WEB2PY_TAG = new Web2PyElementType("WEB2PY_TAG");
  IElementType WEB2PY_REFERENCE = new Web2PyElementType("WEB2PY_REFERENCE");
}
