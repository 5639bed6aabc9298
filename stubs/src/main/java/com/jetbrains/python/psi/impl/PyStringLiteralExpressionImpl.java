// Stand-in for the IDE host (the Python plug-in): a string literal node of Python's syntax tree (adjacent literals joined).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

public class PyStringLiteralExpressionImpl extends PyElementImpl implements PyStringLiteralExpression {
  public PyStringLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  /** Each string token's value range (inside its prefix and quotes), relative to the literal. */
  @Override
  public List<TextRange> getStringValueTextRanges() {
    List<TextRange> ranges = new ArrayList<>();
    for (ASTNode child : getNode().getChildren(PyTokenTypes.STRING_NODES)) {
      int shift = child.getStartOffset() - getNode().getStartOffset();
      ranges.add(valueRange(child.getText()).shiftRight(shift));
    }
    return ranges;
  }

  @Override
  public String getStringValue() {
    StringBuilder value = new StringBuilder();
    for (ASTNode child : getNode().getChildren(PyTokenTypes.STRING_NODES)) {
      String token = child.getText();
      TextRange range = valueRange(token);
      boolean raw = token.substring(0, range.getStartOffset()).toLowerCase().contains("r");
      String body = range.substring(token);
      for (int i = 0; i < body.length(); i++) {
        char c = body.charAt(i);
        if (c == '\\' && !raw && i + 1 < body.length()) {
          char n = body.charAt(++i);
          value.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
        }
        else {
          value.append(c);
        }
      }
    }
    return value.toString();
  }

  /** The value's range in one string token's text: after its prefix and opening quote, before its closing quote. */
  public static TextRange valueRange(String token) {
    int start = 0;
    while (start < token.length() && Character.isLetter(token.charAt(start))) start++;
    String quote = token.startsWith("\"\"\"", start) || token.startsWith("'''", start) ? token.substring(start, start + 3)
                   : start < token.length() ? token.substring(start, start + 1) : "";
    start += quote.length();
    int end = token.length() - quote.length() >= start && token.endsWith(quote) && !quote.isEmpty() ? token.length() - quote.length() : token.length();
    return new TextRange(start, Math.max(start, end));
  }
}
