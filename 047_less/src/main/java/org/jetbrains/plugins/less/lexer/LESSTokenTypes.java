/*
 * Declares the LESS-specific comment and variable token types that the lexer and parser share.
 */
package org.jetbrains.plugins.less.lexer;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.less.LESSElementType;
import org.jetbrains.plugins.less.LESSTokenType;

public interface LESSTokenTypes {
  IElementType COMMENT = new LESSElementType("LESS_COMMENT");
  IElementType VARIABLE = new LESSTokenType("LESS_VARIABLE");
}
