// Stand-in for the IDE host: the code style settings.
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {
  private final java.util.Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new java.util.HashMap<>();
  private final IndentOptions myIndentOptions = new IndentOptions();
  public int RIGHT_MARGIN = 120;
  public int HTML_KEEP_BLANK_LINES = 2;

  public IndentOptions getIndentOptions(com.intellij.openapi.fileTypes.FileType fileType) {
    return myIndentOptions;
  }

  /** The language's own settings of the class, made with the defaults on first use. */
  public <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
    return aClass.cast(myCustomSettings.computeIfAbsent(aClass, c -> {
      try {
        return (CustomCodeStyleSettings)c.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }));
  }

  public static class IndentOptions {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER;
  }
}
