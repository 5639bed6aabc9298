/*
 * Gives a Django template file two PSI trees over one document. One tree is in the base language
 * passed to the constructor, and the other is in a template data language chosen from the file
 * type. getLanguages lists both, and createFile builds the tree for each, marking the data tree's
 * content with the template-data element type. cloneInner makes a non-physical copy with the same
 * base language.
 */
package com.jetbrains.django.lang.template;

import com.google.common.collect.ImmutableSet;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  private Set<Language> myLanguages;
  private final Language myBaseLanguage;

  public DjangoTemplateFileViewProvider(final PsiManager manager, final VirtualFile virtualFile, final boolean physical, Language baseLanguage) {
    super(manager, virtualFile, physical);
    myBaseLanguage = baseLanguage;
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    // Example: if the file type's language is an ordinary language, that language is the data
    // language; if it is itself a template language, HTML is used instead; a file type with no
    // language falls back to plain text.
    final VirtualFile file = getVirtualFile();
    final FileType type = file.getFileType();
    if (type instanceof LanguageFileType) {
      final Language language = ((LanguageFileType)type).getLanguage();
      if (!(language instanceof TemplateLanguage)) {
        return language;
      }
      return HTMLLanguage.INSTANCE;
    }
    return PlainTextLanguage.INSTANCE;
  }

  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(VirtualFile virtualFile) {
    return new DjangoTemplateFileViewProvider(getManager(), virtualFile, false, myBaseLanguage);
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    // Computed once and cached, so the set reflects the file type at the first call; if both
    // languages were the same, the set would hold just one.
    if (myLanguages == null) {
      myLanguages = ImmutableSet.of(getBaseLanguage(), getTemplateDataLanguage());
    }
    return myLanguages;
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    ParserDefinition def = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    // Languages are compared by identity, since each Language is a single shared instance.
    if (lang == getTemplateDataLanguage()) {
      PsiFileImpl file = (PsiFileImpl)def.createFile(this);
      file.setContentElementType(DjangoTemplateElementTypes.TEMPLATE_DATA);
      return file;
    } else if (lang == myBaseLanguage) {
      return def.createFile(this);
    }
    // Any language other than these two gets no tree.
    return null;
  }
}
