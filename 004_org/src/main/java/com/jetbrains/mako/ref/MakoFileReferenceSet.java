/*
 * File-path references for template paths in Mako. Default roots are each template folder of the
 * module plus the directory of the template's real file, and a template outside any module gets no
 * roots. Completion is limited to directories, Mako files and XML files, leaving out the template
 * being edited.
 */
package com.jetbrains.mako.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.xml.XmlFile;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MakoFileReferenceSet extends FileReferenceSet {

    public MakoFileReferenceSet(String text, @NotNull PsiElement element) {
        // The path text starts at offset 1 within the element, and case sensitivity follows the
        // file system of the template's virtual file.
        super(text, element, 1, null, element.getContainingFile().getViewProvider().getVirtualFile().isCaseSensitive());
    }


    @Override
    @NotNull
    public Collection<PsiFileSystemItem> computeDefaultContexts() {
        List<PsiFileSystemItem> contexts = new ArrayList<>();
        Module module = ModuleUtilCore.findModuleForPsiElement(getElement());
        // Without a module there are no roots, so paths in such a template cannot resolve.
        if (module == null) {
            return contexts;
        }
        List<VirtualFile> templatesFolders = TemplatesService.getInstance(module).getTemplateFolders();
        for (VirtualFile folder : templatesFolders) {
            contexts.add(PsiManager.getInstance(module.getProject()).findDirectory(folder));
        }
        // getOriginalFile gives the real file rather than the copy used during completion, whose
        // directory would be missing.
        PsiDirectory directory = getElement().getContainingFile().getOriginalFile().getContainingDirectory();
        if (directory != null) {
            contexts.add(directory);
        }
        return contexts;
    }


    @Override
    public FileReference createFileReference(TextRange range, int index, String text) {
        // Every reference range is moved 5 characters right, so a segment at 0 to 4 in the text
        // lands at 5 to 9 in the element.
        return new FileReference(this, range.shiftRight(5), index, text);
    }

    @Override
    protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
        return psiFileSystemItem -> {
            if ((psiFileSystemItem instanceof PsiDirectory) ||
                    (psiFileSystemItem instanceof MakoFile) ||
                    (psiFileSystemItem instanceof XmlFile)) {
                // The template's own file is left out so it is never offered as a target of its
                // own path.
                return psiFileSystemItem != getElement().getContainingFile().getOriginalFile();
            }
            return false;
        };
    }
}
