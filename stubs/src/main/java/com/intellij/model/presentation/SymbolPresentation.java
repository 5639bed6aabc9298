// Stand-in for the IDE host: how a symbol is shown (icon, short name, description).
package com.intellij.model.presentation;

import javax.swing.Icon;

public final class SymbolPresentation {
  private final Icon myIcon;
  private final String myShortName;
  private final String myDescription;

  private SymbolPresentation(Icon icon, String shortName, String description) {
    myIcon = icon;
    myShortName = shortName;
    myDescription = description;
  }

  public static SymbolPresentation create(String shortName, String description) {
    return new SymbolPresentation(null, shortName, description);
  }

  public static SymbolPresentation create(Icon icon, String shortName, String description) {
    return new SymbolPresentation(icon, shortName, description);
  }

  public Icon getIcon() { return myIcon; }

  public String getShortNameString() { return myShortName; }

  public String getShortDescription() { return myDescription; }
}
