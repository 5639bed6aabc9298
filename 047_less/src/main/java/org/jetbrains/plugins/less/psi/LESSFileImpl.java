package org.jetbrains.plugins.less.psi;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.css.impl.CssFileImpl;

/**
 * A LESS file: a CSS file whose stylesheet may hold variables, mixins and operations.
 */
public class LESSFileImpl extends CssFileImpl {
  public LESSFileImpl(FileViewProvider viewProvider) {
    super(viewProvider);
  }
}
