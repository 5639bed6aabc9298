// Stand-in for the IDE host: a completion item
package com.intellij.codeInsight.lookup;

public abstract class LookupElement {
  public Object getObject() { return this; }

  public abstract String getLookupString();
}
