/*
 * Gives each parser node type a debug name and binds it to JupyterLanguage.INSTANCE, so every node
 * type belongs to the notebook language.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage;

/**
 * A node type the notebook parser builds.
 */
public class JupyterElementType extends IElementType {
  public JupyterElementType(@NotNull @NonNls String debugName) {
    super(debugName, JupyterLanguage.INSTANCE);
  }
}
