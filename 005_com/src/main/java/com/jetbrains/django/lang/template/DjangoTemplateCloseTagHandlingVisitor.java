package com.jetbrains.django.lang.template;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagNameImpl;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.python.psi.PyFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a template and pairs opening, middle and closing tag names using a stack of expectations.
 * Results are reported only through the protected handle* hooks, which do nothing here.
 */
public class DjangoTemplateCloseTagHandlingVisitor extends DjangoTemplateRecursiveVisitor {

  /**
   * Stack of still-open tags with the innermost last. Mandatory entries are tags the library says
   * need a close tag. Optional entries are other non-default tags that may or may not be closed.
   */
  private OpenedTags<DjangoTagNameImpl> openedTags = new OpenedTags<DjangoTagNameImpl>();
  /**
   * Once set, no further tag names are processed and no further elements are descended into.
   */
  private boolean stopped = false;

  @Override
  public void visitDjangoTagName(DjangoTagNameImpl tag) {
    if (stopped)
      return;

    final String currentTagName = tag.getTagName();
    final TagLibrary tagLibrary = TagLibrary.getInstance(tag.getProject());
    // A name that neither starts with the end prefix nor is a middle tag opens a block or stands
    // alone.
    if (!TagLibrary.startsWithEndPrefix(currentTagName) && !TagLibrary.isMiddle(currentTagName)) {
      if (tagLibrary.requiresCloseTag(tag)) {
        // startTag -> push in mandatory expectation
        openedTags.add(Expectation.mandatory(tag));
      }
      else if (!TagLibrary.isDefaultTag(tag)) {
        // standAloneTag (not listed, but recognized statically) -> push in optional expectation
        openedTags.add(Expectation.optional(tag));
      }
    }
    else {
      // returnTag
      if (openedTags.isEmpty()) {
        // returnTag without starting one
        if (TagLibrary.isMiddle(currentTagName)) {
          handleMiddleWithoutOpened(tag);
        }
        else {
          handleCloseTagWithoutOpened(tag);
        }
      }
      else {
        // Optional entries popped on the way to the nearest mandatory one are discarded for good.
        if (TagLibrary.isElse(currentTagName) || TagLibrary.isElif(currentTagName)) {
          // else may be used in these cases:
          // - after if
          // - after nested if-else
          // - to refine if (if A else B if C else D)
          // - NOT after try or any other tag
          Expectation<DjangoTagNameImpl> lastMandatory = openedTags.popLastMandatory();
          // The if is pushed back because else/elif continues it rather than closing it.
          if (lastMandatory != null && TagLibrary.isIf(lastMandatory.getValue().getTagName())) {
            handleElseWithIf(lastMandatory.getValue(), tag);
            openedTags.add(lastMandatory);
          }
          else {
            // The popped mandatory tag is not restored here, so a non-if block is dropped from the
            // stack.
            handleMiddleWithoutOpened(tag);
          }
        }
        else if (!TagLibrary.isMiddle(currentTagName)) {
          // returnTag and we have opened tags
          //
          // before:
          // startBlock (1)
          //   startBlock (2)
          //     middleTag (2-M)
          //   returnTag (2-R)
          // optionalTag 1
          // optionalTag 2
          // returnTag (1-R)
          // after:
          // check 1: closing tag exists somewhere in opened => all previously opened tags are error
          // check 2: nearest closing tag as in (1)
          // check 3: all had no optional, so if there is no corresponding, everything is error,
          //          or some had optional => assume 2 was optional, and this is error

          // trim end
          String closeName = StringUtil.trimStart(currentTagName, "end");

          // Each pass scans down from the top, skipping optional entries with other names. It
          // stops at the first mandatory entry or the first entry named closeName. Example: stack
          // [for(M), if(M), x(opt)] with endfor: the first pass stops at if, reports it unclosed
          // and leaves [for]; the second pass matches for and leaves [].
          while (!openedTags.isEmpty()) {
            int lastIndex = openedTags.getLastIndex();
            // handle previous optional
            for (int i = lastIndex; i >= 0; --i) {
              Expectation<DjangoTagNameImpl> expectation = openedTags.get(i);
              assert closeName != null;
              if (expectation.isMandatory() || closeName.equals(expectation.getValue().getTagName()))
                break;
              else
                --lastIndex;
            }

            // Only non-matching optionals were found, so the stack is left untouched.
            if (lastIndex < 0) {
              // not found corresponding opening tag
              handleCloseTagWithoutOpened(tag);
              break;
            }
            else if (openedTags.get(lastIndex).getValue().getTagName().equals(closeName)) {
              handleTagClosed(openedTags.get(lastIndex).getValue(), tag);
              // skipTo keeps indices below lastIndex, removing the matched entry and the optionals
              // above it.
              openedTags.skipTo(lastIndex);
              break;
            }
            else {
              // A different mandatory tag sits in the way: report it unclosed, drop it and
              // everything above it, then retry.
              handleOpenedTagWithoutClosed(openedTags.get(lastIndex).getValue());
              openedTags.skipTo(lastIndex);
            }
          }
        }
        else {
          // middle
          //
          // before:
          // startIfBlock (i1)
          // nestedStartBlock  (i2)
          // nestedMiddleIfTag   <- added to opened, nearest
          //
          // before:
          // startBlock (1)
          //   startIfBlock (i1)
          //   nestedStartBlock (i2)
          //   invalidMiddle

          // 1st variant: startNotEmptyTag, middle, endNotEmptyTag -> fine
          //
          // before:
          // startIfBlock (i1)
          // nestedStartBlock  (i2)
          // nestedMiddleIfTag
          // after:
          // startIfBlock (i1)
          // nestedStartBlock  (i2)
          //
          // 2nd variant: startNotEmptyTag, middle, endEmptyTag -> possible, but ambiguous
          // before:
          // startIfBlock (i1)
          //   nestedMiddleTag
          // endEmptyTag (i1)
          // if variant endEmptyTag closes startNotEmptyTag, and middle -> middle has no parent
          // if variant endEmptyTag closes middleTag, -> startNotEmptyTag has no corresponding open/close
          // => assume it ends middleTag, anyway it becomes (error, error, fine)
          // but when one of them was opened by startEmptyTag such as
          // before:
          // startEmptyTag (i0)
          // startIfBlock (i1)
          //   nestedMiddleTag
          // endEmptyTag (i1)
          // we have (fine, error, fine), and it's ambiguous, which error, so assume error is inside showing (error, error, fine)
          //
          // 3rd variant: startEmptyTag, middle, endNotEmptyTag -> cannot have children => error
          //               while it is possible to write like startBlock middle startBlock middle ...
          //               but it is not good coding style
          // So this thing is ambiguous too:
          // before:
          // startEmptyTag (1)
          // nestedMiddleTag (1)
          // nestedEndTag (don't matter, what exactly)
          // after:
          // startEmptyTag (1)
          // So there are two variants: showing error at (1-M) or at (2) showing (error, fine) or (fine, error)
          // We choose error at middle (1-M)

          // predicate
          final String tagName = currentTagName;
          // Pops down to the first mandatory entry or the first optional entry that fits. Popped
          // optionals that don't fit are lost.
          Expectation<DjangoTagNameImpl> found = openedTags.popLastMandatoryWhichFits(new Predicate<DjangoTagNameImpl>() {
            @Override
            public boolean apply(DjangoTagNameImpl djangoTagName) {
              return TagLibrary.isContainerFor(tagName, djangoTagName);
            }
          });

          // Re-checked because the loop can also stop at a mandatory entry that is not a container
          // for this middle tag; such an entry is not restored.
          if (found != null && TagLibrary.isContainerFor(tagName, found.getValue())) {
            // 1st and 2nd variants like described above
            handleElseWithIf(found.getValue(), tag);
            openedTags.add(found);
          }
          else {
            // 3rd variant: error, cannot be placed there
            handleMiddleWithoutOpened(tag);
          }
        }
      }
    }
  }

