// Stand-in for the IDE host: the type of a file root whose stubs are indexed.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IStubFileElementType extends IFileElementType {
  public IStubFileElementType(Language language) {
    super(language);
  }

  /** The base stub version of template languages' files. */
  public static int getTemplateStubBaseVersion() {
    return 0;
  }
}
