// Stand-in for the IDE host: a node descriptor's text fragments with their attributes.
package com.intellij.ide.util.treeView;

import com.intellij.ui.SimpleTextAttributes;

public abstract class PresentableNodeDescriptor {
  public static class ColoredFragment {
    private final String myText;
    private final String myToolTip;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, String toolTip, SimpleTextAttributes attributes) {
      myText = text;
      myToolTip = toolTip;
      myAttributes = attributes;
    }

    public String getText() { return myText; }
    public String getToolTip() { return myToolTip; }
    public SimpleTextAttributes getAttributes() { return myAttributes; }
  }
}
