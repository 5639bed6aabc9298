/*
 * Offers the Mako structure view only for Mako files whose view provider is a template-language
 * provider with XML, or a subclass of it, as the template data language; every other file gets
 * null and no Mako view.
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
    @Override
    public @Nullable StructureViewBuilder getStructureViewBuilder(final @NotNull PsiFile psiFile) {
        if (psiFile.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
            TemplateLanguageFileViewProvider vProvider = (TemplateLanguageFileViewProvider) psiFile.getViewProvider();
            if (psiFile instanceof MakoFile && vProvider.getTemplateDataLanguage() instanceof XMLLanguage) {
                return new TreeBasedStructureViewBuilder() {
                    @NotNull
                    @Override
                    public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
                        // Each call builds a fresh model for the given editor, which may be null.
                        // It uses the Mako-language root from the provider and passes the provider
                        // on so nodes can reach the XML tree of the same text.
                        return new MakoStructureViewModel(
                                (MakoFile) vProvider.getPsi(MakoLanguage.INSTANCE),
                                editor,
                                vProvider);
                    }
                };
            }
        }
        return null;
    }
}
