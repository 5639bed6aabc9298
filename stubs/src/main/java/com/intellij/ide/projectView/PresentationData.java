// Stand-in for the IDE host: what a tree node shows: its text fragments and icons.
package com.intellij.ide.projectView;

import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;
import java.awt.Color;

public class PresentationData {
  private final StringBuilder myText = new StringBuilder();
  private Icon myOpenIcon;
  private Icon myClosedIcon;
  private Color myForcedTextForeground;

  /**
   * Here the text is also appended to the presentable text, so getPresentableText joins the
   * fragments; the IDE keeps the fragments apart from the presentable text.
   */
  public void addText(String text, SimpleTextAttributes attributes) {
    myText.append(text);
    myColoredText.add(new com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment(text, null, attributes));
  }

  private final java.util.List<com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment> myColoredText = new java.util.ArrayList<>();
  private String myTooltip;

  /** The fragments added with their attributes (empty when only a plain text was set). */
  public java.util.List<com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment> getColoredText() {
    return myColoredText;
  }

  public String getTooltip() {
    return myTooltip;
  }

  public void setTooltip(String tooltip) {
    myTooltip = tooltip;
  }

  public void setPresentableText(String text) {
    myText.setLength(0);
    myText.append(text);
  }

  public void setIcon(Icon icon) {
    setIcons(icon);
  }

  public Icon getIcon(boolean open) {
    return open ? myOpenIcon : myClosedIcon;
  }

  public String getPresentableText() {
    return myText.toString();
  }

  /**
   * Clears the presentable text as well, unlike the IDE, where this empties only the coloured
   * fragments.
   */
  public void clearText() {
    myText.setLength(0);
    myColoredText.clear();
  }

  public void setIcons(Icon icon) {
    myOpenIcon = icon;
    myClosedIcon = icon;
  }

  public void setOpenIcon(Icon icon) {
    myOpenIcon = icon;
  }

  public void setClosedIcon(Icon icon) {
    myClosedIcon = icon;
  }

  public void setForcedTextForeground(Color color) {
    myForcedTextForeground = color;
  }

  public Color getForcedTextForeground() {
    return myForcedTextForeground;
  }
}
