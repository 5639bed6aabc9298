// Stand-in for the IDE host: inserts a completion item as a live template
package com.intellij.codeInsight.completion;

public class TemplateInsertHandler implements InsertHandler<com.intellij.codeInsight.lookup.LookupElement>  {
  public static final Object EXPANDED_TEMPLATE_ATTR = "EXPANDED_TEMPLATE_ATTR";
  public void handleInsert(InsertionContext context, com.intellij.codeInsight.lookup.LookupElement item) { }
}
