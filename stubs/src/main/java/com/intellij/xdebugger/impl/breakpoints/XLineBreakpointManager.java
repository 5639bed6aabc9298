// Stand-in for the IDE host: the line breakpoints by document (none are set here).
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.editor.Document;

import java.util.Collection;
import java.util.List;

public class XLineBreakpointManager {
  public Collection<XLineBreakpointImpl<?>> getDocumentBreakpoints(Document document) {
    return List.of();
  }
}
