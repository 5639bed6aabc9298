// Stand-in for the IDE host: the choose-by-name popup. With no window its items are printed and the user's line is read from
// the start's standard input: the item of that name is chosen (as by Enter), none closes the popup.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChooseByNamePopup implements ChooseByNamePopupComponent {
  private final ListChooseByNameModel<?> myModel;
  private boolean myShowListForEmptyPattern;

  private ChooseByNamePopup(ListChooseByNameModel<?> model) {
    myModel = model;
  }

  public static ChooseByNamePopup createPopup(Project project, ListChooseByNameModel<?> model, PsiElement context) {
    return new ChooseByNamePopup(model);
  }

  public void setShowListForEmptyPattern(boolean show) {
    myShowListForEmptyPattern = show;
  }

  public boolean isClosedByShiftEnter() {
    return false;
  }

  public void invoke(Callback callback, ModalityState modalityState, boolean allowMultipleSelection) {
    System.out.println("[" + myModel.getPromptText() + "]");
    if (myShowListForEmptyPattern) {
      for (ChooseByNameItem item : myModel.getItems()) System.out.println("  " + item.getName() + "  " + item.getDescription());
    }
    String pattern;
    try {
      pattern = new BufferedReader(new InputStreamReader(System.in)).readLine();
    }
    catch (IOException e) {
      pattern = null;
    }
    for (ChooseByNameItem item : myModel.getItems()) {
      if (pattern != null && item.getName().equals(pattern.trim())) {
        callback.elementChosen(item);
        break;
      }
    }
    callback.onClose();
  }
}
