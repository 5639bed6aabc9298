/*
 * Gives each Mako file two PSI trees over one document: a Mako tree, and a tree in a template data
 * language chosen from the file's type. That data language is XML, a JavaScript language, or HTML
 * by default. The constructor fixes the data language first and then builds the language set from
 * it. createFile builds the tree for each language in that set and marks the content of the
 * data-language tree with the Mako template data element type.
 */
package com.jetbrains.mako;

import com.google.common.collect.ImmutableSet;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.django.util.DjangoUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {

  private final Language myTemplateDataLanguage;
  private final Set<Language> myLanguages;

  public MakoFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
    // Must run before the set on the next line is built, because getTemplateDataLanguage reads
    // this field.
    myTemplateDataLanguage = calcTemplateDataLanguage();
    myLanguages = ImmutableSet.of(getBaseLanguage(), getTemplateDataLanguage());
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return MakoLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    return myTemplateDataLanguage;
  }

  private Language calcTemplateDataLanguage() {
    VirtualFile file = getVirtualFile();
    // if this file is created by light provider then we should use its original file with registered file type as the clue
    if (file instanceof LightVirtualFile) {
      VirtualFile originalFile = ((LightVirtualFile) file).getOriginalFile();
      if (originalFile != null) {
        file = originalFile;
      }
    }

    // Order matters: XML is checked first, then JavaScript file types, and any other type, such as
    // a plain .mako file, falls back to HTML.
    final FileType type = file.getFileType();
    if (StdFileTypes.XML == type) {
      return XMLLanguage.INSTANCE;
    }
    if (type instanceof LanguageFileType && DjangoUtil.isJavaScriptFileType((LanguageFileType) type)) {
      return ((LanguageFileType) type).getLanguage();
    }
    return HTMLLanguage.INSTANCE;
  }

  @NotNull
  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull final VirtualFile virtualFile) {
    // The clone is non-physical and works out its data language again from the new file.
    return new MakoFileViewProvider(getManager(), virtualFile, false);
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    return myLanguages;
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    final ParserDefinition def = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (def != null) {
      // Identity check: only the chosen data language gets TEMPLATE_DATA as its content element
      // type, and the cast assumes that its parser definition returns a PsiFileImpl.
      if (lang == getTemplateDataLanguage()) {
        final PsiFileImpl file = (PsiFileImpl)def.createFile(this);
        file.setContentElementType(MakoElementTypes.TEMPLATE_DATA);
        return file;
      }
      else if (lang == MakoLanguage.INSTANCE) {
        return def.createFile(this);
      }
    }
    // Returns null for a language with no parser definition or one that is neither of the two
    // handled languages.
    return null;
  }
}
