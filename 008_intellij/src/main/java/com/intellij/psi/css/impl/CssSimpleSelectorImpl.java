/*
 * Reads the leading tokens of a CSS simple selector into an element name and an optional namespace
 * prefix. It caches them with the selector's suffixes and tests an XML tag against the selector.
 * initCache fills the cached fields, and getElementName, getSelectorSuffixes and
 * isUniversalSelector call checkIfCached first so the cache exists before it is read. isMatch
 * passes only when the name test passes and every suffix accepts the tag.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;

final class CssSimpleSelectorImpl extends CssElementImpl implements CssSimpleSelector {

  private String elementName;
  private String namespaceName;
  private CssSelectorSuffix[] mySelectorSuffixes;
  private boolean myUniversalSelector;

  CssSimpleSelectorImpl() {
    super(CssElementTypes.CSS_SIMPLE_SELECTOR);
  }

  public String getElementName() {
    checkIfCached();
    return elementName;
  }

  /**
   * Recognises three token shapes: a leading pipe as in "|p" drops the pipe and leaves no
   * namespace; "svg", "|", "rect" gives namespace svg and name rect; otherwise the first token is
   * the name.
   */
  protected void initCache() {
    PsiElement nameChild = getFirstChild();
    PsiElement nsChild = null;
    if (nameChild instanceof XmlToken) {
      final PsiElement secondChild = nameChild.getNextSibling();
      if (((XmlToken)nameChild).getTokenType() == CssElementTypes.CSS_PIPE) {
        nameChild = secondChild;
      }
      else if (secondChild instanceof XmlToken && ((XmlToken)secondChild).getTokenType() == CssElementTypes.CSS_PIPE) {
        nsChild = nameChild;
        nameChild = secondChild.getNextSibling();
      }
    }
    if (nameChild instanceof XmlToken) {
      elementName = nameChild.getText();
    } else {
      // A selector whose first child is not a token, such as one starting with a suffix, gets an
      // empty name, which the next step treats as universal.
      elementName = "";
    }
    if (nsChild != null) {
      namespaceName = nsChild.getText();
    }
    else {
      namespaceName = null;
    }
    myUniversalSelector = "".equals(elementName) || "*".equals(elementName);
    mySelectorSuffixes = getSelectorSuffixList().getSelectorSuffixes();
  }

  private CssSelectorSuffixListImpl getSelectorSuffixList() {
    return (CssSelectorSuffixListImpl)getChildOfType(CssSelectorSuffixListImpl.class);
  }

  public CssSelectorSuffix[] getSelectorSuffixes() {
    checkIfCached();
    return mySelectorSuffixes;
  }

  public boolean isUniversalSelector() {
    checkIfCached();
    return myUniversalSelector;
  }

  /**
   * Walks the suffixes from last to first and stops at the first one that rejects the tag; a null
   * array gives false, while an empty array gives true.
   */
  private static boolean isMatch(XmlTag tag, CssSelectorSuffix[] selectorSuffixes, CssResolver resolver) {
    boolean match = true;
    if (selectorSuffixes != null) {
      for (int i = selectorSuffixes.length - 1; i >= 0; i--) {
        CssSelectorSuffix selectorSuffix = selectorSuffixes[i];
        if (!selectorSuffix.isMatch(tag, resolver)) {
          match = false;
          break;
        }
      }
    }
    else {
      match = false;
    }
    return match;
  }

  public boolean isMatch(XmlTag tag, CssResolver resolver) {
    boolean nameMatch = isUniversalSelector();
    nameMatch = nameMatch || elementNameMatches(tag);
    return nameMatch && isMatch(tag, getSelectorSuffixes(), resolver);
  }

  /**
   * Compares the tag's local name case-insensitively, so selector DIV matches tag div; the
   * namespace prefix plays no part here.
   */
  private boolean elementNameMatches(XmlTag tag) {
    String tagName = tag.getLocalName();
    String elementName = getElementName();
    return elementName != null && elementName.equalsIgnoreCase(tagName);
  }

  public String getNamespaceName() {
    return namespaceName;
  }

}
