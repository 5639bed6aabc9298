// Stand-in for the IDE host: a choose-by-name popup and what it tells of the user's choice.
package com.intellij.ide.util.gotoByName;

public interface ChooseByNamePopupComponent {
  abstract class Callback {
    public abstract void elementChosen(Object element);

    public void onClose() {
    }
  }
}
