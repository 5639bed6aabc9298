/*
 * Builds file path references for template attributes. Paths resolve against the module's
 * configured template folders and then against the directory of the current file. Completion is
 * limited to directories, template files and XML files, and the file being edited is excluded.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.SystemInfo;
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

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MakoFileReferenceSet extends FileReferenceSet {

    public MakoFileReferenceSet(String str, @NotNull PsiElement element) {
        // Passes offset 1 into the element and takes case sensitivity from the host file system,
        // so path matching follows the operating system's rules.
        super(str, element, 1, null, SystemInfo.isFileSystemCaseSensitive);
    }

    @Override
    @NotNull
    public Collection<PsiFileSystemItem> computeDefaultContexts() {
        List<PsiFileSystemItem> contexts = Lists.newArrayList();
        // Without a module no contexts are returned, so the path has nothing to resolve against.
        Module module = ModuleUtil.findModuleForPsiElement(getElement());
        if (module != null) {
            java.util.List<VirtualFile> templatesFolders = TemplatesService.getInstance(module).getTemplateFolders();
            for (VirtualFile folder : templatesFolders) {
                contexts.add(PsiManager.getInstance(module.getProject()).findDirectory(folder));
            }
            // getOriginalFile maps a completion copy back to the real file so that its directory
            // is found.
            PsiDirectory directory = getElement().getContainingFile().getOriginalFile().getContainingDirectory();
            if (directory != null) {
                contexts.add(directory);
            }
        }

        return contexts;
    }

    @Override
    public FileReference createFileReference(TextRange range, int index, String text) {
        // Each reference range computed by the base set is moved five characters to the right
        // before the reference is created.
        return new FileReference(this, range.shiftRight(5), index, text);
    }

    @Override
    protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
        return new Condition<PsiFileSystemItem>() {
            @Override
            public boolean value(PsiFileSystemItem psiFileSystemItem) {
                // Plain files of any other type are rejected outright.
                if (!(psiFileSystemItem instanceof PsiDirectory)
                        && !(psiFileSystemItem instanceof MakoFile)
                        && !(psiFileSystemItem instanceof XmlFile)) {
                    return false;
                }
                // The current template is rejected so that a file is never offered as a reference
                // to itself.
                return psiFileSystemItem != getElement().getContainingFile().getOriginalFile();
            }
        };
    }

}
