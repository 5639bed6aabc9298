// Stand-in for the IDE host: gives the URL at which a file opens in a web browser.
package com.intellij.ide.browsers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class WebBrowserUrlProvider {
  public abstract String getUrl(PsiElement element, boolean shiftDown) throws Exception;

  public boolean canHandleElement(PsiElement element) {
    return false;
  }

  public String getOpenInBrowserActionText(PsiFile file) {
    return null;
  }
}
