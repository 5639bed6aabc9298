/*
 * Resolves a name listed in a "load ... from library" tag. It first resolves the library reference
 * to a Python file, then walks the tags and filters that file registers and keeps the first one
 * whose name matches. The match records whether it is a tag or a filter, and resolve returns its
 * declaration.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberNameImpl;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;
import com.jetbrains.django.model.DjangoTagLibrary;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;

import org.jetbrains.annotations.Nullable;

/**
 * A tag or filter name taken from a library ({% load name from library %}): it resolves to the tag or filter that the
 * library registers under that name.
 */
public class DjangoLoadedNameReference extends PsiReferenceBase<DjangoLoadTag> {
  private final DjangoMemberNameImpl myName;
  private final DjangoLoadTagsReference myLibrary;

  public DjangoLoadedNameReference(DjangoLoadTag tag, DjangoMemberNameImpl name, DjangoLoadTagsReference library) {
    super(tag);
    myName = name;
    myLibrary = library;
  }

  @Override
  public TextRange getRangeInElement() {
    // Makes the range relative to the tag: a name at offset 120 in a tag starting at 100 gives a
    // range that begins at 20.
    return myName.getTextRange().shiftRight(-myElement.getTextRange().getStartOffset());
  }

  @Override
  public String getCanonicalText() {
    return myName.getText();
  }

  @Nullable
  public LoadedTag resolveLoadedTag() {
    PsiElement library = myLibrary.resolve();
    // A library that does not resolve, or that resolves to something other than a Python file,
    // leaves the name unresolved.
    if (!(library instanceof PyFile)) return null;
    final String name = myName.getText();
    // A one-element array lets the anonymous processor store its match, because it cannot assign
    // to a local variable of the enclosing method.
    final LoadedTag[] result = new LoadedTag[1];
    DjangoTagLibrary.processRegisteredTags((PyFile)library, new DjangoTagLibrary.TagProcessor() {
      @Override
      public void processTag(String tagName, PyElement element) {
        // The null check keeps only the first match, so when a tag and a filter share the name,
        // whichever the library walk reports first wins.
        if (result[0] == null && name.equals(tagName)) result[0] = new LoadedTag(tagName, element, true);
      }

      @Override
      public void processFilter(String filterName, PyElement element) {
        if (result[0] == null && name.equals(filterName)) result[0] = new LoadedTag(filterName, element, false);
      }
    });
    return result[0];
  }

  @Override
  public PsiElement resolve() {
    LoadedTag tag = resolveLoadedTag();
    return tag == null ? null : tag.getDeclaration();
  }

  @Override
  public Object[] getVariants() {
    return new Object[0];
  }

  /**
   * A tag or filter that a library registers.
   */
  public static class LoadedTag {
    private final String myName;
    private final PyElement myDeclaration;
    private final boolean myTag;

    public LoadedTag(String name, PyElement declaration, boolean isTag) {
      myName = name;
      myDeclaration = declaration;
      myTag = isTag;
    }

    public String getName() {
      return myName;
    }

    public PyElement getDeclaration() {
      return myDeclaration;
    }

    public boolean isTag() {
      return myTag;
    }
  }
}
