// Stand-in for the IDE host: a step that runs before a run configuration starts, saved with it.
package com.intellij.execution;

import org.jdom.Element;

public abstract class BeforeRunTask implements Cloneable {
  private boolean myIsEnabled;

  public boolean isEnabled() {
    return myIsEnabled;
  }

  public void setEnabled(boolean isEnabled) {
    myIsEnabled = isEnabled;
  }

  public void writeExternal(Element element) {
    element.setAttribute("enabled", String.valueOf(myIsEnabled));
  }

  public void readExternal(Element element) {
    myIsEnabled = Boolean.parseBoolean(element.getAttributeValue("enabled"));
  }
}
