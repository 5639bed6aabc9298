// Stand-in for the IDE host: a chooser of one of the configured web browsers (none are configured here).
package com.intellij.ide.browsers;

import com.intellij.openapi.util.Condition;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class BrowserSelector {
  private final JComboBox<WebBrowser> myComboBox = new JComboBox<>();

  public BrowserSelector(Condition<WebBrowser> browserCondition) {
  }

  public JComponent getMainComponent() {
    return myComboBox;
  }

  public WebBrowser getSelected() {
    return (WebBrowser)myComboBox.getSelectedItem();
  }

  public void setSelected(WebBrowser browser) {
    myComboBox.setSelectedItem(browser);
  }

  public String getSelectedBrowserId() {
    WebBrowser browser = getSelected();
    return browser == null ? null : browser.getId();
  }
}
