/*
 * Supplies the structure view for Django template files whose template data language is XML, and
 * returns null for any other file. The builder it returns makes a DjangoStructureViewTreeModel
 * only when the model is asked for, from the file's XML tree and its Django (base language) tree.
 */
package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlFile;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateFileImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoStructureViewBuilderFactory implements PsiStructureViewFactory {
  @Nullable
  @Override
  public StructureViewBuilder getStructureViewBuilder(final PsiFile psiFile) {
    // Only files split into a template language and a data language have the two trees the model
    // needs.
    if (psiFile.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
      final TemplateLanguageFileViewProvider vProvider = (TemplateLanguageFileViewProvider)psiFile.getViewProvider();
      // This check is what makes the cast to XmlFile below rely on an XML data language.
      if (!(psiFile instanceof DjangoTemplateFileImpl) || !(vProvider.getTemplateDataLanguage() instanceof XMLLanguage)) return null;

      return new TreeBasedStructureViewBuilder() {
        @NotNull
        @Override
        public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
          // The editor may be null; it is passed on to the model unchanged.
          return new DjangoStructureViewTreeModel(
            (XmlFile)vProvider.getPsi(vProvider.getTemplateDataLanguage()),
            vProvider.getPsi(vProvider.getBaseLanguage()), editor);
        }
      };
    }
    return null;
  }
}
