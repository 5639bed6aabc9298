/*
 * Resolves template names in Django template references against the module's template folders,
 * which TemplateManager supplies in getRoots. The constructor stores excludeOriginalFile and then
 * calls reparse to build the references. When the flag is set, completion leaves out the template
 * that contains the reference itself; fromQuotedStringLiteral always sets it.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet;

import java.util.List;

public class DjangoTemplateFileReferenceSet extends TemplateFileReferenceSet{
  private final boolean excludeOriginalFile;

  public DjangoTemplateFileReferenceSet(final PsiElement element, boolean excludeOriginalFile) {
    super(element,null );
    this.excludeOriginalFile = excludeOriginalFile;
    reparse();
  }

  public static DjangoTemplateFileReferenceSet fromQuotedStringLiteral(PsiElement element) {
    return new DjangoTemplateFileReferenceSet(element, true);
  }

  @Override
  protected List<VirtualFile> getRoots(Module module) {
    return TemplateManager.getInstance(module).getTemplatesFolderList();
  }


  @Override
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    if(excludeOriginalFile) {
      return new Condition<PsiFileSystemItem>() {
        @Override
        public boolean value(PsiFileSystemItem element) {
          // Compares with getOriginalFile so the check matches the real containing file even when
          // the element sits in a copy of it.
          return !element.equals(getElement().getContainingFile().getOriginalFile());
        }
      };
    }
    // Without the flag, every completion candidate is kept.
    return Condition.TRUE;
  }
}
