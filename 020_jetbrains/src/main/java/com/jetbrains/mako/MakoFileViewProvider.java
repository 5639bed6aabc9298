/*
 * Builds two PSI trees over one template document: a Mako tree for the base language and a markup
 * tree for a data language chosen from the file's type. createFile parses each language with its
 * registered parser definition. For the markup tree it sets TEMPLATE_DATA as the content element
 * type, so the markup parser sees the template text and not the Mako code. getLanguages builds the
 * pair once and caches it.
 */
package com.jetbrains.mako;

import com.google.common.collect.Sets;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.django.lang.template.DjangoTemplateFileType;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  /**
   * This cache stays null until getLanguages first runs. After that it is never reset, so a later
   * change of file type is not reflected in it.
   */
  private Set<Language> languages;

  public MakoFileViewProvider(PsiManager manager, VirtualFile file, boolean physical) {
    super(manager, file, physical);
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return MakoLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    Language dataLang;
    // The data language follows the virtual file's registered type. XML files get XML, Django
    // template files get the Django template language, and any other type falls back to HTML.
    final FileType fileType = getVirtualFile().getFileType();
    if (StdFileTypes.XML == fileType) {
      dataLang = XMLLanguage.INSTANCE;
    } else if (DjangoTemplateFileType.INSTANCE == fileType) {
      dataLang = DjangoTemplateLanguage.INSTANCE;
    } else {
      dataLang = HTMLLanguage.INSTANCE;
    }
    return dataLang;
  }

  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(VirtualFile virtualFile) {
    // Copies are always created as non-physical, whatever the original's flag was.
    return new MakoFileViewProvider(getManager(), virtualFile, false);
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    if (languages == null) {
      // A linked set keeps Mako first and the data language second. The lazy initialisation is not
      // synchronized.
      languages = Sets.newLinkedHashSet();
      languages.add(getBaseLanguage());
      languages.add(getTemplateDataLanguage());
    }
    return languages;
  }

  @Override
  protected PsiFile createFile(Language lang) {
    ParserDefinition parserDefinition = (ParserDefinition)LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (parserDefinition != null) {
      // The language is compared by identity with a freshly computed data language. A language
      // that is neither that one nor Mako gets null, even when a parser exists for it.
      if (lang == getTemplateDataLanguage()) {
        PsiFileImpl file = (PsiFileImpl)parserDefinition.createFile(this);
        // The cast assumes that the data language's parser returns a PsiFileImpl.
        file.setContentElementType(MakoElementTypes.TEMPLATE_DATA);
        return file;
      }
      if (lang == MakoLanguage.INSTANCE) {
        return parserDefinition.createFile(this);
      }
    }
    // Null is returned when no parser definition is registered for the language.
    return null;
  }
}
