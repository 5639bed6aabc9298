// Stand-in for the IDE host: Swing helpers.
package com.intellij.util.ui;

import javax.swing.*;
import java.awt.*;
import javax.swing.SwingUtilities;

public final class UIUtil {
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  public enum ComponentStyle { LARGE, REGULAR, SMALL, MINI }

  public enum FontColor { NORMAL, BRIGHTER }

  public static Color getTableForeground(boolean selected, boolean focused) {
    // The focused flag is ignored here, while the platform uses it to pick the inactive selection
    // colours.
    return javax.swing.UIManager.getColor(selected ? "Table.selectionForeground" : "Table.foreground");
  }

  public static Color getTableBackground(boolean selected, boolean focused) {
    return javax.swing.UIManager.getColor(selected ? "Table.selectionBackground" : "Table.background");
  }

  /** The font as given (no fallback fonts here). */
  public static Font getFontWithFallback(Font font) {
    return font;
  }

  public static Color getTreeBackground() {
    return javax.swing.UIManager.getColor("Tree.background");
  }

  public static Color getListBackground() {
    // Always white, while the platform takes the list background from the theme.
    return Color.WHITE;
  }

  public static boolean isUnderDefaultMacTheme() {
    return false;
  }

  public static boolean isUnderAquaBasedLookAndFeel() {
    return false;
  }

  public static boolean isGraphite() {
    return false;
  }

  public static boolean isUnderDarcula() {
    // Always false in this stub, while the platform's check is true under a Darcula-based dark
    // theme.
    return false;
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void setEnabled(Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof Container container) {
      for (Component child : container.getComponents()) setEnabled(child, enabled, true);
    }
  }

  public static String removeMnemonic(String text) {
    return text.replace("&", "").replace("_", "");
  }

  public static void removeScrollBorder(java.awt.Component component) {
  }

  public static javax.swing.Icon getWarningIcon() {
    return com.intellij.openapi.ui.Messages.getWarningIcon();
  }

  public static javax.swing.Icon getBalloonErrorIcon() {
    return com.intellij.openapi.util.IconLoader.getIcon("/general/balloonError.png", UIUtil.class);
  }

  public static javax.swing.Icon getBalloonWarningIcon() {
    return com.intellij.openapi.util.IconLoader.getIcon("/general/balloonWarning.png", UIUtil.class);
  }

  public static javax.swing.Icon getBalloonInformationIcon() {
    return com.intellij.openapi.util.IconLoader.getIcon("/general/balloonInformation.png", UIUtil.class);
  }

  /** How far a check box's text starts from its left edge: its icon's width and the gap after it. */
  public static int getCheckBoxTextHorizontalOffset(javax.swing.JCheckBox checkBox) {
    javax.swing.Icon icon = javax.swing.UIManager.getIcon("CheckBox.icon");
    return checkBox.getInsets().left + (icon == null ? 0 : icon.getIconWidth()) + checkBox.getIconTextGap();
  }
}
