// Stand-in for the IDE host: a code style settings page around its panel.
package com.intellij.application.options;

import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class CodeStyleAbstractConfigurable implements Configurable {
  private final CodeStyleSettings mySettings;
  private final CodeStyleSettings myCloneSettings;
  private final String myDisplayName;
  private CodeStyleAbstractPanel myPanel;

  protected CodeStyleAbstractConfigurable(CodeStyleSettings settings, CodeStyleSettings cloneSettings, String displayName) {
    mySettings = settings;
    myCloneSettings = cloneSettings;
    myDisplayName = displayName;
  }

  protected abstract CodeStyleAbstractPanel createPanel(CodeStyleSettings settings);

  public Icon getIcon() {
    return null;
  }

  public String getHelpTopic() {
    return null;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public JComponent createComponent() {
    myPanel = createPanel(myCloneSettings);
    return myPanel.getPanel();
  }

  @Override
  public boolean isModified() {
    return myPanel != null && myPanel.isModified(mySettings);
  }

  @Override
  public void apply() {
    if (myPanel != null) myPanel.apply(mySettings);
  }

  @Override
  public void reset() {
    if (myPanel != null) myPanel.reset(mySettings);
  }
}
