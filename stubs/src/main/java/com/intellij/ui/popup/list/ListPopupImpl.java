// Stand-in for the IDE host: a popup list; without a display nothing is shown.
package com.intellij.ui.popup.list;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;

import javax.swing.ListCellRenderer;

public class ListPopupImpl implements ListPopup {
  private final ListPopupStep myStep;

  public ListPopupImpl(ListPopupStep step) {
    myStep = step;
  }

  public ListPopupStep getListStep() {
    return myStep;
  }

  protected ListCellRenderer getListElementRenderer() {
    return new PopupListElementRenderer(this);
  }

  @Override
  public void showInFocusCenter() {
  }

  @Override
  public void showInBestPositionFor(DataContext dataContext) {
  }
}
