// Stand-in for the IDE host: what a parser reads tokens from and marks the tree's nodes with.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;

public interface PsiBuilder extends UserDataHolder, SyntaxTreeBuilder {
  Project getProject();

  /** A remapper of the lexer's token types (the stand-in keeps them as they are). */
  default void setTokenTypeRemapper(ITokenTypeRemapper remapper) {
  }

  CharSequence getOriginalText();

  void advanceLexer();

  IElementType getTokenType();

  String getTokenText();

  int getCurrentOffset();

  boolean eof();

  Marker mark();

  void error(String messageText);

  IElementType lookAhead(int steps);

  IElementType rawLookup(int steps);

  int rawTokenIndex();

  void remapCurrentToken(IElementType type);

  ASTNode getTreeBuilt();

  /** The node whose marker was done last (its start marker), or null. */
  LighterASTNode getLatestDoneMarker();

  void setDebugMode(boolean dbgMode);

  interface Marker extends SyntaxTreeBuilder.Marker {
    Marker precede();

    void drop();

    void rollbackTo();

    void done(IElementType type);

    void collapse(IElementType type);

    void doneBefore(IElementType type, Marker before);

    void doneBefore(IElementType type, Marker before, String errorMessage);

    void error(String message);

    void errorBefore(String message, Marker before);
  }
}
