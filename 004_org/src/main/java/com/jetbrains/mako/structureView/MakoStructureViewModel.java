/*
 * Structure-view model for an XML-based Mako file whose root node wraps the whole file and takes
 * its children from MakoStructureViewElement. The editor-based base class uses the suitable
 * classes to choose which element at the caret to select, and here any PsiNamedElement qualifies.
 */
package com.jetbrains.mako.structureView;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoStructureViewModel extends TextEditorBasedStructureViewModel implements StructureViewModel.ElementInfoProvider {
    private final MakoFile myFile;
    private final TemplateLanguageFileViewProvider myViewProvider;
    private final static Class[] myClasses = {PsiNamedElement.class};
    /**
     * Only alphabetical sorting is offered; with it off, nodes keep the document order given by
     * their offset keys.
     */
    private final static Sorter[] mySorters = {Sorter.ALPHA_SORTER};

    public MakoStructureViewModel(MakoFile file, @Nullable Editor editor,
                                  TemplateLanguageFileViewProvider viewProvider) {
        super(editor, file);
        myFile = file;
        myViewProvider = viewProvider;
    }

    @Override
    protected PsiFile getPsiFile() {
        return myFile;
    }

    @Override
    protected Class @NotNull [] getSuitableClasses() {
        return myClasses;
    }

    @Override
    public @NotNull StructureViewTreeElement getRoot() {
        return new MakoStructureViewElement(myFile, myViewProvider);
    }

    @Override
    public Sorter @NotNull [] getSorters() {
        return mySorters;
    }

    @Override
    public boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
        return false;
    }

    @Override
    public boolean isAlwaysLeaf(StructureViewTreeElement element) {
        // Python code blocks are always leaves, so their contents are never listed as children.
        return element.getValue() instanceof MakoCodeBlock;
    }
}
