/*
 * Matches a CSS class selector against XML and HTML tags and supplies its name and navigation
 * presentation. The name comes from the identifier token with Unicode escapes decoded. isMatch
 * passes it to the static doCheckForMatch, which first reads the named attribute directly. If that
 * attribute is absent, it falls back to other attributes whose values carry class-or-id
 * references. Each candidate value is split on spaces and tabs and compared token by token,
 * ignoring case for HTML tags.
 */
package com.intellij.psi.css.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.impl.util.CssInHtmlClassOrIdReferenceProvider;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.references.HtmlCssClassOrIdReference;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

final class CssClassImpl extends CssElementImpl implements CssClass {

  @NonNls private static final String CLASS_ATTR_NAME = "class";

  CssClassImpl() {
    super(CssElementTypes.CSS_CLASS);
  }

  public String getName() {
    // Decoding the escapes here means isMatch compares the decoded name, not the raw source text.
    return UnicodeUtil.transformUnicodes(CssImplUtil.getText(this.getToken(CssElementTypes.CSS_IDENT)));
  }

  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    final XmlToken token = getToken(CssElementTypes.CSS_IDENT);
    // The identifier token is rewritten in place, so the same element is returned rather than a
    // new one.
    CssUtil.replaceToken(token, name);
    return this;
  }

  public boolean isMatch(final XmlTag element, final CssResolver resolver) {
    return doCheckForMatch(element, CLASS_ATTR_NAME, getName(), resolver);
  }

  /**
   * Static, and takes the attribute name as a parameter, so the same matching serves any
   * attribute, not just "class". A resolver that ignores classes makes every tag match before the
   * tag or name are looked at.
   */
  static boolean doCheckForMatch(final XmlTag htmlTag, final String attrNameToCheck, String name, final CssResolver resolver) {
    if (!resolver.isCareAboutClasses()) return true;
    final String value = htmlTag.getAttributeValue(attrNameToCheck);

    if (name == null) return false;

    // Only HTML tags are case-insensitive: both the name here and each attribute value in
    // checkValue are lowercased. XML tags are compared exactly.
    final boolean caseInsensitive = htmlTag instanceof HtmlTag;
    if (caseInsensitive) name = name.toLowerCase();

    // With no literal attribute, values are gathered elsewhere; a null list means no candidate
    // attribute was found, so the tag does not match.
    if (value == null) {
      final List<String> values = findAppropriateClassOrIdAttributeValues(htmlTag, attrNameToCheck, resolver);
      if (values == null) {
        return false;
      }
      else {
        for (String classValue : values) {
          if (checkValue(caseInsensitive, classValue, name)) {
            return true;
          }
        }
      }
      return false;
    }
    else {
      return checkValue(caseInsensitive, value, name);
    }
  }

  /**
   * Example: for an HTML tag, value "Nav main\tActive" and name "active" lowercase to "nav
   * main\tactive", which splits into nav, main and active, so the result is true.
   */
  private static boolean checkValue(final boolean caseInsensitive, String value, final String name) {
    if (caseInsensitive) value = value.toLowerCase();
    final Iterable<String> styleNames = StringUtil.tokenize(value, " \t");
    for (String styleName : styleNames) {
      if (styleName.equals(name)) return true;
    }
    return false;
  }

  /**
   * Returns the class names from the attribute the resolver names, if the tag has it. Otherwise it
   * collects names from every attribute whose name contains attrNameToCheck and whose value holds
   * an HtmlCssClassOrIdReference. It returns null when no such attribute exists.
   */
  private static List<String> findAppropriateClassOrIdAttributeValues(XmlTag tag, final String attrNameToCheck, final CssResolver resolver) {
    final String attrName = resolver.getResolvedAttrName();
    final XmlAttribute attrValue = attrName != null ? tag.getAttribute(attrName) : null;
    if (attrValue != null) {
      final XmlAttributeValue value = attrValue.getValueElement();
      // A resolved attribute with no value element yields an empty list, so the caller finds no
      // match without trying other attributes.
      return value != null ? CssInHtmlClassOrIdReferenceProvider.getClassNames(value.getValue(), value, null) : Collections.<String>emptyList();
    }

    List<String> result = null;
    for (XmlAttribute attr : tag.getAttributes()) {
      final String attrname = attr.getName().toLowerCase();

      // This is a substring test on the lowercased name. For attrNameToCheck "class", an attribute
      // named "styleClass" becomes "styleclass" and is considered.
      if (attrname.contains(attrNameToCheck)) {
        final XmlAttributeValue xmlAttributeValue = attr.getValueElement();
        if (xmlAttributeValue != null) {
          final PsiReference[] references = xmlAttributeValue.getReferences();
          if (findClassOrIdReference(references)) {
            // The list is created lazily, so a tag with no qualifying attribute keeps the null
            // result.
            if (result == null) result = new ArrayList<String>(1);
            final String value = attr.getValue();
            if (value != null) {
              final List<String> names = CssInHtmlClassOrIdReferenceProvider.getClassNames(value, xmlAttributeValue, null);
              result.addAll(names);
            }
          }
        }
      }
    }

    return result;
  }

  private static boolean findClassOrIdReference(final PsiReference[] references) {
    for (PsiReference r : references) {
      if (r instanceof HtmlCssClassOrIdReference) return true;
    }
    return false;
  }

  public ItemPresentation getPresentation() {
    return new CssItemPresentation(this);
  }
}