  @Override
  public void visitLoadTag(DjangoLoadTag djangoLoadTag) {
    // Children are visited first. Then each load reference that resolves to a Python file
    // refreshes the project's custom tag cache. Other targets are ignored.
    super.visitLoadTag(djangoLoadTag);

    for (PsiReference reference : djangoLoadTag.getReferences()) {
      final PsiElement element = reference.resolve();
      if (element instanceof PyFile) {
        TagLibrary.getInstance(element.getProject()).updateCustomTagsCache((PyFile)element);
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
   * Lets subclasses end the walk early; tag names and elements visited afterwards are skipped.
   */
  protected void stopVisitor() {
    stopped = true;
  }

  @NotNull
  protected static DjangoTagElementImpl getTagElement(@NotNull DjangoTagName djangoTag) {
    // Asserts every tag name sits inside a tag element.
    DjangoTagElementImpl descendantOfType = PsiTreeUtil.getParentOfType(djangoTag, DjangoTagElementImpl.class);
    assert descendantOfType != null;
    return descendantOfType;
  }

  protected void handleTagClosed(@NotNull DjangoTagName opening, @NotNull DjangoTagName close) {
  }

  protected void handleOpenedTagWithoutClosed(@NotNull DjangoTagName opened) {
  }

  protected void handleCloseTagWithoutOpened(@NotNull DjangoTagName close) {
  }

  protected void handleMiddleWithoutOpened(@NotNull DjangoTagName middle) {
  }

  protected void handleElseWithIf(@NotNull DjangoTagName ifTag, @NotNull DjangoTagName closerTag) {
  }

  /**
   * Drains the stack: afterwards no tags remain opened. Optionals are dropped, and inserting at 0
   * keeps the outermost tag first.
   */
  protected List<DjangoTagName> getOpenedTags() {
    List<DjangoTagName> openedTagNames = Lists.newArrayList();
    while (!openedTags.isEmpty()) {
      final Expectation<DjangoTagNameImpl> expectation = openedTags.popLast();
      assert expectation != null;
      // throw out optionals
      if (expectation.isMandatory())
        openedTagNames.add(0, expectation.getValue());
    }
    return openedTagNames;
  }

  private static class OpenedTags<T> {
    private List<Expectation<T>> expectations = Lists.newArrayList();

    private OpenedTags() {
    }

    public boolean add(@NotNull Expectation<T> expectation) {
      return expectations.add(expectation);
    }

    @Nullable
    public Expectation<T> remove(int index) {
      return expectations.remove(index);
    }

    @Nullable
    public Expectation<T> popLastMandatoryWhichFits(@NotNull Predicate<T> predicate) {
      Expectation<T> expectation;
      do {
        expectation = popLast();
      } while (expectation != null && expectation.isOptional() && !predicate.apply(expectation.getValue()));
      return expectation;
    }

    @Nullable
    public Expectation<T> popLastMandatory() {
      Expectation<T> expectation;
      do {
        expectation = popLast();
      } while (expectation != null && expectation.isOptional());
      return expectation;
    }

    @Nullable
    public Expectation<T> popLast() {
      // Returns null on an empty stack instead of throwing.
      if (isEmpty())
        return null;
      return expectations.remove(getLastIndex());
    }

    private boolean isEmpty() {
      return expectations.isEmpty();
    }

    public int getLastIndex() {
      return expectations.size() - 1;
    }

    public void skipTo(int lastIndex) {
      // Reassigns to a subList view of the old list; later adds write through to it.
      expectations = expectations.subList(0, lastIndex);
    }

    public Expectation<T> get(int i) {
      return expectations.get(i);
    }
  }

  /**
   * Immutable pairing of a tag with whether its close tag is mandatory.
   */
  private static class Expectation<T> {
    private final T value;
    private final boolean optionalFlag;

    private Expectation(T value, boolean optionalFlag) {
      this.optionalFlag = optionalFlag;
      this.value = value;
    }

    public static <T> Expectation<T> optional(T value) {
      return new Expectation<T>(value, true);
    }

    public static <T> Expectation<T> mandatory(T value) {
      return new Expectation<T>(value, false);
    }

    public boolean isOptional() {
      return optionalFlag;
    }

    public boolean isMandatory() {
      return !isOptional();
    }

    public T getValue() {
      return value;
    }
  }
}
