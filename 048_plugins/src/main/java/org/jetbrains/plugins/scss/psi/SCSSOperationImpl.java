/*
 * PSI node for an SCSS operation. It adds no behaviour and has no SCSS visitor callback.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.scss.SCSSElementTypes;

public class SCSSOperationImpl extends CompositePsiElement {

  protected SCSSOperationImpl() {
    super(SCSSElementTypes.SCSS_OPERATION);
  }
}
