// Stand-in for the IDE host: makes class chooser dialogs. The host has no Java classes here: the chooser shows nothing
// and selects nothing.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

public class TreeClassChooserFactory {
  private static final TreeClassChooserFactory INSTANCE = new TreeClassChooserFactory();

  public static TreeClassChooserFactory getInstance(Project project) {
    return INSTANCE;
  }

  public TreeClassChooser createNoInnerClassesScopeChooser(String title, GlobalSearchScope scope, TreeClassChooser.ClassFilter classFilter,
                                                           PsiClass initialClass) {
    return new TreeClassChooser() {
      @Override
      public PsiClass getSelected() {
        return null;
      }

      @Override
      public void showDialog() {
      }
    };
  }
}
