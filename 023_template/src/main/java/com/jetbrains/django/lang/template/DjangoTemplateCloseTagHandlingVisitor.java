/*
 * Checks during a recursive PSI walk that Django template tags are properly paired, and reports
 * each outcome through empty protected hooks that subclasses override. Each visited tag name
 * either opens or closes. An opening tag is pushed onto a stack, as mandatory when the tag library
 * says it needs a closing tag, or as optional for a non-default tag. An end tag, else or empty is
 * matched against that stack by popping or truncating it, so the hooks fire in document order.
 * Subclasses can halt the walk with stopVisitor and, after the walk, read the leftover unclosed
 * tags with getOpenedTags.
 */
package com.jetbrains.django.lang.template;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagNameImpl;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;
import com.jetbrains.django.model.DjangoTagLibrary;
import com.jetbrains.django.util.DjangoStringUtil;
import com.jetbrains.python.psi.PyFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateCloseTagHandlingVisitor extends DjangoTemplateRecursiveVisitor {

    /**
     * Stack of tags still waiting for a closing tag, innermost last; it builds up across every
     * visit call and is never reset here.
     */
    private OpenedTags<DjangoTagNameImpl> openedTags = new OpenedTags<>();

    private List<String> tagNames = Lists.newArrayList();

    /**
     * Set by stopVisitor; once true, visitElement and visitDjangoTagName return at once, which
     * cuts off the rest of the walk.
     */
    private boolean stopped = false;

    @Override
    public void visitDjangoTagName(DjangoTagNameImpl djangoTag) {
        if (stopped) return;

        String tagName = djangoTag.getTagName();
        DjangoTagLibrary tagLibrary = DjangoTagLibrary.getInstance(djangoTag.getProject());
        // End tags, else and empty close or split an opened tag instead of opening a new one.
        if (DjangoTagLibrary.startsWithEndPrefix(tagName) || DjangoTagLibrary.isElse(tagName) || DjangoTagLibrary.isEmpty(tagName)) {
            if (openedTags.isEmpty()) {
                if (DjangoTagLibrary.isElse(tagName)) handleElseWithoutIf(djangoTag);
                if (DjangoTagLibrary.isEmpty(tagName)) handleEmptyWithoutFor(djangoTag);
                else handleCloseTagWithoutOpened(djangoTag);
            }
            if (DjangoTagLibrary.isElse(tagName)) {
                // Optional entries above the nearest mandatory tag are discarded. An if is pushed
                // back because an else does not close it, but any other mandatory tag popped here
                // stays removed.
                Expectation<DjangoTagNameImpl> openedTag = openedTags.popLastMandatory();
                if (openedTag != null && DjangoTagLibrary.isIf(openedTag.getValue().getTagName())) {
                    handleElseWithIf(openedTag.getValue(), djangoTag);
                    openedTags.add(openedTag);
                } else {
                    handleElseWithoutIf(djangoTag);
                }
            } else if (!DjangoTagLibrary.isEmpty(tagName)) {
                // For example endfor gives for, the name that the matching opening tag carries.
                String openedTagName = DjangoStringUtil.removePrefix(tagName, "end");

                while (!openedTags.isEmpty()) {
                    int tagIndex = openedTags.getLastIndex();
                    // Scans down from the innermost entry and stops at the first mandatory tag or
                    // the first tag with the wanted name, so optional tags with other names are
                    // skipped over.
                    for (; tagIndex >= 0; --tagIndex) {
                        Expectation<DjangoTagNameImpl> expectation = openedTags.get(tagIndex);
                        assert openedTagName != null;
                        if (expectation.isMandatory() || openedTagName.equals(expectation.getValue().getTagName())) {
                            break;
                        }
                    }
                    if (tagIndex >= 0) {
                        Expectation<DjangoTagNameImpl> expectation = openedTags.get(tagIndex);
                        DjangoTagNameImpl openedTag = expectation.getValue();
                        // Example: with stack for (mandatory), cycle (optional), if (mandatory)
                        // and the tag endfor, the scan stops at if, which is reported unclosed and
                        // cut off; the next pass skips cycle, reaches for, reports the pair and
                        // empties the stack.
                        if (openedTag.getTagName().equals(openedTagName)) {
                            handleTagClosed(openedTag, djangoTag);
                            // Drops the closed tag and every entry above it.
                            openedTags.skipTo(tagIndex);
                            break;
                        } else {
                            // a mandatory tag was left without its closing tag
                            handleOpenedTagWithoutClosed(openedTag);
                            openedTags.skipTo(tagIndex);
                        }
                    } else {
                        // there are no any tag that might be closed with this end tag
                        handleCloseTagWithoutOpened(djangoTag);
                        break;
                    }
                }
            } else {
                // Optional entries are discarded until a mandatory tag, or an optional tag the
                // predicate accepts as an empty container, is found.
                Expectation<DjangoTagNameImpl> openedTag = openedTags.popLastMandatoryWhichFits(new Predicate<DjangoTagNameImpl>() {
                    @Override
                    public boolean apply(DjangoTagNameImpl djangoTag) {
                        return DjangoTagLibrary.isEmptyContainer(djangoTag.getTagName());
                    }
                });
                if (openedTag != null && DjangoTagLibrary.isEmptyContainer(openedTag.getValue().getTagName())) {
                    // The container is pushed back because empty only splits it; this pairing is
                    // reported through the else-with-if hook.
                    handleElseWithIf(openedTag.getValue(), djangoTag);
                    openedTags.add(openedTag);
                } else {
                    handleEmptyWithoutFor(djangoTag);
                }
            }
        } else {
            // Default tags that need no closing tag are not tracked, while other tags are kept as
            // optional so that a later end tag can still close them.
            if (tagLibrary.requiresCloseTag(tagName)) {
                openedTags.add(Expectation.mandatory(djangoTag));
            } else if (!tagLibrary.isDefaultTag(djangoTag.getTagName())) {
                openedTags.add(Expectation.optional(djangoTag));
            }
        }
    }

    @Override
    public void visitLoadTag(DjangoLoadTag tag) {
        super.visitLoadTag(tag);
        PsiReference[] references = tag.getReferences();
        // Children are visited first, then each reference that resolves to a Python module
        // refreshes the project's custom tag cache from it.
        for (PsiReference reference : references) {
            PsiElement resolve = reference.resolve();
            if (resolve instanceof PyFile) {
                DjangoTagLibrary.getInstance(resolve.getProject()).updateCustomTagsCache((PyFile) resolve);
            }
        }
    }

    @Override
    public void visitElement(PsiElement element) {
        if (stopped)
            return;
        super.visitElement(element);
    }

    /**
     * Lets a subclass end the traversal early, for example from inside a hook.
     */
    protected void stopVisitor() {
        stopped = true;
    }

    @NotNull
    protected static DjangoTagElementImpl getTagElement(@NotNull DjangoTagName tag) {
        // Returns the nearest enclosing tag element of the given tag name.
        return PsiTreeUtil.getParentOfType(tag, DjangoTagElementImpl.class);
    }

    /**
     * This hook and the ones below do nothing here; subclasses override them to react to each
     * pairing outcome.
     */
    protected void handleTagClosed(@NotNull DjangoTagName openTagName, @NotNull DjangoTagName endTagName) {
    }

    protected void handleOpenedTagWithoutClosed(@NotNull DjangoTagName tagName) {
    }

    protected void handleCloseTagWithoutOpened(@NotNull DjangoTagName djangoTag) {
    }

    protected void handleElseWithoutIf(@NotNull DjangoTagName djangoTag) {
    }

    protected void handleEmptyWithoutFor(@NotNull DjangoTagName djangoTag) {
    }

    protected void handleElseWithIf(@NotNull DjangoTagName ifTag, @NotNull DjangoTagName elseTag) {
    }

    /**
     * Drains the stack, so a second call returns an empty list. Optional entries are dropped, and
     * inserting at the front puts the mandatory tags back in opening order, outermost first.
     */
    protected List<DjangoTagName> getOpenedTags() {
        List<DjangoTagName> result = Lists.newArrayList();
        while (!openedTags.isEmpty()) {
            Expectation<DjangoTagNameImpl> expectation = openedTags.popLast();
            assert expectation != null;
            if (expectation.isMandatory()) {
                result.add(0, expectation.getValue());
            }
        }
        return result;
    }

    /**
     * List-backed stack of expectations whose top sits at the last index.
     */
    private static class OpenedTags<T> {
        private List<Expectation<T>> expectations = Lists.newArrayList();

        public boolean add(@NotNull Expectation<T> e) {
            return expectations.add(e);
        }

        @Nullable
        public Expectation<T> remove(int i) {
            return expectations.remove(i);
        }

        @Nullable
        public Expectation<T> popLastMandatoryWhichFits(@NotNull Predicate<T> which) {
            Expectation<T> result;
            do {
                result = popLast();
            } while (result != null && result.isOptional() && !which.apply(result.getValue()));
            return result;
        }

        @Nullable
        public Expectation<T> popLastMandatory() {
            Expectation<T> result;
            do {
                result = popLast();
            } while (result != null && result.isOptional());
            return result;
        }

        @Nullable
        public Expectation<T> popLast() {
            if (isEmpty()) return null;
            return expectations.remove(getLastIndex());
        }

        private boolean isEmpty() {
            return expectations.isEmpty();
        }

        public int getLastIndex() {
            // Returns -1 when empty.
            return expectations.size() - 1;
        }

        public void skipTo(int index) {
            // Keeps only the entries below index by switching to a view of the front of the list.
            expectations = expectations.subList(0, index);
        }

        public Expectation<T> get(int i) {
            return expectations.get(i);
        }
    }

    /**
     * Pairs an opened tag with whether its closing tag is required (mandatory) or only possible
     * (optional).
     */
    private static class Expectation<T> {
        private final T value;
        private final boolean optional;

        private Expectation(T value, boolean optional) {
            this.optional = optional;
            this.value = value;
        }

        public static <T> Expectation<T> optional(T o) {
            return new Expectation<>(o, true);
        }

        public static <T> Expectation<T> mandatory(T o) {
            return new Expectation<>(o, false);
        }

        public boolean isOptional() {
            return optional;
        }

        public boolean isMandatory() {
            return !isOptional();
        }

        public T getValue() {
            return value;
        }
    }
}
