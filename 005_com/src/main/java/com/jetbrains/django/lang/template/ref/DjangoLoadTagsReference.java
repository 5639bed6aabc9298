/*
 * Resolves a library name in a load tag by turning its dots into slashes and adding ".py". It then
 * searches the project tree depth-first from the base directory for the first templatetags folder
 * that holds that relative path. No completion variants are offered.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;

/**
 * A library name of a load tag ({% load humanize %}): it resolves to the module humanize.py in a templatetags folder of
 * the project.
 */
public class DjangoLoadTagsReference extends PsiReferenceBase<DjangoLoadTag> {
  private final ASTNode myMember;

  public DjangoLoadTagsReference(DjangoLoadTag tag, ASTNode member) {
    super(tag);
    myMember = member;
  }

  @Override
  public TextRange getRangeInElement() {
    // Offsets are relative to the tag: a tag starting at 100 with a name node at 108 of length 8
    // gives the range 8 to 16.
    return new TextRange(myMember.getStartOffset() - myElement.getTextRange().getStartOffset(),
                         myMember.getStartOffset() + myMember.getTextLength() - myElement.getTextRange().getStartOffset());
  }

  @Override
  public String getCanonicalText() {
    return myMember.getText();
  }

  @Override
  public PsiElement resolve() {
    // For "a.b" the path searched is "a/b.py"; a null base directory gives no result.
    VirtualFile module = findTemplateTagsModule(myElement.getProject().getBaseDir(), myMember.getText().replace('.', '/') + ".py");
    return module == null ? null : PsiManager.getInstance(myElement.getProject()).findFile(module);
  }

  private static VirtualFile findTemplateTagsModule(VirtualFile dir, String path) {
    if (dir == null || !dir.isDirectory()) return null;
    if ("templatetags".equals(dir.getName())) {
      VirtualFile module = dir.findFileByRelativePath(path);
      if (module != null) return module;
    }
    for (VirtualFile child : dir.getChildren()) {
      VirtualFile module = findTemplateTagsModule(child, path);
      if (module != null) return module;
    }
    return null;
  }

  @Override
  public Object[] getVariants() {
    return new Object[0];
  }
}
