/*
 * Reports a minus sign directly before a number in a classic-CSS declaration whose property does
 * not accept negative values. The visitor hands strings and CSS tokens to processElement, which
 * acts only on minus tokens. It finds the enclosing declaration and canonicalises the property
 * name through the descriptor provider. It skips properties that allow negatives, that fail to
 * resolve, or that are vendor-specific. A problem then spans the minus and the following number,
 * with a fix that removes the minus.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.RemoveElementAction;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssNegativeValueInspection extends CssBaseInspection {
  /**
   * Names compared with the canonical property name; margin and padding match as substrings, the
   * others exactly.
   */
  @NonNls private static final String MARGIN_PROPERTY_NAME = "margin";
  @NonNls private static final String PADDING_PROPERTY_NAME = "padding";
  @NonNls private static final String LETTER_SPACING_PROPERTY_NAME = "letter-spacing";
  @NonNls private static final String WORD_SPACING_PROPERTY_NAME = "word-spacing";
  @NonNls private static final String TEXT_INDENT_PROPERTY_NAME = "text-indent";
  @NonNls private static final String TOP_PROPERTY_NAME = "top";
  @NonNls private static final String RIGHT_PROPERTY_NAME = "right";
  @NonNls private static final String BOTTOM_PROPERTY_NAME = "bottom";
  @NonNls private static final String LEFT_PROPERTY_NAME = "left";
  @NonNls private static final String BACKGROUND_POSITION_PROPERTY_NAME = "background-position";
  @NonNls private static final String BACKGROUND_PROPERTY_NAME = "background";
  @NonNls private static final String VERTICAL_ALIGN = "vertical-align";
  @NonNls private static final String BOX_SHADOW_PROPERTY_NAME = "box-shadow";
  @NonNls private static final String Z_INDEX = "z-index";

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return CssBundle.message("css.inspections.negative.value");
  }

  @NonNls
  @NotNull
  @Override
  public String getShortName() {
    return "CssNegativeValueInspection";
  }

  /**
   * Decides from the canonical name, and for box-shadow from the position of the value within the
   * list, whether a minus is acceptable.
   */
  private static boolean isNegativeAllowed(@NotNull final String propertyName, PsiElement element) {
    if (BOX_SHADOW_PROPERTY_NAME.equals(propertyName)) {
      // The minus must sit inside a term that belongs to a term list; otherwise a box-shadow minus
      // counts as not allowed.
      CssTerm term = PsiTreeUtil.getParentOfType(element, CssTerm.class);
      if (term == null) return false;
      PsiElement parent = term.getParent();
      if (!(parent instanceof CssTermList)) return false;
      CssTermList termList = (CssTermList)parent;
      // Counts the length terms, negative or not, that come before this term among the list's
      // children.
      int index = 0;
      PsiElement child = termList.getFirstChild();
      while (child != null && child != term) {
        if (child instanceof CssTerm) {
          CssTermType termType = ((CssTerm)child).getTermType();
          if (termType == CssTermTypes.LENGTH || termType == CssTermTypes.NEGATIVE_LENGTH) {
            index++;
          }
        }
        child = child.getNextSibling();
      }
      // Only the third length is rejected: in "box-shadow: 1px 2px -3px" the minus term has index
      // 2, while in "-1px 2px" it has index 0 and passes.
      return index != 2;
    }
    // Substring tests let any name containing "margin" or "padding", such as "margin-top", pass.
    return propertyName.indexOf(MARGIN_PROPERTY_NAME) != -1
           || propertyName.indexOf(PADDING_PROPERTY_NAME) != -1

           || LETTER_SPACING_PROPERTY_NAME.equals(propertyName)
           || WORD_SPACING_PROPERTY_NAME.equals(propertyName)
           || TEXT_INDENT_PROPERTY_NAME.equals(propertyName)
           || TOP_PROPERTY_NAME.equals(propertyName)
           || RIGHT_PROPERTY_NAME.equals(propertyName)
           || BOTTOM_PROPERTY_NAME.equals(propertyName)
           || BACKGROUND_POSITION_PROPERTY_NAME.equals(propertyName)
           || BACKGROUND_PROPERTY_NAME.equals(propertyName)
           || LEFT_PROPERTY_NAME.equals(propertyName)
           || VERTICAL_ALIGN.equals(propertyName)
           || Z_INDEX.equals(propertyName)
           || "text-shadow".equals(propertyName)
      ;
  }

  @NotNull
  @Override
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {

      @Override
      public void visitCssString(CssString cssString) {
        if (!isSuitableElement(cssString)) return;
        processElement(cssString, holder);
      }

      @Override
      public void visitXmlToken(XmlToken token) {
        if (!isSuitableElement(token)) return;
        // Only CSS tokens are passed on; other XML tokens are ignored, and every token still goes
        // to the superclass handler.
        if (token instanceof CssTreeElementFactory.CssTokenImpl) {
          processElement(token, holder);
        }
        super.visitXmlToken(token);
      }
    };
  }

  /**
   * Treats a declaration as unknown when any reference on its first child fails to resolve; a
   * first child with no references counts as known.
   */
  private static boolean isUnknownProperty(@NotNull final PsiElement element) {
    final PsiReference[] references = element.getFirstChild().getReferences();
    for (PsiReference reference : references) {
      PsiElement psiElement = reference.resolve();
      if (psiElement == null) return true;
    }
    return false;
  }

  /**
   * Works only on minus tokens; the assert relies on every visited element having an AST node.
   */
  private static void processElement(@NotNull final PsiElement element, @NotNull final ProblemsHolder holder) {
    ASTNode node = element.getNode();
    assert node != null;
    if (CssElementTypes.CSS_MINUS == node.getElementType()) {
      CssDeclaration declaration = CssUtil.getDeclaration(element);
      if (declaration == null) return;

      CssElementDescriptorProvider descriptorProvider = CssDescriptorsUtil.findDescriptorProvider(declaration);
      // Declarations with no provider, or whose provider does not cover classic CSS, are left
      // alone.
      if (descriptorProvider == null || !descriptorProvider.providesClassicCss()) return;

      String propertyName = declaration.getPropertyName();

      CssPropertyDescriptor propertyDescriptor = descriptorProvider.getPropertyDescriptor(propertyName, declaration);
      if (propertyDescriptor != null) {
        // Without a descriptor, the declared name is checked as written.
        propertyName = propertyDescriptor.toCannonicalName(propertyName);
      }

      // All three tests must fail before a report, so an allowed, unresolved or vendor-specific
      // property is never flagged.
      if (!isNegativeAllowed(propertyName, element) && !isUnknownProperty(declaration) &&
          !CssElementDescriptorFactory.isVendorSpecificElement(propertyName)) {
        PsiElement sibling = element.getNextSibling();
        // At most one whitespace node between the minus and the number is skipped.
        if (sibling instanceof PsiWhiteSpace) sibling = sibling.getNextSibling();
        // Only a following number term triggers the report; a minus before anything else is
        // ignored.
        if (sibling != null && sibling.getNode().getElementType() == CssElementTypes.CSS_NUMBER_TERM) {
          // The range runs from the minus to the number, and the fix removes only the minus,
          // leaving the positive value in place.
          ProblemDescriptor descriptor = holder.getManager().createProblemDescriptor(
            element,
            sibling,
            CssBundle.message("css.inspections.negative.value.text", propertyName),
            ProblemHighlightType.LIKE_UNKNOWN_SYMBOL,
            holder.isOnTheFly(),
            new RemoveElementAction(element)
          );
          holder.registerProblem(descriptor);
        }
      }
    }
  }
}
