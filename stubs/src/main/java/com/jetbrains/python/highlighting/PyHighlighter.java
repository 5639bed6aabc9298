// Stand-in for the Python plug-in: the colour keys of Python's highlighting.
package com.jetbrains.python.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public class PyHighlighter {
  /**
   * These keys have no fallback colours, unlike the plug-in's keys, which inherit default language
   * colours.
   */
  public static final TextAttributesKey PY_KEYWORD = TextAttributesKey.createTextAttributesKey("PY.KEYWORD");
  public static final TextAttributesKey PY_LINE_COMMENT = TextAttributesKey.createTextAttributesKey("PY.LINE_COMMENT");
  public static final TextAttributesKey PY_BYTE_STRING = TextAttributesKey.createTextAttributesKey("PY.BYTE_STRING");
  public static final TextAttributesKey PY_FUNCTION_CALL = TextAttributesKey.createTextAttributesKey("PY.FUNCTION_CALL");
  public static final TextAttributesKey PY_BUILTIN_NAME = TextAttributesKey.createTextAttributesKey("PY.BUILTIN_NAME");
  public static final TextAttributesKey PY_DOC_COMMENT = TextAttributesKey.createTextAttributesKey("PY.DOC_COMMENT");
}
