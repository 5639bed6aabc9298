// Stand-in for the IDE host: makes a completion item
package com.intellij.codeInsight.lookup;

public class LookupElementBuilder extends LookupElement  {
  private final String myLookupString;
  private LookupElementBuilder(String lookupString) { myLookupString = lookupString; }
  public static LookupElementBuilder create(String lookupString) { return new LookupElementBuilder(lookupString); }
  public Object getObject() { return myLookupString; }
}
