// Stand-in for the IDE host: a set of token types.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TokenSet {
  private final Set<IElementType> myTypes;

  private TokenSet(Set<IElementType> types) {
    myTypes = types;
  }

  public static TokenSet create(IElementType... types) {
    return new TokenSet(new LinkedHashSet<>(Arrays.asList(types)));
  }

  public boolean contains(IElementType type) {
    return myTypes.contains(type);
  }

  public IElementType[] getTypes() {
    return myTypes.toArray(new IElementType[0]);
  }
}
