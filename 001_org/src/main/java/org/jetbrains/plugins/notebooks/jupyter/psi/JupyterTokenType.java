/*
 * Gives each lexer token type a debug name and binds it to JupyterLanguage.INSTANCE, so every
 * token type belongs to the notebook language.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage;

/**
 * A token type of the notebook lexer.
 */
public class JupyterTokenType extends IElementType {
  public JupyterTokenType(@NotNull @NonNls String debugName) {
    super(debugName, JupyterLanguage.INSTANCE);
  }
}
