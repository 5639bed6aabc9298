/*
 * Describes one CSS property for the editor: it holds the quick-doc fields given at construction,
 * builds HTML documentation, decides whether the property is a shorthand, and maps a shorthand
 * declaration's terms to the PSI elements that feed one longhand property. The value descriptor is
 * assigned after construction by setValue, and getValue, isShorthandValue and getShorthandPsiValue
 * read it, so setValue has to run first. The per-side and per-corner lookups rely on
 * buildFullContext, which chains the declaration's value terms into linked contexts whose last
 * link is the final term.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.lang.documentation.DocumentationUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPropertyValue;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.impl.util.CssDocumentationProvider;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.xml.util.ColorSampleLookupValue;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssPropertyDescriptorImpl extends AbstractCssPropertyDescriptor {
  @NonNls       private static final String BR = "<br>";

  /**
   * Prefix that getExternalUrl joins with a property name for the reference and demo links.
   */
  @NonNls        private static final String BASE_EXTERNAL_URL = "http://reference.sitepoint.com/css/";

  private final String myInitialValue;
  private final String myAppliesTo;
  private final String myInherited;
  private final String myPercentages;
  private final String myMediaGroup;
  private final String myHelpRef;
  private final CssPropertyDescriptor.CssVersion myCssVersion;
  private final String myPropertyName;
  /**
   * Not final and null until setValue is called.
   */
  private CssPropertyValueImpl myValue;

  @NotNull
  private String getDocMessage() {
    return CssBundle.message("css.quick.doc",myInitialValue,myAppliesTo,myInherited,myPercentages,myMediaGroup);
  }

  /**
   * Builds HTML in this order: the name heading, the quick-doc fields, a "see also" link for each
   * reference name, a color preview when the context resolves to a color, and then a template
   * holding the internal documentation URL plus the external reference and demo URLs.
   */
  @Override
  public String generateDoc(PsiElement context) {
    StringBuilder buf = new StringBuilder();

    DocumentationUtil.formatEntityName(CssBundle.message("property.name"), myPropertyName, buf);

    buf.append(getDocMessage());

    String[] refNames = getRefNames();

    // Properties without reference names get no "see also" line.
    if (refNames != null) {
      buf.append(CssBundle.message("see.also"));

      for (String s : refNames) {
        createHyperlink(buf, s, s);
        buf.append("&nbsp;");
      }

      buf.append(BR);
    }

    if (context != null) {
      PsiElement child = context.getLastChild();
      // Prefers the context's last child and falls back to the context itself when it has no
      // children.
      Color color = CssUtil.getColor(child != null ? child : context);

      if (color != null) {
        ColorSampleLookupValue.addColorPreviewAndCodeToLookup(color, null, buf);
      }
    }

    String s = CssBundle
      .message("css.quickdoc.additional.template", CssDocumentationProvider.getDocumentationUrlFor(this), getExternalUrl(myPropertyName),
               getExternalUrl(myPropertyName + "/demo"));
    return buf.toString() + s;
  }

  /**
   * Strips every leading hyphen before joining, so "-moz-border-radius" becomes
   * "moz-border-radius"; an empty name yields the bare prefix.
   */
  private static String getExternalUrl(String propertyName) {
    while (propertyName.startsWith("-")) {
      propertyName = propertyName.substring(1);
    }
    return BASE_EXTERNAL_URL + propertyName;
  }

  /**
   * In generateDoc the link target and the label are the same name.
   */
  private static void createHyperlink(StringBuilder buffer, String refText, String label) {
    buffer.append("<a href=\"psi_element://").append(refText).append("\">").append(label).append("</a>");
  }

  public CssPropertyDescriptorImpl(@NotNull String propertyName,
                                   @NotNull String initialValue,
                                   @NotNull String appliesTo,
                                   @NotNull String inherited,
                                   @NotNull String percentages,
                                   @NotNull String mediaGroup,
                                   @NotNull String helpRef,
                                   @NotNull CssPropertyDescriptor.CssVersion version) {
    myPropertyName = propertyName;
    myInitialValue = initialValue;
    myAppliesTo = appliesTo;
    myInherited = inherited;
    myPercentages = percentages;
    myMediaGroup = mediaGroup;
    myHelpRef = helpRef;
    myCssVersion = version;
  }

  /**
   * The checks run in order and the first match decides; a property with reference names, or
   * "overflow", is always a shorthand.
   */
  @Override
  public boolean isShorthandValue() {
    if (getRefNames() != null) {
      return true;
    }

    if ("overflow".equals(getPropertyName())) {
      return true;
    }
    String propertyName = getPropertyName();
    // Among -moz-border-radius names only the exact name counts, so "-moz-border-radius-topleft"
    // returns false here and never reaches the border-radius test below.
    if (propertyName.startsWith("-moz-border-radius")) {
      return propertyName.equals("-moz-border-radius");
    }

    if (propertyName.contains("border-radius")) {
      return true;
    }

    // Border-image names count only when they name no side, e.g. "border-image" returns true while
    // "border-top-image" falls through to the value check.
    if (propertyName.contains("border") && propertyName.contains("image")) {
      String[] sides = new String[]{"left", "right", "bottom", "top"};
      boolean containsSide = false;

      for (String s : sides) {
        if (propertyName.contains(s)) {
          containsSide = true;
        }
      }
      if (!containsSide) {
        return true;
      }
    }

    // Otherwise a value whose completion context can be up to four terms long, like a per-side
    // property, is treated as a shorthand.
    return getValue().getMaxCompletionContextLength() == 4;
  }

  @Override
  public boolean isValidValue(@NotNull PsiElement element) {
    // Vendor-specific property names, or values whose lowercased text is vendor-specific, are
    // accepted without checking the value grammar.
    if (CssElementDescriptorFactory.isVendorSpecificElement(getPropertyName())) {
      return true;
    }

    String text = element.getText();
    if (text != null && CssElementDescriptorFactory.isVendorSpecificElement(text.toLowerCase())) {
      return true;
    }

    return super.isValidValue(element);
  }

  @Override
  @NotNull
  public CssPropertyValue getValue() {
    return myValue;
  }

  @Override
  public boolean requiresUnits() {
    // Only line-height is reported as not needing units.
    return !"line-height".equals(getPropertyName());
  }

  void setValue(@NotNull CssPropertyValueImpl value) {
    myValue = value;
  }

  /**
   * Each path element becomes a context whose parent is the previous one, so the result is the
   * last element and getParent walks backwards; an empty path gives null.
   */
  @Nullable
  static CssCompletionContext buildFullContext(CssDeclaration decl) {
    List<PsiElement> psiElements = buildContextPath(decl.getValue(), true);
    CssCompletionContext c = null;

    for (PsiElement each : psiElements) {
      c = CssCompletionContext.createContext(each, c);
    }
    return c;
  }

  @Override
  @NotNull
  public String[] expand(@NotNull CssDeclaration declaration) {
    // Expansion needs both a shorthand property and at least one term in the declaration.
    if (isShorthandValue() && !isEmptyValue(declaration)) {
      return CssShorthandExpandProcessor.create(this).expand(declaration);
    }
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  @Override
  @Nullable
  public PsiElement[] getShorthandPsiValue(@NotNull CssDeclaration decl, @NotNull String propertyName) {
    CssPropertyValue value = CssShorthandExpandProcessor.create(this).getPropertyValue(decl, propertyName);

    if (value == null) {
      return null;
    }

    // Rewrites corner names such as "-moz-border-radius-topleft" to "-moz-border-radius-top-left"
    // so the corner tests below match.
    if (myPropertyName.startsWith("-moz-border-radius")) {
      propertyName = propertyName.replace("top", "top-");
      propertyName = propertyName.replace("bottom", "bottom-");
    }

    if (myPropertyName.contains("border-radius") || (myPropertyName.contains("border") && myPropertyName.contains("image"))) {
      CssCompletionContext c = buildFullContext(decl);

      assert c != null;

      // Follows the corner order of border-radius: with two values, top-right and bottom-left take
      // the second (c) and the rest take the first; with three, bottom-right takes the third; with
      // four, c is bottom-left. Lengths outside one to four skip this switch and continue below.
      switch (c.getLength()) {
        case 1:
          return new PsiElement[]{c.getElement()};
        case 2:

          if (propertyName.contains("top-right") || propertyName.contains("bottom-left")) {
            return new PsiElement[]{c.getElement()};
          }
          return new PsiElement[]{c.getParent().getElement()};

        case 3:
          if (propertyName.contains("top-right") || propertyName.contains("bottom-left")) {
            return new PsiElement[]{c.getParent().getElement()};
          }
          else if (propertyName.contains("bottom-right")) {
            return new PsiElement[]{c.getElement()};
          }
          else {
            return new PsiElement[]{c.getParent().getParent().getElement()};
          }
        case 4:
          if (propertyName.contains("bottom-left")) {
            return new PsiElement[]{c.getElement()};
          }
          else if (propertyName.contains("bottom-right")) {
            return new PsiElement[]{c.getParent().getElement()};
          }
          else if (propertyName.contains("top-right")) {
            return new PsiElement[]{c.getParent().getParent().getElement()};
          }
          else {
            return new PsiElement[]{c.getParent().getParent().getParent().getElement()};
          }
      }
    }

    if (is4ValueProperty() || getPropertyName().contains("border-image")) {
      CssCompletionContext c = buildFullContext(decl);

      assert c != null;

      // Follows the side order of four-value properties: with two values, left and right take the
      // second; with four, c is left, its parent bottom, then right, then top.
      switch (c.getLength()) {
        case 1:
          return new PsiElement[]{c.getElement()};
        case 2:

          if (propertyName.contains("left") || propertyName.contains("right")) {
            return new PsiElement[]{c.getElement()};
          }
          return new PsiElement[]{c.getParent().getElement()};

        case 3:
          // c holds the last (bottom) value, its parent the left/right value, and the first one is top
          if (propertyName.contains("bottom")) {
            return new PsiElement[]{c.getElement()};
          }
          else if (propertyName.contains("top")) {
            return new PsiElement[]{c.getParent().getParent().getElement()};
          }
          else {
            return new PsiElement[]{c.getParent().getElement()};
          }
        case 4:
          if (propertyName.contains("left")) {
            return new PsiElement[]{c.getElement()};
          }
          else if (propertyName.contains("bottom")) {
            return new PsiElement[]{c.getParent().getElement()};
          }
          else if (propertyName.contains("right")) {
            return new PsiElement[]{c.getParent().getParent().getElement()};
          }
          else {
            return new PsiElement[]{c.getParent().getParent().getParent().getElement()};
          }
      }
    }
    else {
      // For other shorthands, walks from the last term back to the first, keeps the terms the
      // longhand's value claims, and prepends each so the result keeps source order.
      CssCompletionContext c = buildFullContext(decl);
      LinkedList<PsiElement> values = new LinkedList<PsiElement>();

      while (c != null) {
        PsiElement element = c.getElement();

        if (value.isValueBelongs(element)) {
          values.addFirst(element);
        }
        c = c.getParent();
      }

      return values.toArray(new PsiElement[values.size()]);
    }
    // Reached only when a context length falls outside one to four.
    return null;
  }

  /**
   * Looks only at direct children of the declaration value; one CssTerm is enough to make it
   * non-empty.
   */
  private static boolean isEmptyValue(@NotNull CssDeclaration decl) {
    for (PsiElement each : decl.getValue().getChildren()) {
      if (each instanceof CssTerm) {
        return false;
      }
    }
    return true;
  }

  @Override
  public CssPropertyDescriptor.CssVersion getCssVersion() {
    return myCssVersion;
  }

  @Override
  @Nullable
  public String getHelpRef() {
    return myHelpRef;
  }

  @Override
  @NotNull
  public String getPropertyName() {
    return myPropertyName;
  }

  @Nullable
  public String getInherited() {
    return myInherited;
  }

  @Override
  @NotNull
  public String toCannonicalName(@NotNull String propertyName) {
    // Lowercasing makes property names compare case-insensitively.
    return propertyName.toLowerCase();
  }
}
