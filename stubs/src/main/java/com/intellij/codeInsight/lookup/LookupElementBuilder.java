// Stand-in for the IDE host: an immutable completion item.
package com.intellij.codeInsight.lookup;

import javax.swing.*;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Icon myIcon;

  private LookupElementBuilder(String lookupString, Icon icon) {
    myLookupString = lookupString;
    myIcon = icon;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString, null);
  }

  public LookupElementBuilder withIcon(Icon icon) {
    return new LookupElementBuilder(myLookupString, icon);
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  public Icon getIcon() {
    return myIcon;
  }
}
