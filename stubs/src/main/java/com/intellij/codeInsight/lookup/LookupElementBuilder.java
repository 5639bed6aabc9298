// Stand-in for the IDE host: makes a completion item
package com.intellij.codeInsight.lookup;

public class LookupElementBuilder extends LookupElement  {
  private final String myLookupString;
  private final javax.swing.Icon myIcon;
  private LookupElementBuilder(String lookupString) { this(lookupString, null); }
  private LookupElementBuilder(String lookupString, javax.swing.Icon icon) { myLookupString = lookupString; myIcon = icon; }
  public static LookupElementBuilder create(String lookupString) { return new LookupElementBuilder(lookupString); }
  public Object getObject() { return myLookupString; }
  /** Builders are immutable: a copy with the icon. */
  public LookupElementBuilder withIcon(javax.swing.Icon icon) { return new LookupElementBuilder(myLookupString, icon); }
  public javax.swing.Icon getIcon() { return myIcon; }
}
