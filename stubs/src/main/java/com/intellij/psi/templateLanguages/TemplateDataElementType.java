// Stand-in for the IDE host: the node type of a template's data-language text (e.g. the HTML around the template constructs).
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public class TemplateDataElementType extends IElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(String debugName, Language language, IElementType templateElementType, IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  public IElementType getTemplateElementType() {
    return myTemplateElementType;
  }

  public IElementType getOuterElementType() {
    return myOuterElementType;
  }
}
