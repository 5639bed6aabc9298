// Stand-in for the IDE host: a line breakpoint with its gutter highlighter.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

public abstract class XLineBreakpointImpl<P extends XBreakpointProperties> implements XLineBreakpoint<P> {
  public abstract XBreakpointType<?, P> getType();

  public RangeHighlighter getHighlighter() {
    return null;
  }

  public void updateUI() {
  }
}
