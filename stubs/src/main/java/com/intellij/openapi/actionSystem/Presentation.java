// Stand-in for the IDE host: how an action shows.
package com.intellij.openapi.actionSystem;

import javax.swing.*;

public class Presentation {
  private String myText;
  private String myDescription;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;
  private boolean myPopupGroup;

  public Presentation() {
  }

  public Presentation(String text) {
    myText = text;
  }

  public String getText() { return myText; }
  /**
   * Stores the text as given; the platform's setText also takes an ampersand as a mnemonic mark.
   */
  public void setText(String text) { myText = text; }
  public String getDescription() { return myDescription; }
  public void setDescription(String description) { myDescription = description; }
  public Icon getIcon() { return myIcon; }
  public void setIcon(Icon icon) { myIcon = icon; }
  public boolean isEnabled() { return myEnabled; }
  public void setEnabled(boolean enabled) { myEnabled = enabled; }
  public boolean isVisible() { return myVisible; }
  public void setVisible(boolean visible) { myVisible = visible; }

  public boolean isPopupGroup() { return myPopupGroup; }
  public void setPopupGroup(boolean popupGroup) { myPopupGroup = popupGroup; }
  public boolean isEnabledAndVisible() { return myEnabled && myVisible; }

  private final java.util.Map<Object, Object> myClientProperties = new java.util.HashMap<>();

  public <T> T getClientProperty(com.intellij.openapi.util.Key<T> key) {
    @SuppressWarnings("unchecked") T value = (T)myClientProperties.get(key);
    return value;
  }

  public <T> void putClientProperty(com.intellij.openapi.util.Key<T> key, T value) {
    if (value == null) myClientProperties.remove(key); else myClientProperties.put(key, value);
  }
  public void setEnabledAndVisible(boolean value) {
    myEnabled = value;
    myVisible = value;
  }

  public static Presentation newTemplatePresentation() {
    return new Presentation();
  }

  /** Takes the other's text, description and icon; with allFlags also its enabled and visible state. */
  public void copyFrom(Presentation presentation, java.awt.Component customComponent, boolean allFlags) {
    myText = presentation.myText;
    myDescription = presentation.myDescription;
    myIcon = presentation.myIcon;
    if (allFlags) {
      myEnabled = presentation.myEnabled;
      myVisible = presentation.myVisible;
    }
  }

  /**
   * Copies only text, description, icon, enabled and visible; the popup-group flag and client
   * properties are not carried over, unlike the platform's clone.
   */
  public Presentation clone() {
    Presentation copy = new Presentation(myText);
    copy.myDescription = myDescription;
    copy.myIcon = myIcon;
    copy.myEnabled = myEnabled;
    copy.myVisible = myVisible;
    return copy;
  }
}
