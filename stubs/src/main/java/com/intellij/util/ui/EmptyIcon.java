// Stand-in for the IDE host: an icon that draws nothing
package com.intellij.util.ui;

public class EmptyIcon implements javax.swing.Icon  {
  public static final EmptyIcon ICON_8 = new EmptyIcon(8);
  private final int mySize;
  public EmptyIcon(int size) { mySize = size; }
  public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) { }
  public int getIconWidth() { return mySize; }
  public int getIconHeight() { return mySize; }
}
