// Stand-in for the IDE host: the type of the text of a template file's other language, as it stands in one language's tree.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class OuterLanguageElementType extends IElementType {
  public OuterLanguageElementType(String debugName, Language language) {
    super(debugName, language);
  }
}
