// Stand-in for the IDE host: the colour chooser dialog (no dialog here: nothing is chosen)
package com.intellij.ui;

public class ColorChooser {
  public static java.awt.Color chooseColor(java.awt.Component parent, String caption, java.awt.Color preselected) { return null; }
}
