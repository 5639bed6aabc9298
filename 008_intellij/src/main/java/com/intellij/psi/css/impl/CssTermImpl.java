/*
 * Classifies a CSS value term as a number, length, percentage, color, function result, URI or
 * plain identifier from the node type and text of its first child. getTermType caches the computed
 * type together with the text it came from and recomputes it when the element's text differs.
 * _calcTermType does the classification and returns IDENT for anything it does not recognise. Unit
 * suffixes are looked up in sorted string tables by binary search.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.xml.util.ColorSampleLookupValue;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssTermImpl extends CssElementImpl implements CssTerm {
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.impl.CssTermImpl");

  @NonNls private static final String COLOR_FUNCTION_NAME = "rgb";
  @NonNls private static final String COLOR_FUNCTION_NAME_2 = "rgba";
  @NonNls private static final String COLOR_FUNCTION_NAME_3 = "hsl";
  @NonNls private static final String COLOR_FUNCTION_NAME_4 = "hsla";
  @NonNls private static final String RECT_FUNCTION_NAME = "rect";
  @NonNls private static final String ATTR_FUNCTION_NAME = "attr";
  @NonNls private static final String COUNTER_FUNCTION_NAME = "counter";

  /**
   * Plain String ordering: binarySearch works only because each suffix table below is sorted in
   * this same order.
   */
  private static final Comparator ourSuffixComparator = new SuffixComparator();

  /**
   * Kept in ascending order for binary search, so a new unit must be inserted in place, not
   * appended.
   */
  @NonNls private static final String[] LENGTH_SUFFIXES = {
      "cm",
      "em",
      "ex",
      "in",
      "mm",
      "pc",
      "pt",
      "px",
  };
  @NonNls private static final String[] ANGLE_SUFFIXES = { "deg", "grad", "rad" };
  @NonNls private static final String[] FREQUENCY_SUFFIXES = { "hz", "khz" };
  @NonNls private static final String[] TIME_SUFFIXES = { "ms", "s" };
  /**
   * Cached result and the text it was computed from; both stay null until the first getTermType
   * call.
   */
  private CssTermType myTermType;
  private String myTermText;

  public CssTermImpl() {
    super(CssElementTypes.CSS_TERM);
  }

  @NotNull
  public CssTermType getTermType() {
    String text = null;
    // Compares the current text with the cached text, so editing "10px" to "10%" clears the cached
    // LENGTH and forces a recomputation.
    if (this.myTermType != null && myTermText != null) { // check cache stale
      text = getText();
      if (!myTermText.equals(text)) this.myTermType = null;
    }

    if (this.myTermType == null) {
      this.myTermType = _calcTermType();
      // Reuses the text already fetched by the stale check rather than reading it again.
      this.myTermText = text == null ? getText() : text;
    }

    if (this.myTermType == null) {
      LOG.info(String.format("Unknown CSS Term: %s", getText()));
      this.myTermType = CssTermTypes.IDENT;
    }

    return this.myTermType;
  }

  private CssTermType _calcTermType() {
    // Uses the original element found by PsiUtilBase when there is one, and this term otherwise.
    CssTerm term = PsiUtilBase.getOriginalElement(this, CssTerm.class);
    term = term == null ? this : term;
    
    final PsiElement child = term.getFirstChild();
    if (child != null) {
      final ASTNode astNode = child.getNode();
      if (astNode != null) {
        final IElementType type = astNode.getElementType();
        final ASTNode firstTreeChild = astNode.getFirstChildNode();
        final ASTNode lastTreeChild = astNode.getLastChildNode();
        // A bare number is NUMBER. With a unit, the lowercased unit is looked up in turn: 10PX
        // becomes px and gives LENGTH, 2khz gives FREQUENCY, 300ms gives TIME, and 90deg, found in
        // none of those tables, gives ANGLE; 50% gives PERCENTAGE.
        if (CssElementTypes.CSS_NUMBER_TERM == type) {
          if (CssElementTypes.CSS_NUMBER == firstTreeChild.getElementType()) {
            if (firstTreeChild == lastTreeChild) return CssTermTypes.NUMBER;
            if (CssElementTypes.CSS_IDENT == lastTreeChild.getElementType()) {
              final String suffixText = lastTreeChild.getText().toLowerCase();
              if (Arrays.binarySearch(LENGTH_SUFFIXES, suffixText, ourSuffixComparator) >= 0) return CssTermTypes.LENGTH;
              if (Arrays.binarySearch(FREQUENCY_SUFFIXES, suffixText, ourSuffixComparator) >= 0) return CssTermTypes.FREQUENCY;
              if (Arrays.binarySearch(TIME_SUFFIXES, suffixText, ourSuffixComparator) >= 0) return CssTermTypes.TIME;
              return CssTermTypes.ANGLE;
            }
            else if (CssElementTypes.CSS_PERCENT == lastTreeChild.getElementType()) return CssTermTypes.PERCENTAGE;
          }
        }
        else if (CssElementTypes.CSS_MINUS == type) {
          // A minus sign followed by a number term: -5px gives NEGATIVE_LENGTH, -5% gives
          // NEGATIVE_PERCENTAGE and -5 gives NEGATIVE_NUMBER; other shapes fall through to IDENT.
          final PsiElement numberTerm = child.getNextSibling();
          if (numberTerm != null) {
            final ASTNode node = numberTerm.getNode();
            if (node != null && CssElementTypes.CSS_NUMBER_TERM == node.getElementType()) {
              final ASTNode lastNumberTermNode = node.getLastChildNode();
              if (lastNumberTermNode != null) {
                if (CssElementTypes.CSS_IDENT == lastNumberTermNode.getElementType()) {
                  final String lenghtSuffixText = lastNumberTermNode.getText().toLowerCase();
                  if (Arrays.binarySearch(LENGTH_SUFFIXES, lenghtSuffixText, ourSuffixComparator) >= 0) {
                    return CssTermTypes.NEGATIVE_LENGTH;
                  }
                }
                else if (CssElementTypes.CSS_PERCENT == lastNumberTermNode.getElementType()) {
                  return CssTermTypes.NEGATIVE_PERCENTAGE;
                }
                else if (CssElementTypes.CSS_NUMBER == lastNumberTermNode.getElementType()) {
                  return CssTermTypes.NEGATIVE_NUMBER;
                }
              }
            }
          }
        }
        else if (CssElementTypes.CSS_HASH == type) {
          // Only three or six hex digits count as a color: #fff and #a0b1c2 give COLOR, while
          // #ffff gives IDENT.
          return matchHashColor() ? CssTermTypes.COLOR : CssTermTypes.IDENT;
        }
        else if (CssElementTypes.CSS_FUNCTION == type) {
          if (CssElementTypes.CSS_FUNCTION_TOKEN == firstTreeChild.getElementType()) {
            // The function token text is lowercased before it is compared with the name constants;
            // names that match none of them fall through to IDENT.
            final String text = firstTreeChild.getText().toLowerCase();
            if (COLOR_FUNCTION_NAME.equals(text) || COLOR_FUNCTION_NAME_2.equals(text)
                || COLOR_FUNCTION_NAME_3.equals(text) || COLOR_FUNCTION_NAME_4.equals(text)) {
              return CssTermTypes.COLOR;
            }
            else if (RECT_FUNCTION_NAME.equals(text)) return CssTermTypes.RECT;
            else if (ATTR_FUNCTION_NAME.equals(text)) return CssTermTypes.ATTR;
            else if (COUNTER_FUNCTION_NAME.equals(text)) return CssTermTypes.COUNTER;
          }
          //TODO other functions recognition
        }
        else if (CssElementTypes.CSS_URI == type) return CssTermTypes.URI;
        else if (CssElementTypes.CSS_IDENT == type) {
          // A plain identifier is a color if its lowercased text is a known named color or a
          // system color name, so Red gives COLOR; anything else ends as IDENT.
          final String colorName = getText().toLowerCase();
          if (ColorSampleLookupValue.getHexCodeForColorName(colorName) != null || ColorSampleLookupValue.isSystemColorName(colorName))
            return CssTermTypes.COLOR;
        }
      }
    }

    return CssTermTypes.IDENT;
  }

  private boolean matchHashColor() {
    final String s = getText().toLowerCase();
    // matches requires the whole string to fit the pattern, so any run of hex digits other than
    // three or six fails.
    return s.matches("#([0-9a-f]{3}|[0-9a-f]{6})$");
  }

  private static class SuffixComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      return ((String)o1).compareTo((String)o2);
    }
  }

  public void accept(@NotNull PsiElementVisitor visitor){
    // CSS visitors get the typed callback; any other visitor sees a generic element.
    if (visitor instanceof CssElementVisitor) ((CssElementVisitor)visitor).visitCssTerm(this);
    else visitor.visitElement(this);
  }
}
