// Stand-in for the IDE host: where an action is shown.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String MAIN_MENU = "MainMenu";
  public static final String EDITOR_TAB = "EditorTab";
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String POPUP = "popup";

  public static boolean isPopupPlace(String place) {
    return place != null && place.contains("Popup");
  }
}
