// Stand-in for the IDE host: the insert handler of a completed XML attribute name (adds nothing here).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class XmlAttributeInsertHandler implements InsertHandler<LookupElement> {
  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
  }
}
