/*
 * Supplies the structure view only for a MakoFile whose view provider is a template-language
 * provider with an XMLLanguage data language. Any other file gets null. The returned builder
 * creates a MakoStructureViewModel on each request, rooted at the provider's Mako-language PSI.
 */
package com.jetbrains.mako.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.mako.psi.impl.MakoFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoStructureViewFactory implements PsiStructureViewFactory {
  @Nullable
  public StructureViewBuilder getStructureViewBuilder(final PsiFile psiFile) {
    if (psiFile.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
      final TemplateLanguageFileViewProvider vProvider = (TemplateLanguageFileViewProvider) psiFile.getViewProvider();

      // Both checks are needed: the Mako PSI is fetched from the provider by language and cast to
      // MakoFile below, and the tree code reads the data-language PSI as XML.
      if (psiFile instanceof MakoFile && (vProvider.getTemplateDataLanguage() instanceof XMLLanguage)) {
        return new TreeBasedStructureViewBuilder() {
          @NotNull
          public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
            // The editor may be null; it is only handed on to the model's base class.
            MakoStructureViewModel model =  new MakoStructureViewModel((MakoFile)vProvider.getPsi(MakoLanguage.INSTANCE), editor, vProvider);
            if (model == null) {
              throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewFactory$1", "createStructureViewModel"));
            } else {
              return model;
            }
          }
        };
      }
    }
    return null;
  }
}
