/*
 * Gives a Chameleon template two trees over one document: a Chameleon tree for the base language
 * and an XML tree for the template data language. createFile makes each from its language's parser
 * definition, and the XML tree's content element type is swapped for the Chameleon template-data
 * type.
 */
package com.jetbrains.pyramid.templates.file;

import com.google.common.collect.ImmutableSet;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A Chameleon template: its own tree (attributes, substitutions, code blocks) over the XML around them.
 */
public class ChameleonFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  /**
   * Exactly these two languages; createFile returns null for any other.
   */
  private final Set<Language> myLanguages = ImmutableSet.of(ChameleonLanguage.INSTANCE, XMLLanguage.INSTANCE);

  public ChameleonFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return ChameleonLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    return XMLLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    return myLanguages;
  }

  @NotNull
  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile virtualFile) {
    // Copies are made as non-physical views of the given file.
    return new ChameleonFileViewProvider(getManager(), virtualFile, false);
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    final ParserDefinition def = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    // No parser definition registered for the language means no tree for it.
    if (def == null) return null;
    if (lang == getTemplateDataLanguage()) {
      final PsiFileImpl file = (PsiFileImpl)def.createFile(this);
      // The XML file's content node uses the Chameleon template-data type in place of its default
      // one.
      file.setContentElementType(ChameleonElementTypes.TEMPLATE_DATA);
      return file;
    }
    if (lang == ChameleonLanguage.INSTANCE) {
      return def.createFile(this);
    }
    return null;
  }
}
