/*
 * Declares the SASS tree node types: a file root bound to the SASS language and an indentation
 * block.
 */
package org.jetbrains.plugins.sass.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.plugins.sass.SASSLanguage;

public interface SASSElementTypes {
  IFileElementType SASS_FILE = new IFileElementType(SASSLanguage.INSTANCE);

  IElementType INDENT_BLOCK = new SASSElementType("Indent block");

}
