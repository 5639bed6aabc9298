/*
 * Resolves dotted module names in templates to Python files and offers module completion.
 * multiResolve hands the whole expression text to ResolveImportUtil and keeps only the files.
 * getVariants lists submodules of the current directory when there is no qualifier, or of every
 * directory the qualifier resolves to. Both paths use getSubmodulesList and
 * buildFileLookupElement, which filter out package initializers, template files, the file itself
 * and names that are not Python identifiers.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoModuleReference extends PyImportReference {

    private final PyReferenceExpressionImpl myElement;

    public MakoModuleReference(final PyReferenceExpressionImpl element, final PyResolveContext context) {
        super(element, context);
        myElement = element;
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        return results.length == 1 ? results[0].getElement() : null;
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        List<Object> result = Lists.newArrayList();
        Set<Object> elementsSet = new HashSet<>();

        // The original file's directory is used so that completion in a copy still lists the real
        // neighbouring modules.
        PsiDirectory dir = myElement.getContainingFile().getOriginalFile().getContainingDirectory();
        PyExpression qualifier = myElement.getQualifier();

        if (qualifier == null) {
            for (PsiFileSystemItem pfsi : getSubmodulesList(dir)) {
                LookupElement lookupElement = buildFileLookupElement(myElement, pfsi);
                if (lookupElement != null) {
                    result.add(lookupElement);
                }
            }
        }
        else {
            // The qualifier text, such as "pkg.sub", is resolved as a module name. Only
            // directories among the results contribute submodules, so a qualifier resolving to a
            // plain file adds nothing.
            List<PsiElement> modules = ResolveImportUtil.resolveModule(
                    QualifiedName.fromDottedString(qualifier.getText()), myElement.getContainingFile(), false, 0
            );
            for (PsiElement file : modules) {
                if (file instanceof PsiDirectory) {
                    for (PsiFileSystemItem pfsi : getSubmodulesList((PsiDirectory) file)) {
                        LookupElement lookupElement = buildFileLookupElement(myElement, pfsi);
                        if (lookupElement != null) {
                            result.add(lookupElement);
                        }
                    }
                }
            }
        }

        // Python's own import variants are appended when they are LookupElementBuilders; other
        // variant types are dropped.
        for (Object variant : super.getVariants()) {
            if (variant instanceof LookupElementBuilder
                    && !elementsSet.contains(((LookupElementBuilder) variant).getObject())) {
                result.add(variant);
            }
        }

        return result.toArray();
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        // The full text, such as "a.b", is resolved as one qualified name. Directories are
        // filtered out below, so a package that resolves only to a directory yields no result.
        final List<PsiElement> modules = ResolveImportUtil.resolveModule(
                QualifiedName.fromDottedString(myElement.getText()), myElement.getContainingFile(), false, 0
        );

        List<ResolveResult> result = new ArrayList<>();
        for (PsiElement file : modules) {
            if (file instanceof PsiFile) {
                result.add(new PsiElementResolveResult(file));
            }
        }

        return result.toArray(new ResolveResult[result.size()]);
    }

    @NotNull
    public static List<PsiFileSystemItem> getSubmodulesList(PsiDirectory directory) {
        List<PsiFileSystemItem> result = new ArrayList<>();

        if (directory != null) {
            for (PsiFile f : directory.getFiles()) {
                String filename = f.getName();

                if (!(f instanceof PyFile)) {
                    continue;
                }

                if (filename.equals("__init__.py") || f instanceof MakoFile) {
                    continue;
                }

                result.add(f);
            }

            for (PsiDirectory dir : directory.getSubdirectories()) {
                result.add(dir);
            }
        }

        return result;
    }

    @Nullable
    private static LookupElement buildFileLookupElement(final PsiElement location, final PsiFileSystemItem pfsi) {
        // The file being edited is not offered as a completion of itself.
        if (pfsi == location.getContainingFile().getOriginalFile()) {
            return null;
        }

        String s = pfsi.getName();
        // The last extension is stripped only when the dot is not the first character. So
        // "util.py" becomes "util", while ".hidden" stays whole and then fails the identifier
        // check; "a.b.py" becomes "a.b" and fails it too.
        int pos = s.lastIndexOf('.');
        if (pos > 0) {
            s = s.substring(0, pos);
        }

        if (!PyNames.isIdentifier(s)) {
            return null;
        }

        // An item with no parent directory yields no entry.
        final PsiDirectory d = (PsiDirectory) pfsi.getParent();
        if (d == null) {
            return null;
        }

        // The parent directory's path is shown as type text in system-dependent form, which
        // distinguishes modules with the same name in different folders.
        final String path = d.getVirtualFile().getPath();

        return LookupElementBuilder
                .create(pfsi, s)
                .withTypeText(FileUtil.toSystemDependentName(path))
                .withPresentableText(s)
                .withIcon(pfsi.getIcon(0));
    }


}
