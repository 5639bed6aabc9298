// Stand-in for the IDE host: debugger utilities (source positions).
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  /** The position of that line of the file, or null without a file. */
  public XSourcePosition createPosition(VirtualFile file, int line) {
    if (file == null) return null;
    return new XSourcePosition() {
      @Override
      public int getLine() {
        return line;
      }

      @Override
      public VirtualFile getFile() {
        return file;
      }

      @Override
      public boolean equals(Object o) {
        return o instanceof XSourcePosition && ((XSourcePosition)o).getLine() == line && file.equals(((XSourcePosition)o).getFile());
      }

      @Override
      public int hashCode() {
        return file.hashCode() * 31 + line;
      }
    };
  }
}
