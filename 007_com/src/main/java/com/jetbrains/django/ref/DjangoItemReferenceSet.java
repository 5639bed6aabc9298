/*
 * Splits the text inside a Django string element into dotted segments and makes one
 * DjangoItemReference per segment, each with its own text range in the element. The constructor
 * computes the text range, parses it once and keeps the resulting array. The set then serves the
 * references with shared context: the element, a filter picked by the static factories, an
 * optional prefix joined by withPrefix, and the default roots searched for resolution.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.jetbrains.django.util.DjangoStringUtil;
import com.jetbrains.python.psi.resolve.RootVisitor;
import com.jetbrains.python.psi.resolve.RootVisitorHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the parsed references of one element together with the settings they share.
 */
public class DjangoItemReferenceSet {
    private static final char DOT = '.';

    /**
     * The element can be swapped by setElement without reparsing, so the ranges computed at
     * construction stay as they were.
     */
    @NotNull
    private PsiElement myElement;
    /**
     * Null means withPrefix returns values unchanged.
     */
    @Nullable
    private String myPrefix;
    /**
     * One entry per dot-separated segment, in left-to-right order, with index matching array
     * position.
     */
    private DjangoItemReference[] myReferences;
    private final String myText;
    /**
     * Offset of the string's content within the element, added to every segment range.
     */
    private final int myStartInElement;

    private final DjangoItemFilter myFilter;

    public DjangoItemReferenceSet(@NotNull final PsiElement element, DjangoItemFilter filter) {
        myPrefix = null;
        myElement = element;

        // DjangoStringUtil supplies the range of the string content; myText and all reference
        // ranges are derived from it.
        TextRange range = DjangoStringUtil.getTextRange(element);
        myText = range.substring(element.getText());
        myStartInElement = range.getStartOffset();

        setReferences(parse(myText, myStartInElement));

        myFilter = filter;
    }

    public String getText() {
        return myText;
    }

    public int getStartInElement() {
        return myStartInElement;
    }

    /**
     * Leading whitespace and one leading dot are skipped, then every dot ends a segment. For "
     * .a.b" at offset 1 this yields "a" at [4,5) and "b" at [6,7). Empty text, a trailing dot or
     * ".." each yield an empty-text segment, so at least one reference is always returned.
     */
    private DjangoItemReference[] parse(final String text, final int startInElement) {
        final List<DjangoItemReference> referencesList = new ArrayList<DjangoItemReference>();
        int curDot = -1;
        // Skip leading whitespace and a single leading dot
        while (curDot + 1 < text.length() && Character.isWhitespace(text.charAt(curDot + 1))) {
            curDot++;
        }
        if (curDot + 1 < text.length() && text.charAt(curDot + 1) == DOT) {
            curDot++;
        }
        int index = 0;
        do {
            // The search starts after the previous dot, so nextDot is -1 once no dot remains.
            int nextDot = text.indexOf(DOT, curDot + 1);
            // When no dot follows, the segment runs to the end of the text.
            final String subreferenceText = nextDot > 0 ? text.substring(curDot + 1, nextDot) : text.substring(curDot + 1);
            final DjangoItemReference ref = createDjangoReference(
                    new TextRange(curDot + 1 + startInElement, nextDot > 0 ? nextDot + startInElement : text.length() + startInElement),
                    index++,
                    subreferenceText,
                    nextDot < 0
            );
            referencesList.add(ref);
            curDot = nextDot;
            // A negative nextDot means the final segment was just added.
            if (curDot < 0) {
                break;
            }
        }
        while (true);
        return referencesList.toArray(new DjangoItemReference[referencesList.size()]);
    }

    /**
     * This is a protected hook that subclasses can override to make their own reference type. The
     * base version ignores isLast.
     */
    protected DjangoItemReference createDjangoReference(TextRange range, int index, String canonicalText, boolean isLast) {
        return new DjangoItemReference(this, range, index, canonicalText);
    }

    private void setReferences(final DjangoItemReference[] references) {
        myReferences = references;
    }

    void setElement(PsiElement element) {
        myElement = element;
    }

    public List<PsiReference> getAllReferencesAsList() {
        return Lists.<PsiReference>newArrayList(getAllReferences());
    }

    public PsiReference[] getAllReferences() {
        return myReferences;
    }

    /**
     * Collects the directories where resolution starts: the Django root and its parent when a root
     * is found, plus each valid root that RootVisitorHost reports for the element. The set removes
     * duplicates.
     */
    @NotNull
    public Collection<PsiFileSystemItem> getDefaultContexts() {
        Set<PsiFileSystemItem> result = new HashSet<PsiFileSystemItem>();
        final PsiDirectory djangoRoot = DjangoReferenceUtil.getDjangoRoot(getElement());
        if (djangoRoot != null) {
            result.add(djangoRoot);
            result.add(djangoRoot.getParent());
        }
        RootVisitor rootVisitor = new RootVisitor() {
            @Override
            public boolean visitRoot(VirtualFile root, Module module, Sdk sdk, boolean isModuleSource) {
                if (root.isValid()) {
                    result.add(FileReferenceHelper.getPsiFileSystemItem(getElement().getManager(), root));
                }
                // Returning true keeps the visit going, so all roots are collected.
                return true;
            }
        };
        RootVisitorHost.visitRoots(getElement(), rootVisitor);
        return result;
    }

    public DjangoItemReference getReference(int index) {
        return myReferences[index];
    }

    public int getReferenceCount() {
        return myReferences.length;
    }

    /**
     * Joins the prefix with a single dot between the two parts. For example "app" with "models"
     * gives "app.models", "app." with "models" gives "app.models", and a null prefix returns
     * "models" as it is.
     */
    public String withPrefix(String value) {
        if (myPrefix == null) return value;

        if (myPrefix.endsWith(".") || value.startsWith(".")) {
            return myPrefix + value;
        }

        return myPrefix + "." + value;
    }

    @NotNull
    public PsiElement getElement() {
        return myElement;
    }

    public DjangoItemFilter getFilter() {
        return myFilter;
    }

    @Nullable
    public String getPrefix() {
        return myPrefix;
    }

    public void setPrefix(@Nullable String prefix) {
        this.myPrefix = prefix;
    }

    public static DjangoItemReferenceSet createPackagesReferenceSet(final PsiElement element) {
        return new DjangoItemReferenceSet(element, DjangoItemFilter.PACKAGES);
    }

    public static DjangoItemReferenceSet createFilesReferenceSet(final PsiElement element) {
        return new DjangoItemReferenceSet(element, DjangoItemFilter.FILES);
    }

    public static DjangoItemReferenceSet createClassesReferenceSet(final PsiElement element) {
        return new DjangoItemReferenceSet(element, DjangoItemFilter.CLASSES);
    }

    public static DjangoItemReferenceSet createClassesAndFunctionsReferenceSet(final PsiElement element) {
        return new DjangoItemReferenceSet(element, DjangoItemFilter.CLASSES_AND_FUNCTIONS);
    }
}
