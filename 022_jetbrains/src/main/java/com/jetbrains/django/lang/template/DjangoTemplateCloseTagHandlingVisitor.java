/*
 * Tracks Django template tags as a stack of opened tags while a recursive visit walks the
 * template. It matches middle and closing tags against that stack and reports each outcome through
 * hooks that subclasses override. visitDjangoTagName sorts each tag name into one of three cases:
 * opening tags are pushed, middle tags look for their container, and closing tags unwind the
 * stack. Opening tags are pushed as mandatory if the library says they need a closing tag, as
 * optional otherwise, and default tags are not pushed at all. The handle methods do nothing here,
 * so subclasses supply the reaction. stopVisitor ends further processing, and getOpenedTags drains
 * whatever is still open once the visit is over.
 */
package com.jetbrains.django.lang.template;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagNameImpl;
import com.jetbrains.django.model.DjangoClosingTagTools;
import com.jetbrains.django.model.TagLibrary;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateCloseTagHandlingVisitor extends DjangoCustomTagsLoadingRecursiveVisitor {
    /**
     * Stack of tags opened but not yet closed, with the top at the end; optional entries may be
     * closed implicitly, while mandatory ones must be matched by a closing tag.
     */
    private OpenedTags<DjangoTagNameImpl> myOpenedTags = new OpenedTags<DjangoTagNameImpl>();
    /**
     * Once stopVisitor sets this, both visit methods return at once, so the rest of the tree is
     * skipped.
     */
    private boolean myStopped = false;

    @Override
    public void visitDjangoTagName(final DjangoTagNameImpl curTag) {
        if (myStopped) return;
        String name = curTag.getTagName();
        final TagLibrary lib = TagLibrary.getInstance(curTag.getProject());
        if (TagLibrary.startsWithEndPrefix(name) || TagLibrary.isMiddle(name)) {
            // With nothing open, a middle or closing tag can only be reported as stray.
            if (myOpenedTags.isEmpty()) {
                if (TagLibrary.isMiddle(name)) {
                    handleMiddleWithoutOpened(curTag);
                } else {
                    handleCloseTagWithoutOpened(curTag);
                }
                return;
            }
            if (TagLibrary.isElif(name)) {
                // Pops any optional entries and then the nearest mandatory one; only an if is
                // accepted as the container for elif. In that case the if is pushed back so its
                // end tag can still close it, while the popped optional entries stay removed.
                Expectation<DjangoTagNameImpl> lastOpened = myOpenedTags.popLastMandatory();
                if (lastOpened != null && TagLibrary.isIf(lastOpened.getValue().getTagName())) {
                    handleElseWithIf(lastOpened.getValue(), curTag);
                    myOpenedTags.add(lastOpened);
                } else {
                    handleMiddleWithoutOpened(curTag);
                }
            } else if (TagLibrary.isMiddle(name)) {
                final String tagName = name;
                // The search truncates the stack at the first entry from the top that the tag
                // fits. When nothing fits it returns the bottom entry and leaves the stack
                // unchanged, which is why the result is tested again below.
                Expectation<DjangoTagNameImpl> lastOpened = myOpenedTags.findLastMandatoryWhichFits(new Predicate<DjangoTagNameImpl>() {
                    @Override
                    public boolean apply(DjangoTagNameImpl input) {
                        return lib.isContainerFor(tagName, input);
                    }
                });
                if (lastOpened != null && lib.isContainerFor(tagName, lastOpened.getValue())) {
                    handleElseWithIf(lastOpened.getValue(), curTag);
                    // Pushing the container back keeps it open for its closing tag; the entries
                    // that were above it are gone.
                    myOpenedTags.add(lastOpened);
                } else {
                    handleMiddleWithoutOpened(curTag);
                }
            } else {
                // Closing names are turned into their opening names where possible so they can be
                // compared with stored tag names; the result may be null, and no stored name
                // equals null.
                name = DjangoClosingTagTools.getOpeningByClosingIfPossible(name);
                // algorithm for matching open and closing tags
                // go through opened tags
                while (!myOpenedTags.isEmpty()) {
                    // see last opened tag
                    int index = myOpenedTags.getLastIndex();
                    // stop at the first mandatory tag or at an optional tag with the same name
                    for (; index >= 0; index--) {
                        Expectation<DjangoTagNameImpl> expectation = myOpenedTags.get(index);
                        if (expectation.isMandatory() || (name != null && name.equals(expectation.getValue().getTagName())))
                            break;
                    }
                    if (index < 0) {
                        // no more mandatory tags and no optional one fits => closing tag without opened one
                        handleCloseTagWithoutOpened(curTag);
                        return;
                    }
                    // may close it
                    Expectation<DjangoTagNameImpl> lastOpened = myOpenedTags.get(index);
                    // Example: the stack is [block(M), if(M), x(O)] and a closing tag maps to
                    // block. Index 2 is optional and has a different name, and index 1 is the
                    // mandatory if, so if is reported unclosed and the stack becomes [block]. The
                    // next pass finds block at index 0, reports it closed and empties the stack.
                    if (lastOpened.getValue().getTagName().equals(name)) {
                        // closed! Now all optional tags are also closed.
                        handleTagClosed(lastOpened.getValue(), curTag);
                        myOpenedTags.skipTo(index);
                        return;
                    } else {
                        // not closed, so a mandatory tag was left unclosed
                        // remove it and everything after it and try further
                        handleOpenedTagWithoutClosed(lastOpened.getValue());
                        myOpenedTags.skipTo(index);
                    }
                }
            }
        } else {
            // opening tag: mandatory if it requires a closing tag, otherwise optional
            if (lib.requiresCloseTag(curTag)) {
                myOpenedTags.add(Expectation.mandatory(curTag));
            } else if (!TagLibrary.isDefaultTag(curTag)) {
                myOpenedTags.add(Expectation.optional(curTag));
            }
        }
    }

    @Override
    public void visitElement(PsiElement element) {
        if (myStopped) return;
        // Recursion into children happens in the superclass, so the stop check here also cuts off
        // every subtree.
        super.visitElement(element);
    }

    protected void stopVisitor() {
        myStopped = true;
    }

    @NotNull
    protected static DjangoTagElementImpl getTagElement(@NotNull DjangoTagName openTag) {
        DjangoTagElementImpl parentOfType = PsiTreeUtil.getParentOfType(openTag, DjangoTagElementImpl.class);
        assert parentOfType != null;
        return parentOfType;
    }

    /*
     * Called when openTag already closed with closeTag
     */
    protected void handleTagClosed(@NotNull DjangoTagName openTag, @NotNull DjangoTagName closeTag) {
    }

    /*
     * Called when openedTag was left without closing it. openedTag is mandatory.
     */
    protected void handleOpenedTagWithoutClosed(@NotNull DjangoTagName openedTag) {
    }

    /*
     * closeTag should be closing tag which is not closing any opened tag
     */
    protected void handleCloseTagWithoutOpened(@NotNull DjangoTagName closeTag) {
    }

    /*
     * middleTag should be a middle tag without opened tags.
     */
    protected void handleMiddleWithoutOpened(@NotNull DjangoTagName middleTag) {
    }

    /*
     * Called when ifTag is open tag which contains elseTag
     */
    protected void handleElseWithIf(@NotNull DjangoTagName ifTag, @NotNull DjangoTagName elseTag) {
    }

    /**
     * List used as a stack of expectations; truncation replaces the list with a prefix view rather
     * than removing items one at a time.
     */
    private static class OpenedTags<T> {
        private List<Expectation<T>> myOpenedTags = Lists.newArrayList();

        public boolean add(@NotNull Expectation<T> expectation) {
            return myOpenedTags.add(expectation);
        }

        @Nullable
        public Expectation<T> remove(int index) {
            return myOpenedTags.remove(index);
        }

        @Nullable
        public Expectation<T> findLastMandatoryWhichFits(@NotNull Predicate<T> predicate) {
            Expectation<T> last = null;
            int i;
            for (i = myOpenedTags.size() - 1; i >= 0; i--) {
                last = myOpenedTags.get(i);
                if (predicate.apply(last.getValue())) {
                    break;
                }
            }
            if (last != null && i >= 0) {
                myOpenedTags = myOpenedTags.subList(0, i);
            }
            return last;
        }

        @Nullable
        public Expectation<T> popLastMandatory() {
            Expectation<T> last;
            do {
                last = popLast();
            } while (last != null && last.isOptional());
            return last;
        }

        @Nullable
        public Expectation<T> popLast() {
            if (isEmpty()) return null;
            return myOpenedTags.remove(getLastIndex());
        }

        private boolean isEmpty() {
            return myOpenedTags.isEmpty();
        }

        public int getLastIndex() {
            return myOpenedTags.size() - 1;
        }

        /**
         * Keeps entries 0 to index - 1, so the entry at index and everything above it are dropped;
         * skipTo(0) empties the stack.
         */
        public void skipTo(int index) {
            myOpenedTags = myOpenedTags.subList(0, index);
        }

        public Expectation<T> get(int index) {
            return myOpenedTags.get(index);
        }
    }

    /**
     * Pairs a tag with a flag saying whether its closing tag may be omitted (optional) or is
     * required (mandatory).
     */
    private static class Expectation<T> {
        private final T value;
        private final boolean myOptional;

        private Expectation(T value, boolean optional) {
            myOptional = optional;
            this.value = value;
        }

        public static <T> Expectation<T> optional(T expected) {
            return new Expectation<T>(expected, true);
        }

        public static <T> Expectation<T> mandatory(T expected) {
            return new Expectation<T>(expected, false);
        }

        public boolean isOptional() {
            return myOptional;
        }

        public boolean isMandatory() {
            return !isOptional();
        }
        
        public T getValue() {
            return value;
        }
    }

    /**
     * Drains the stack and returns only the mandatory tags, in the order they were opened, because
     * each popped entry is inserted at the front. The visitor holds no open tags afterwards.
     */
    protected List<DjangoTagName> getOpenedTags() {
        List<DjangoTagName> res = Lists.newArrayList();
        while (!myOpenedTags.isEmpty()) {
            Expectation<DjangoTagNameImpl> expectation = myOpenedTags.popLast();
            assert expectation != null;
            if (expectation.isMandatory()) res.add(0, expectation.getValue());
        }
        return res;
    }
}
