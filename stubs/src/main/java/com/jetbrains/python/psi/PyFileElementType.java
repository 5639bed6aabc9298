// Stand-in for the IDE host (the Python plug-in): the element type of a Python file of a language (Python or a dialect).
package com.jetbrains.python.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IStubFileElementType;

public class PyFileElementType extends IStubFileElementType {
  public PyFileElementType(Language language) {
    super(language);
  }

  /** The id stubs of this file type are stored under. */
  public String getExternalId() {
    return "python.FILE";
  }

  /** The version of the stubs of files of this type. */
  public int getStubVersion() {
    return 0;
  }
}
