/*
 * Gives a web2py view two PSI trees over one document: the Web2PyLanguage tree as the base and an
 * HTML tree as template data. createFile is called for each language in getLanguages. The HTML
 * file's content type is set to TEMPLATE_DATA, so it is built from the template characters with
 * each tag standing as an outer element. The web2py tree comes from its own parser definition.
 */
package com.jetbrains.web2py.templates.file;

import com.google.common.collect.ImmutableSet;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A web2py view: the template's own tree (tags and their Python) over the HTML around the tags.
 */
public class Web2PyFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  /**
   * Holds exactly these two languages; getLanguages returns this set.
   */
  private final Set<Language> myLanguages = ImmutableSet.of(Web2PyLanguage.INSTANCE, HTMLLanguage.INSTANCE);

  public Web2PyFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return Web2PyLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    return HTMLLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    return myLanguages;
  }

  @NotNull
  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile virtualFile) {
    // A copy is always non-physical, whatever the original was.
    return new Web2PyFileViewProvider(getManager(), virtualFile, false);
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    final ParserDefinition def = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    // A language with no parser definition gets no file.
    if (def == null) return null;
    if (lang == getTemplateDataLanguage()) {
      final PsiFileImpl file = (PsiFileImpl)def.createFile(this);
      // With this content type, HTML parses only the template characters, not the raw text with
      // web2py tags in it.
      file.setContentElementType(Web2PyElementTypes.TEMPLATE_DATA);
      return file;
    }
    if (lang == Web2PyLanguage.INSTANCE) {
      return def.createFile(this);
    }
    // Any language other than these two yields null.
    return null;
  }
}
