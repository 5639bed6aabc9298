package com.intellij.javascript.debugger.execution;

import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * What the JavaScript debug configuration editors share: the choice of the browser to debug in.
 */
public abstract class JavaScriptDebugSettingsEditorBase<T extends RemoteJavaScriptDebugConfiguration> extends SettingsEditor<T> {
  protected abstract JComboBox getBrowserCombobox();

  protected abstract JLabel getBrowserLabel();

  /** Fills the browser list with the browsers JavaScript can be debugged in. */
  protected void setupBrowserCombobox() {
    JComboBox combobox = getBrowserCombobox();
    combobox.removeAllItems();
    for (BrowserFamily family : BrowserFamily.values()) {
      combobox.addItem(family);
    }
    getBrowserLabel().setLabelFor(combobox);
  }

  protected void resetEditorFrom(T configuration) {
    getBrowserCombobox().setSelectedItem(configuration.getSettings().getBrowser());
  }

  protected void applyEditorTo(T configuration) throws ConfigurationException {
    Object browser = getBrowserCombobox().getSelectedItem();
    if (browser instanceof BrowserFamily) {
      configuration.getSettings().setBrowser((BrowserFamily)browser);
    }
  }
}
