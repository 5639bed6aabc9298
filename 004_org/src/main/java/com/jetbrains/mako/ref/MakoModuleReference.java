/*
 * Import reference for module names in Mako templates. Resolution passes the whole dotted text of
 * the element to ResolveImportUtil and keeps only the files it finds, not directories. Completion
 * lists submodules: those in the template's own directory when the name is unqualified, otherwise
 * those of each directory the qualifier resolves to. It then adds the parent's builder variants
 * and drops repeats by PSI element. getSubmodulesList and buildFileLookupElement filter and
 * present these entries.
 */
package com.jetbrains.mako.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.impl.references.PyImportReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoModuleReference extends PyImportReference {
    public MakoModuleReference(PyReferenceExpressionImpl element, PyResolveContext context) {
        super(element, context);
    }

    @Nullable
    @Override
    public PsiElement resolve() {
        final ResolveResult[] results = multiResolve(false);
        // Null unless exactly one module file matches.
        return results.length == 1 ? results[0].getElement() : null;
    }

    @Override
    public Object @NotNull [] getVariants() {
        List<LookupElement> result = new ArrayList<>();
        // Uses the real file's directory, not the completion copy's; it may be null, which
        // getSubmodulesList turns into an empty list.
        final PsiDirectory dir = myElement.getContainingFile().getOriginalFile().getContainingDirectory();
        final PyExpression qualifier = myElement.getQualifier();
        if (qualifier == null) {
            for (PsiFileSystemItem pfsi : getSubmodulesList(dir)) {
                LookupElement lookupElement = buildFileLookupElement(myElement, pfsi);
                if (lookupElement != null) {
                    result.add(lookupElement);
                }
            }
        } else {
            // The qualifier text, for example "pkg.sub", is resolved as a module path, and only
            // directory results are searched, so a qualifier naming a file contributes nothing
            // here.
            final List<PsiElement> modules = ResolveImportUtil.resolveModule(QualifiedName.fromDottedString(qualifier.getText()),
                    myElement.getContainingFile(), false, 0);
            for (PsiElement file : modules) {
                if (file instanceof PsiDirectory) {
                    for (PsiFileSystemItem pfsi : getSubmodulesList((PsiDirectory)file)) {
                        LookupElement lookupElement = buildFileLookupElement(myElement, pfsi);
                        if (lookupElement != null) {
                            result.add(lookupElement);
                        }
                    }
                }
            }
        }
        for (Object variant : super.getVariants()) {
            if (variant instanceof LookupElementBuilder) {
                result.add((LookupElementBuilder) variant);
            }
        }
        // distinct keeps the first item for each PSI element, so the entries built above win over
        // parent entries with the same element, and items with no element collapse to one.
        return StreamEx.of(result).distinct(it -> it.getPsiElement()).toArray();
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        // The full text, such as "a.b.c", is resolved as one path; package directories are dropped
        // below, so a package name alone gets no target.
        final List<PsiElement> modules =  ResolveImportUtil.resolveModule(QualifiedName.fromDottedString(myElement.getText()),
                myElement.getContainingFile(), false, 0);
        List<ResolveResult> result = new ArrayList<>();
        for (PsiElement file : modules) {
            if (file instanceof PsiFile) {
                result.add(new PsiElementResolveResult(file));
            }
        }
        return result.toArray(ResolveResult.EMPTY_ARRAY);
    }

    /**
     * Returns submodules of a package.
     *
     * @param directory start directory
     * @return list of PsiFileSystemItem objects
     */
    public static @NotNull List<PsiFileSystemItem> getSubmodulesList(PsiDirectory directory) {
        List<PsiFileSystemItem> result = new ArrayList<>();
        if (directory != null) {
            for (PsiFile f : directory.getFiles()) {
                final String filename = f.getName();
                if ((f instanceof PyFile) && !filename.equals(PyNames.INIT_DOT_PY) && !(f instanceof MakoFile)) {
                    result.add(f);
                }
            }
            Collections.addAll(result, directory.getSubdirectories());
        }
        return result;
    }

    private static LookupElement buildFileLookupElement(PsiElement location, PsiFileSystemItem pfsi) {
        // The current template is never suggested as its own import.
        if (pfsi == location.getContainingFile().getOriginalFile()) {
            return null;
        }
        String name = pfsi.getName();
        //noinspection ConstantConditions
        int pos = name.lastIndexOf('.');
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        if (!PyNames.isIdentifier(name)) return null;
        final PsiDirectory dir = (PsiDirectory)pfsi.getParent();
        // An item with no parent directory has no path to show as type text, so it is skipped.
        if (dir == null) return null;
        // The parent directory's path, in system-dependent form, is shown as the item's type text.
        final String path = dir.getVirtualFile().getPath();
        return LookupElementBuilder.createWithSmartPointer(name, pfsi).
                withTypeText(FileUtil.toSystemDependentName(path)).withPresentableText(name).
                withIcon(pfsi.getIcon(0));
    }
}
