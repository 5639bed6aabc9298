// Stand-in for the IDE host: two components side by side or one above the other.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridLayout;

public class JBSplitter extends JPanel {
  private final boolean myVertical;
  private float myProportion;
  private JComponent myFirst;
  private JComponent mySecond;

  public JBSplitter(boolean vertical, float proportion) {
    // The two parts always get equal space, and the proportion is only stored, unlike the IDE,
    // which sizes the parts by it.
    super(vertical ? new GridLayout(0, 1) : new GridLayout(1, 0));
    myVertical = vertical;
    myProportion = proportion;
  }

  public JComponent getFirstComponent() { return myFirst; }

  public void setFirstComponent(JComponent component) {
    if (myFirst != null) remove(myFirst);
    myFirst = component;
    if (component != null) add(component, 0);
  }

  public JComponent getSecondComponent() { return mySecond; }

  public void setSecondComponent(JComponent component) {
    if (mySecond != null) remove(mySecond);
    mySecond = component;
    if (component != null) add(component);
  }

  public boolean getOrientation() { return myVertical; }

  public float getProportion() { return myProportion; }

  public void setProportion(float proportion) { myProportion = proportion; }
}
