/*
 * Live-template context that is active only inside Django template files, at offsets where the
 * leaf element is a Django tag name or plain XML data text. The constructor registers the context
 * id and its display name.
 */
package com.jetbrains.django.lang.template;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTokenType;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateContextType extends TemplateContextType {
  /**
   * Leaf token types at which Django tag templates may be inserted: inside a tag name or in the
   * markup's text data.
   */
  @NotNull
  private static final Set<IElementType> ELEM_TYPES_INJECT_DJANGO_TAGS = Sets.newHashSet(
    DjangoTemplateTokenTypes.DJANGO_TAG_NAME,
    XmlTokenType.XML_DATA_CHARACTERS
  );

  protected DjangoTemplateContextType() {
    super("Django", "Django Templates");
  }

  @Override
  public boolean isInContext(@NotNull PsiFile file, int offset) {
    // Only files opened through the Django view provider qualify; any other file, or any other
    // token type, gives false.
    if (file.getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      PsiElement element = PsiUtilCore.getElementAtOffset(file, offset);

      if (element instanceof LeafPsiElement) {
        final IElementType elementType = ((LeafPsiElement)element).getElementType();
        if (ELEM_TYPES_INJECT_DJANGO_TAGS.contains(elementType)) return true;
      }
    }

    return false;
  }
}
