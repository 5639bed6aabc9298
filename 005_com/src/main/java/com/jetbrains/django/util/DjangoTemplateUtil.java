package com.jetbrains.django.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateCloseTagHandlingVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagNameImpl;
import com.jetbrains.django.lang.template.tags.DjangoIncludeExtendsTag;
import com.jetbrains.django.model.TagLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers over the tags of a template.
 */
public class DjangoTemplateUtil {
  private DjangoTemplateUtil() {
  }

  @Nullable
  public static DjangoTagName getTagNameElement(@Nullable DjangoTagElementImpl tag) {
    return tag == null ? null : PsiTreeUtil.findChildOfType(tag, DjangoTagName.class);
  }

  @Nullable
  public static String getTagName(@Nullable DjangoTagElementImpl tag) {
    DjangoTagName name = getTagNameElement(tag);
    return name == null ? null : name.getTagName();
  }

  /**
   * The {% %} tag that holds the element, or null outside tags.
   */
  @Nullable
  public static DjangoTagElementImpl findParentXmlTag(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class);
  }

  /**
   * The template's {% extends %} tag (its name and argument; the whole tag is its parent), or null when it extends none.
   */
  @Nullable
  public static DjangoIncludeExtendsTag getExtends(@NotNull PsiFile file) {
    PsiFile djangoFile = file.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);
    for (DjangoIncludeExtendsTag tag : PsiTreeUtil.findChildrenOfType(djangoFile != null ? djangoFile : file, DjangoIncludeExtendsTag.class)) {
      DjangoTagName name = PsiTreeUtil.findChildOfType(tag, DjangoTagName.class);
      if (name != null && "extends".equals(name.getTagName())) {
        return tag;
      }
    }
    return null;
  }

  /**
   * Whether the tag name is a closing one (it begins with "end").
   */
  public static boolean isEndTag(@Nullable DjangoTagName name) {
    return name != null && TagLibrary.startsWithEndPrefix(name.getTagName());
  }

  /**
   * The tags still open where the given tag stands (those that need a closing tag and have none before it), innermost first.
   */
  @NotNull
  public static List<DjangoTagName> getOpenedTags(@NotNull DjangoTagElementImpl tag) {
    OpenedTagsVisitor visitor = new OpenedTagsVisitor(tag);
    PsiFile file = tag.getContainingFile();
    if (file != null) {
      file.accept(visitor);
    }
    List<DjangoTagName> opened = visitor.getOpenedTagsBefore();
    Collections.reverse(opened);
    return opened;
  }

  /**
   * The closing tags from the given tag on (the tag itself included), in the order they follow each other.
   */
  @NotNull
  public static List<DjangoTagElementImpl> getEndTags(@Nullable DjangoTagElementImpl tag) {
    List<DjangoTagElementImpl> result = new ArrayList<DjangoTagElementImpl>();
    for (PsiElement element = tag; element != null; element = element.getNextSibling()) {
      if (element instanceof DjangoTagElementImpl && isEndTag(getTagNameElement((DjangoTagElementImpl)element))) {
        result.add((DjangoTagElementImpl)element);
      }
    }
    return result;
  }

  /**
   * The elements of that class under the root that end at or before the offset, in document order; null without a root.
   */
  @Nullable
  public static <T extends PsiElement> PsiElement[] findElementsBeforeOfType(@Nullable PsiElement root, int offset, @NotNull Class<T> aClass) {
    if (root == null) {
      return null;
    }
    List<PsiElement> result = new ArrayList<PsiElement>();
    for (T element : PsiTreeUtil.findChildrenOfType(root, aClass)) {
      if (element.getTextRange().getEndOffset() <= offset) {
        result.add(element);
      }
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /**
   * The range from the start of the opening tag to the end of the closing tag.
   */
  @NotNull
  public static TextRange betweenTags(@NotNull DjangoTagElementImpl openTag, @NotNull DjangoTagElementImpl closeTag) {
    return new TextRange(openTag.getTextRange().getStartOffset(), closeTag.getTextRange().getEndOffset());
  }

  /**
   * Pairs the tags of a template up to the given tag and keeps those left open there.
   */
  private static class OpenedTagsVisitor extends DjangoTemplateCloseTagHandlingVisitor {
    private final DjangoTagElementImpl myStop;

    private OpenedTagsVisitor(DjangoTagElementImpl stop) {
      myStop = stop;
    }

    @Override
    public void visitDjangoTagName(DjangoTagNameImpl curTag) {
      if (PsiTreeUtil.getParentOfType(curTag, DjangoTagElementImpl.class) == myStop) {
        stopVisitor();
        return;
      }
      super.visitDjangoTagName(curTag);
    }

    List<DjangoTagName> getOpenedTagsBefore() {
      return getOpenedTags();
    }
  }
}
