// Stand-in for the IDE host: an old completion item
package com.intellij.codeInsight.lookup;

public class LookupItem extends LookupElement  {
  public Object getAttribute(Object key) { return null; }

  @Override
  public String getLookupString() {
    return String.valueOf(getObject());
  }
}
