/*
 * Builds the composite tree node for each element type the parser emits. SCSS types map to their
 * own PSI classes, and every other type goes to the inherited CSS factory.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SCSSElementTypes;

public class SCSSTreeElementFactory extends CssTreeElementFactory {

  @NotNull
  public CompositeElement createComposite(IElementType elementType) {
    // Each check compares by reference against an SCSS element-type constant, and the first match
    // wins.
    if (elementType == SCSSElementTypes.SCSS_VARIABLE_DECLARATION) {
      return new SCSSVariableDeclarationImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_VARIABLE) {
      return new SCSSVariableImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_MIXIN_DECLARATION) {
      return new SCSSMixinDeclarationImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_INCLUDE) {
      return new SCSSIncludeImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_OPERATION) {
      return new SCSSOperationImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_IF_STATEMENT) {
      return new SCSSIfStatementImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_WHILE_STATEMENT) {
      return new SCSSWhileStatementImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_FOR_STATEMENT) {
      return new SCSSForStatementImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_EXTEND_STATEMENT) {
      return new SCSSExtendStatementImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_WARN_STATEMENT) {
      return new SCSSWarnStatementImpl();
    }
    if (elementType == SCSSElementTypes.SCSS_DEBUG_STATEMENT) {
      return new SCSSDebugStatementImpl();
    }
    // A type that neither this factory nor the CSS factory knows gives null from super. That null
    // is turned into an IllegalStateException naming the type, keeping the NotNull contract.
    final CompositeElement result = super.createComposite(elementType);
    if (result != null) {
      return result;
    }
    throw new IllegalStateException("Unknown element type: " + elementType);
  }

  /**
   * Returns null for every lazy-parseable type instead of delegating to the CSS factory.
   */
  public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence buffer) {
    return null;
  }
}
