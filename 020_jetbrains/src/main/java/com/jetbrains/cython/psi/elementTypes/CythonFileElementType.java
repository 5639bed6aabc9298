/*
 * File-level element type for Cython, inheriting Python's file handling but with its own external
 * id.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.Language;
import com.jetbrains.python.psi.PyFileElementType;

public class CythonFileElementType extends PyFileElementType {

  public CythonFileElementType(Language language) {
    super(language);
  }

  public String getExternalId() {
    return "cython.FILE";
  }
}
