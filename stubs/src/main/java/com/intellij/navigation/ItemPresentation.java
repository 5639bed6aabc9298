// Stand-in for the IDE host: how an item is shown in lists
package com.intellij.navigation;

public interface ItemPresentation {
  default String getPresentableText() {
    return null;
  }

  default String getLocationString() {
    return null;
  }

  default javax.swing.Icon getIcon(boolean open) {
    return null;
  }

  default com.intellij.openapi.editor.colors.TextAttributesKey getTextAttributesKey() {
    return null;
  }
}
