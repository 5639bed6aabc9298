/*
 * Provides the PSI element for a Django `load` tag, supplying references to the libraries it loads
 * and, in the `from` form, to the names imported from that library. Without a from expression,
 * every MEMBER child is a library name. With one, only the member expression right after `from` is
 * the library, and the member expressions before `from` are the loaded names. getReferences
 * combines both, linking each loaded-name reference to the first library reference.
 */
package com.jetbrains.django.lang.template.tags;

import com.google.common.collect.Lists;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoFromExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberNameImpl;
import com.jetbrains.django.lang.template.ref.DjangoLoadTagsReference;
import com.jetbrains.django.lang.template.ref.DjangoLoadedNameReference;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoLoadTag extends DjangoTag {
  private static final TokenSet MEMBERS = TokenSet.create(DjangoTemplateElementTypes.MEMBER);

  public DjangoLoadTag(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoLoadTag";
  }

  @Override
  @NotNull
  public PsiReference[] getReferences() {
    final ASTNode[] libraryMembers = getLibraryMembers();
    final List<PsiReference> res = Lists.newArrayList();
    for (ASTNode member : libraryMembers) {
      res.add(new DjangoLoadTagsReference(this, member));
    }
    final List<DjangoMemberNameImpl> loadedNames = getLoadedNames();
    if (loadedNames != null) {
      // Loaded names get references only when a library reference exists. For `{% load a b from
      // %}`, nothing follows `from`, so the tag yields no references at all.
      if (res.size() > 0) {
        // This cast holds because only DjangoLoadTagsReference instances were added above.
        final DjangoLoadTagsReference loadTagsReference = (DjangoLoadTagsReference)res.get(0);
        for (DjangoMemberNameImpl name : loadedNames) {
          res.add(new DjangoLoadedNameReference(this, name, loadTagsReference));
        }
      }
    }

    final PsiReference[] references = res.toArray(new PsiReference[res.size()]);
    return references;
  }

  public ASTNode[] getLibraryMembers() {
    final DjangoFromExpressionImpl from = (DjangoFromExpressionImpl)PsiTreeUtil.findChildOfType(this, DjangoFromExpressionImpl.class);
    if (from == null) {
      return getNode().getChildren(MEMBERS);
    }
    PsiElement el = from.getNextSibling();
    // Skips whitespace so that `from  lib` still finds `lib`.
    while (el instanceof PsiWhiteSpace) {
      el = el.getNextSibling();
    }
    if (el instanceof DjangoMemberExpressionImpl) {
      return new ASTNode[]{el.getNode()};
    }
    // When the first element after `from` is not a member expression, the tag names no library.
    return ASTNode.EMPTY_ARRAY;
  }

  @Nullable
  public List<DjangoMemberNameImpl> getLoadedNames() {
    final DjangoFromExpressionImpl from = (DjangoFromExpressionImpl)PsiTreeUtil.findChildOfType(this, DjangoFromExpressionImpl.class);
    final List<DjangoMemberNameImpl> elements = Lists.newArrayList();
    if (from != null) {
      PsiElement el = from;

      // Walks backwards from `from`, skipping whitespace and collecting member expressions until
      // any other element appears. For `{% load x y from lib %}` this collects `y` then `x`, and
      // the reverse below restores source order `x, y`.
      while (true) {
        el = el.getPrevSibling();
        while (el instanceof PsiWhiteSpace) {
          el = el.getPrevSibling();
        }
        if (el instanceof DjangoMemberExpressionImpl) {
          // The child is null when the expression has no member-name child, and the null is added
          // as is.
          final DjangoMemberNameImpl child = PsiTreeUtil.getChildOfType(el, DjangoMemberNameImpl.class);
          elements.add(child);
        }
        else {
          break;
        }
      }
      Collections.reverse(elements);
      return elements;
    }
    return null;
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Django template visitors get the load-tag callback, and any other visitor gets the generic
    // one.
    if (visitor instanceof DjangoTemplateVisitor) ((DjangoTemplateVisitor)visitor).visitLoadTag(this);
    else visitor.visitElement(this);
  }
}
