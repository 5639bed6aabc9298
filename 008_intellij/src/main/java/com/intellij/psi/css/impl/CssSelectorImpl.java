/*
 * Models a compound CSS selector and computes its specificity and whether it matches a tag. The
 * selector's simple selectors and ">" and "+" tokens are collected once into a cached array.
 * getSpecificity counts suffix kinds over that array. isMatch walks the same array right to left,
 * moving from the tag to its ancestors or previous siblings as the combinators require.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssAttribute;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.CssPseudoClass;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.Specificity;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.impl.source.PsiElementArrayConstructor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;

import org.jetbrains.annotations.NotNull;

final class CssSelectorImpl extends CssElementImpl implements CssSelector {
  static final PsiElementArrayConstructor<CssSelector> ARRAY_CONSTRUCTOR = new PsiElementArrayConstructor<CssSelector>() {
    public CssSelector[] newPsiElementArray(final int length) {
      // A zero length reuses the shared empty array instead of allocating a new one.
      return length == 0 ? CssSelector.EMPTY_ARRAY : new CssSelector[length];
    }
  };
  /**
   * Only simple selectors and the ">" and "+" tokens are kept, so a descendant combinator shows up
   * as two adjacent simple selectors.
   */
  private static final TokenSet ELEMENT_FILTER =
    TokenSet.create(CssElementTypes.CSS_SIMPLE_SELECTOR, CssElementTypes.CSS_GT, CssElementTypes.CSS_PLUS);
  private PsiElement[] myElements;

  CssSelectorImpl() {
    super(CssElementTypes.CSS_SELECTOR);
  }

  public PsiElement[] getElements() {
    // checkIfCached runs first so initCache has filled myElements before it is returned.
    checkIfCached();
    return myElements;
  }

  protected void initCache() {
    myElements = getChildrenAsPsiElements(ELEMENT_FILTER, PsiElementArrayConstructor.PSI_ELEMENT_ARRAY_CONSTRUCTOR);
  }

  /**
   * Counts ids separately; classes, attributes and pseudo-classes together; and non-universal
   * element names. Example: "ul#nav li.active" gives Specificity(1, 1, 2).
   */
  public Specificity getSpecificity() {
    int idAttributesNumber = 0;
    int attributesNumber = 0;
    int elementNamesNumber = 0;
    final PsiElement[] elements = getElements();
    for (final PsiElement element : elements) {
      if (element instanceof CssSimpleSelector) {
        final CssSimpleSelector simpleSelector = (CssSimpleSelector)element;
        for (final CssSelectorSuffix suffix : simpleSelector.getSelectorSuffixes()) {
          if (suffix instanceof CssClass || suffix instanceof CssAttribute || suffix instanceof CssPseudoClass) {
            attributesNumber++;
          }
          else if (suffix instanceof CssIdSelector) {
            idAttributesNumber++;
          }
        }
        if (!simpleSelector.isUniversalSelector()) {
          elementNamesNumber++;
        }
      }
    }
    return new Specificity(idAttributesNumber, attributesNumber, elementNamesNumber);
  }

  /**
   * Starts at the rightmost simple selector, which must match the given tag itself. For each
   * selector further left, it moves to a related tag first. A descendant step keeps climbing
   * ancestors until one matches, while after ">" or "+" only one candidate is tried. Example: for
   * "ul li", li must match the tag, then ancestors are tried until one matches ul or the root is
   * passed.
   */
  public boolean isMatch(final XmlTag htmlTag, final CssResolver resolver) {
    boolean isMatch = true;

    PsiElement[] elements = getElements();
    XmlTag tag = htmlTag;
    final int size1 = elements.length;

    // True means the next selector gets exactly one candidate tag. It starts true because the
    // rightmost selector must match the tag itself.
    boolean childSelector = true;
    boolean immediatelyFollowingSelector = false;

    int j = size1 - 1;

    for (int i = j; i >= 0; --i) {
      final PsiElement element = elements[i];
      if (element instanceof CssSimpleSelector) {
        final CssSimpleSelector selector = (CssSimpleSelector)element;
        do {
          // Only selectors left of the rightmost one move the tag. Each retry of this loop moves
          // one step further.
          if (i < j) {
            PsiElement _parent;
            if (immediatelyFollowingSelector) {
              immediatelyFollowingSelector = false;
              childSelector = true;
              _parent = tag;
              // For "+", the previous sibling tag is used, skipping non-tag siblings such as text.
              // The child flag is set so that sibling is the only candidate.
              do {
                _parent = _parent.getPrevSibling();
              }
              while (_parent != null && !(_parent instanceof XmlTag));
            }
            else {
              _parent = tag.getParent();
              // parent == null - when only fragment of ccs is matched
              if (!(_parent instanceof XmlTag)) _parent = null;
            }

            // Running out of parents or siblings ends the whole match as false.
            if (_parent == null) {
              isMatch = false;
              break;
            }
            else {
              tag = (XmlTag)_parent;
            }
          }

          isMatch = selector.isMatch(tag, resolver);

          // A single-candidate step that fails ends the match. Otherwise the flag clears, so a
          // descendant step climbs again on the next pass.
          if (childSelector && !isMatch) break;

          childSelector = false;
        }
        while (!isMatch);

        if (!isMatch) break;
      }
      else if (element instanceof XmlToken) {
        final XmlToken token = (XmlToken)element;
        final IElementType tokenType = token.getTokenType();

        // ">" only sets a flag. It takes effect when the simple selector to its left is processed.
        if (tokenType == CssElementTypes.CSS_GT) {
          childSelector = true;
        }
        else if (tokenType == CssElementTypes.CSS_PLUS) {
          immediatelyFollowingSelector = true;
        }
        else {
          // Any token other than ">" or "+", or any element that is not a simple selector, raises
          // a RuntimeException naming its type or class.
          throw new RuntimeException("" + tokenType);
        }
      }
      else {
        throw new RuntimeException("" + element.getClass());
      }
    }
    return isMatch;
  }

  /**
   * CssElementVisitor gets visitCssSelector. Any other visitor gets the generic visitElement.
   */
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssSelector(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
