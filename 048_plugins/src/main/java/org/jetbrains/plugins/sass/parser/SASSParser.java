/*
 * Parses SASS by indentation, giving the shared indentation parser the block, end-of-line and
 * indent types that SASS defines.
 */
package org.jetbrains.plugins.sass.parser;

import com.intellij.indentation.IndentationParser;
import com.intellij.lang.PsiParser;

import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

public class SASSParser extends IndentationParser implements PsiParser {

  public SASSParser() {
    super(SASSElementTypes.INDENT_BLOCK, SASSTokenTypes.EOL, SASSTokenTypes.INDENT);
  }
}
