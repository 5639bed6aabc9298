// Stand-in for the IDE host (the Python plug-in): a dialog that picks a Python element by name (not shown here: nothing is picked).
package com.jetbrains.python;

import com.intellij.ide.util.gotoByName.GotoSymbolModel2;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;

public abstract class PyTreeChooserDialog<T extends PsiElement> {
  private final Disposable myDisposable = Disposer.newDisposable();
  private T mySelected;

  public PyTreeChooserDialog(String title, Class<T> elementClass, Project project, GlobalSearchScope scope,
                             Object classFilter, T initialClass) {
    mySelected = initialClass;
  }

  protected abstract Collection<T> findElements(String name, GlobalSearchScope searchScope);

  protected abstract GotoSymbolModel2 createChooseByNameModel();

  protected Disposable getDisposable() {
    return myDisposable;
  }

  public void showDialog() {
  }

  public T getSelected() {
    return mySelected;
  }
}
