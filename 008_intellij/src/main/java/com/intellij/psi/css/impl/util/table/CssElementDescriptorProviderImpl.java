/*
 * Answers descriptor queries for plain CSS. Property names are lower-cased and looked up in
 * CssElementDescriptorFactory. A type selector is accepted when it is * or one of the listed HTML
 * element names, compared in lower case. Because isMyContext accepts every context, the loop in
 * CssDescriptorsUtil.findDescriptorProvider stops at this provider whenever it reaches it.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssPropertyDescriptor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The descriptors of plain CSS: the properties of the bundled tables, and the HTML elements that
 * selectors name.
 */
public class CssElementDescriptorProviderImpl extends CssElementDescriptorProvider {
  /** The elements of HTML 4.01. */
  @NonNls private static final Set<String> HTML_ELEMENTS = new HashSet<String>(Arrays.asList(
    "a", "abbr", "acronym", "address", "applet", "area", "b", "base", "basefont", "bdo", "big", "blockquote", "body", "br",
    "button", "caption", "center", "cite", "code", "col", "colgroup", "dd", "del", "dfn", "dir", "div", "dl", "dt", "em",
    "fieldset", "font", "form", "frame", "frameset", "h1", "h2", "h3", "h4", "h5", "h6", "head", "hr", "html", "i", "iframe",
    "img", "input", "ins", "isindex", "kbd", "label", "legend", "li", "link", "map", "menu", "meta", "noframes", "noscript",
    "object", "ol", "optgroup", "option", "p", "param", "pre", "q", "s", "samp", "script", "select", "small", "span",
    "strike", "strong", "style", "sub", "sup", "table", "tbody", "td", "textarea", "tfoot", "th", "thead", "title", "tr",
    "tt", "u", "ul", "var"));

  /**
   * Any context is accepted, null included.
   */
  public boolean isMyContext(PsiElement context) {
    return true;
  }

  /**
   * Lower-casing makes the lookup case-insensitive, so MARGIN-Top and margin-top reach the same
   * descriptor; the context plays no part.
   */
  public CssPropertyDescriptor getPropertyDescriptor(@NotNull String propertyName, PsiElement context) {
    return CssElementDescriptorFactory.getDescriptor(propertyName.toLowerCase());
  }

  /**
   * Element names match in any case, so DIV matches div, but the universal selector must be
   * exactly *. A class, id or compound selector such as div.x is not in the set and gives false.
   */
  public boolean isPossibleSelector(@NotNull String selector, PsiElement context) {
    return "*".equals(selector) || HTML_ELEMENTS.contains(selector.toLowerCase());
  }

  public boolean providesClassicCss() {
    return true;
  }

  /**
   * No selector documentation is provided: this method and the next return null for every
   * selector.
   */
  public String generateDocForSelector(String selector, PsiElement context) {
    return null;
  }

  public PsiElement getDocumentationElementForSelector(String selector, PsiElement context) {
    return null;
  }
}
