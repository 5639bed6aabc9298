// Stand-in for the IDE host (the Python plug-in): one segment of a template path.
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;

public class TemplateFileReference extends FileReference {
  public TemplateFileReference(TemplateFileReferenceSet referenceSet, TextRange range, int index, String text) {
    super(referenceSet, range, index, text);
  }

  /** The problem shown when the segment resolves to nothing (the host's text is not here: null). */
  public String getUnresolvedDescription() {
    return null;
  }
}
