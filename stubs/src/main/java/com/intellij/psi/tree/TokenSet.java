// Stand-in for the IDE host: a set of element types.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new LinkedHashSet<>());
  private final Set<IElementType> myTypes;

  private TokenSet(Set<IElementType> types) {
    myTypes = types;
  }

  public static TokenSet create(IElementType... types) {
    return new TokenSet(new LinkedHashSet<>(Arrays.asList(types)));
  }

  public static TokenSet orSet(TokenSet... sets) {
    Set<IElementType> types = new LinkedHashSet<>();
    for (TokenSet set : sets) types.addAll(set.myTypes);
    return new TokenSet(types);
  }

  public static TokenSet andSet(TokenSet a, TokenSet b) {
    Set<IElementType> types = new LinkedHashSet<>(a.myTypes);
    types.retainAll(b.myTypes);
    return new TokenSet(types);
  }

  public boolean contains(IElementType type) {
    return type != null && myTypes.contains(type);
  }

  public IElementType[] getTypes() {
    // The types come back in the order they were added here; IntelliJ's TokenSet lists them by
    // element type index.
    return myTypes.toArray(new IElementType[0]);
  }

  @Override
  public String toString() {
    return myTypes.toString();
  }
}
