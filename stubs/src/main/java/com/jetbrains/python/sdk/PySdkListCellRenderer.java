// Stand-in for the IDE host (the Python plug-in): shows Python interpreters in a list (by name; the null item by the given text).
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

import javax.swing.*;
import java.awt.*;

public class PySdkListCellRenderer extends DefaultListCellRenderer {
  private final String myNullText;

  public PySdkListCellRenderer(String sdkModifiers) {
    this(sdkModifiers, null, null);
  }

  public PySdkListCellRenderer(String sdkModifiers, String nullSdkName, Sdk nullSdkValue) {
    myNullText = nullSdkName;
  }

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    Object shown = value instanceof Sdk sdk ? sdk.getName() : value == null ? myNullText : value;
    return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
  }
}
