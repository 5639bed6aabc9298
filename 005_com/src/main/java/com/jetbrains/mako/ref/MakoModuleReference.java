/*
 * Resolves and completes module paths written in Mako templates, reading the reference text as a
 * dotted Python module name. Resolution hands the whole text to ResolveImportUtil relative to the
 * template file and keeps only file results, so directories never resolve. Completion lists
 * candidate modules from one of two places. For an unqualified name it uses the template's own
 * directory; otherwise it uses each directory the qualifier resolves to. Inherited import variants
 * are appended after that. getSubmodulesList picks the candidate files and directories, and
 * createLookupElement filters them and builds the lookup entries.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.impl.references.PyImportReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoModuleReference extends PyImportReference {

    /**
     * The same element passed to the superclass, kept with its concrete type so that both
     * completion and resolution can read its qualifier and text.
     */
    private final PyReferenceExpressionImpl referenceExpression;

    public MakoModuleReference(PyReferenceExpressionImpl element) {
        super(element, PyResolveContext.defaultContext());
        this.referenceExpression = element;
    }

    @Override
    public PsiElement resolve() {
        // Exactly one resolved file is returned; no match or an ambiguous match gives null.
        final ResolveResult[] res = multiResolve(false);
        return res.length == 1 ? res[0].getElement() : null;
    }

    @Override
    @NotNull
    public Object[] getVariants() {
        List<Object> results = Lists.newArrayList();

        Set<PsiElement> ignore = new HashSet<>();

        // Taken from the original file, so that when this PSI is a copy, such as the one
        // completion works on, the real directory on disk is used.
        PsiDirectory directory = referenceExpression.getContainingFile().getOriginalFile().getContainingDirectory();

        PyExpression qualifier = referenceExpression.getQualifier();
        // For example `foo` lists siblings of the template, while `pkg.fo` resolves `pkg` as a
        // module name and lists the contents of each directory it maps to.
        if (qualifier == null) {
            List<PsiFileSystemItem> modulesList = getSubmodulesList(directory);
            for (PsiFileSystemItem module : modulesList) {
                Object e = createLookupElement(referenceExpression, module);
                if (e != null) {
                    results.add(e);
                }
            }
        }
        else {
            // Only directory results are expanded, so a qualifier that resolves to a plain module
            // file adds no entries here.
            List<PsiElement> files = ResolveImportUtil.resolveModule(PyQualifiedName.fromDottedString(qualifier.getText()),
                    referenceExpression.getContainingFile(), false, 0);
            for (PsiElement file : files) {
                if (file instanceof PsiDirectory) {
                    List<PsiFileSystemItem> modulesList = getSubmodulesList((PsiDirectory)file);
                    for (PsiFileSystemItem module : modulesList) {
                        Object e = createLookupElement(referenceExpression, module);
                        if (e != null) {
                            results.add(e);
                        }
                    }
                }
            }
        }

        // Inherited variants are appended after the module entries; only LookupElementBuilder
        // instances are kept.
        for (Object variant : super.getVariants()) {
            if (variant instanceof LookupElementBuilder) {
                Object object = ((LookupElementBuilder) variant).getObject();
                if (!ignore.contains(object)) {
                    results.add(variant);
                }
            }
        }

        return results.toArray();
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean b) {
        // The full text, including any qualifier, is resolved; for example `a.b.c` is looked up as
        // one dotted module name relative to the containing file.
        List<PsiElement> files = ResolveImportUtil.resolveModule(PyQualifiedName.fromDottedString(referenceExpression.getText()),
                referenceExpression.getContainingFile(), false, 0);


        List<ResolveResult> out = new ArrayList<>();

        for (PsiElement file : files) {
            // Directories are skipped, so a name that only matches a package resolves to nothing
            // and resolve() returns null.
            if (file instanceof PsiFile) {
                out.add(new PsiElementResolveResult(file));
            }
        }

        return out.toArray(new ResolveResult[out.size()]);
    }

    /**
     * Get the Python files (except __init__.py and Mako templates) and subdirectories of the given directory
     */
    @NotNull
    public static List<PsiFileSystemItem> getSubmodulesList(PsiDirectory directory) {
        List<PsiFileSystemItem> list = new ArrayList<>();
        // A null directory gives an empty list; files are listed before subdirectories, and
        // subdirectories are added unfiltered, leaving name checks to createLookupElement.
        if (directory != null) {
            PsiFile[] files = directory.getFiles();
            for (PsiFile file : files) {
                String name = file.getName();
                if (file instanceof PyFile && !name.equals("__init__.py") && !(file instanceof MakoFile)) {
                    list.add(file);
                }
            }

            PsiDirectory[] directories = directory.getSubdirectories();
            for (PsiDirectory aDirectory : directories) {
                list.add(aDirectory);
            }
        }

        return list;
    }

    private static LookupElement createLookupElement(PsiElement anchor, PsiFileSystemItem psiFileSystemItem) {
        // Returns null for the template being edited, compared against the original file to match
        // how the directory was found during completion.
        if (psiFileSystemItem == anchor.getContainingFile().getOriginalFile()) {
            return null;
        }
        String name = psiFileSystemItem.getName();
        // strip the extension
        int pos = name.lastIndexOf('.');
        // Requiring pos > 0 keeps a leading dot, so `.hidden` stays as is and then fails the
        // identifier check, while `mod.py` becomes `mod` and `a.b.py` becomes `a.b`, which is
        // rejected below.
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        // Names that are not Python identifiers cannot appear as a dotted path segment, so they
        // are not offered.
        if (!PyNames.isIdentifier(name)) return null;
        // An item without a parent directory is not offered.
        PsiDirectory parentDir = (PsiDirectory)psiFileSystemItem.getParent();
        if (parentDir == null) return null;
        String parentName = parentDir.getVirtualFile().getPath();

        // The entry inserts the bare name, shows the parent directory path with platform
        // separators as type text, and uses the item's own icon.
        return LookupElementBuilder.create(psiFileSystemItem, name)
                .withTypeText(FileUtil.toSystemDependentName(parentName))
                .withPresentableText(name)
                .withIcon(psiFileSystemItem.getIcon(0));
    }
}
