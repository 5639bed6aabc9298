// Stand-in for the IDE host: the code style settings.
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {
  public static class IndentOptions {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER;
  }
}
