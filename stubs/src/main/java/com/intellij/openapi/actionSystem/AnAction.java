// Stand-in for the IDE host: a command of the IDE.
package com.intellij.openapi.actionSystem;

import javax.swing.*;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation myTemplatePresentation = new Presentation();

  protected AnAction() {
  }

  protected AnAction(Icon icon) {
    myTemplatePresentation.setIcon(icon);
  }

  protected AnAction(String text) {
    myTemplatePresentation.setText(text);
  }

  protected AnAction(String text, String description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  protected AnAction(java.util.function.Supplier<String> dynamicText) {
    this(dynamicText, null);
  }

  /**
   * Reads the supplier once, here, so the text never changes later, unlike the platform, which
   * keeps the supplier to ask again.
   */
  protected AnAction(java.util.function.Supplier<String> dynamicText, Icon icon) {
    myTemplatePresentation.setText(dynamicText == null ? null : dynamicText.get());
    myTemplatePresentation.setIcon(icon);
  }

  protected AnAction(java.util.function.Supplier<String> dynamicText, java.util.function.Supplier<String> dynamicDescription, Icon icon) {
    this(dynamicText, icon);
    myTemplatePresentation.setDescription(dynamicDescription.get());
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  public final String getTemplateText() {
    return myTemplatePresentation.getText();
  }

  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  private boolean myEnabledInModalContext;

  public void setEnabledInModalContext(boolean enabledInModalContext) {
    myEnabledInModalContext = enabledInModalContext;
  }

  public boolean isEnabledInModalContext() {
    return myEnabledInModalContext;
  }

  /** The action's shortcuts while the component has focus; the stand-in keeps no keymap. */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
  }
}
