// Stand-in for the IDE host: decodes the text of an injection host
package com.intellij.psi;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
  protected final T myHost;
  protected LiteralTextEscaper(T host) { myHost = host; }
  public abstract boolean decode(com.intellij.openapi.util.TextRange rangeInsideHost, StringBuilder outChars);
  public abstract int getOffsetInHost(int offsetInDecoded, com.intellij.openapi.util.TextRange rangeInsideHost);
  public abstract boolean isOneLine();
}
