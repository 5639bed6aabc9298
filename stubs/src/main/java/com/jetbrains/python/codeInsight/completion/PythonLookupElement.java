// Stand-in for the IDE host (the Python plug-in): a completion item of a name, shown bold or not, with an icon.
package com.jetbrains.python.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import javax.swing.Icon;

public class PythonLookupElement extends LookupElement {
  private final String myLookupString;
  private final boolean myBold;
  private final Icon myIcon;

  public PythonLookupElement(String lookupString, boolean bold, Icon icon) {
    myLookupString = lookupString;
    myBold = bold;
    myIcon = icon;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  public boolean isBold() {
    return myBold;
  }

  public Icon getIcon() {
    return myIcon;
  }
}
