/*
 * Exposes a CSS file's SCSS variable and mixin declarations, grouped by name so duplicates are
 * kept.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.CssFile;
import com.intellij.util.containers.MultiMap;

public interface SCSSFile extends CssFile {
  MultiMap<String, SCSSVariableDeclarationImpl> getVariableDeclarations();

  MultiMap<String, SCSSMixinDeclarationImpl> getMixinDeclarations();
}
