// Stand-in for the IDE host: one step of a popup.
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
  PopupStep FINAL_CHOICE = null;

  String getTitle();

  PopupStep onChosen(T selectedValue, boolean finalChoice);
}
