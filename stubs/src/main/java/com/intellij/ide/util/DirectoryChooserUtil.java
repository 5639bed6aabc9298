// Stand-in for the IDE host: picks the directory of a view (no chooser is shown here).
package com.intellij.ide.util;

import com.intellij.ide.IdeView;
import com.intellij.psi.PsiDirectory;

public class DirectoryChooserUtil {
  public static PsiDirectory getOrChooseDirectory(IdeView view) {
    return view.getOrChooseDirectory();
  }
}
