// Stand-in for the IDE host: the working PsiBuilder. It lexes the whole text first, records the parser's markers
// as a list of start and done events, and builds the ASTNode tree from them when asked.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.impl.source.tree.*;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.*;

public class PsiBuilderImpl implements PsiBuilder {
  private final Project myProject;
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private final List<Object> myProduction = new ArrayList<>();
  private final Map<Key<?>, Object> myUserData = new HashMap<>();
  private int myCurrent;

  public PsiBuilderImpl(Project project, ParserDefinition definition, Lexer lexer, CharSequence text) {
    myProject = project;
    myText = text;
    myWhitespaces = definition.getWhitespaceTokens();
    myComments = definition.getCommentTokens();
    lexer.start(text);
    for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
      myTypes.add(type);
      myStarts.add(lexer.getTokenStart());
    }
    myStarts.add(text.length());
  }

  private boolean skipped(int index) {
    IElementType type = myTypes.get(index);
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myTypes.size() && skipped(myCurrent)) myCurrent++;
  }

  @Override public Project getProject() { return myProject; }
  @Override public CharSequence getOriginalText() { return myText; }

  @Override
  public void advanceLexer() {
    skipWhitespace();
    if (myCurrent < myTypes.size()) myCurrent++;
    skipWhitespace();
  }

  @Override
  public IElementType getTokenType() {
    skipWhitespace();
    return myCurrent < myTypes.size() ? myTypes.get(myCurrent) : null;
  }

  @Override
  public String getTokenText() {
    skipWhitespace();
    return myCurrent < myTypes.size() ? myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString() : null;
  }

  @Override
  public int getCurrentOffset() {
    skipWhitespace();
    return myStarts.get(myCurrent);
  }

  @Override
  public boolean eof() {
    return getTokenType() == null;
  }

  @Override
  public IElementType lookAhead(int steps) {
    int index = myCurrent;
    for (int i = 0; i <= steps; i++) {
      if (i > 0) index++;
      while (index < myTypes.size() && skipped(index)) index++;
    }
    return index < myTypes.size() ? myTypes.get(index) : null;
  }

  @Override
  public IElementType rawLookup(int steps) {
    int index = myCurrent + steps;
    return index >= 0 && index < myTypes.size() ? myTypes.get(index) : null;
  }

  @Override
  public int rawTokenIndex() {
    return myCurrent;
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    skipWhitespace();
    if (myCurrent < myTypes.size()) myTypes.set(myCurrent, type);
  }

  /**
   * Ignored in this stub, whereas in the host debug mode turns on checks of marker order.
   */
  @Override public void setDebugMode(boolean dbgMode) { }

  @Override
  public Marker mark() {
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(String messageText) {
    mark().error(messageText);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    myUserData.put(key, value);
  }

  @Override
  public LighterASTNode getLatestDoneMarker() {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      if (myProduction.get(i) instanceof DoneMarker done && done.start().myError == null) return done.start();
    }
    return null;
  }

  private final class StartMarker implements Marker, LighterASTNode {
    int myStart;
    int myEnd = -1;
    IElementType myType;
    String myError;
    boolean myCollapsed;

    StartMarker(int start) {
      myStart = start;
    }

    @Override
    public Marker precede() {
      StartMarker marker = new StartMarker(myStart);
      myProduction.add(myProduction.indexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(this);
      if (myEnd >= 0) myProduction.remove(new DoneMarker(this));
    }

    @Override
    public IElementType getTokenType() {
      return myType;
    }

    @Override
    public int getStartOffset() {
      int start = myStart;
      while (start < myTypes.size() && skipped(start)) start++;
      return myStarts.get(start);
    }

    @Override
    public int getEndOffset() {
      return myStarts.get(myEnd < 0 ? myCurrent : myEnd);
    }

    @Override
    public void rollbackTo() {
      myCurrent = myStart;
      int index = myProduction.indexOf(this);
      myProduction.subList(index, myProduction.size()).clear();
    }

    private void finish(IElementType type, int end, int productionIndex) {
      myType = type;
      myEnd = end;
      myProduction.add(productionIndex, new DoneMarker(this));
    }

    @Override public void done(IElementType type) { finish(type, myCurrent, myProduction.size()); }

    @Override
    public void collapse(IElementType type) {
      myCollapsed = true;
      done(type);
    }

    @Override
    public void doneBefore(IElementType type, Marker before) {
      finish(type, ((StartMarker)before).myStart, myProduction.indexOf(before));
    }

    @Override
    public void doneBefore(IElementType type, Marker before, String errorMessage) {
      StartMarker error = new StartMarker(((StartMarker)before).myStart);
      myProduction.add(myProduction.indexOf(before), error);
      error.myError = errorMessage;
      error.finish(com.intellij.psi.TokenType.ERROR_ELEMENT, error.myStart, myProduction.indexOf(before));
      doneBefore(type, before);
    }

    @Override
    public void error(String message) {
      myError = message;
      done(com.intellij.psi.TokenType.ERROR_ELEMENT);
    }

    @Override
    public void errorBefore(String message, Marker before) {
      myError = message;
      doneBefore(com.intellij.psi.TokenType.ERROR_ELEMENT, before);
    }
  }

  private record DoneMarker(StartMarker start) { }

  /** Builds the tree: the first marker is the root and takes every token, each other marker its tokens less the white space and comments at its edges. */
  @Override
  public ASTNode getTreeBuilt() {
    StartMarker root = (StartMarker)myProduction.get(0);
    // The root is stretched over every token here, even ones the parser never read, whereas the
    // host reports tokens left outside the root as an error.
    root.myStart = 0;
    root.myEnd = myTypes.size();
    for (Object item : myProduction) {
      if (item instanceof StartMarker marker && marker != root && marker.myEnd >= 0) {
        while (marker.myStart < marker.myEnd && skipped(marker.myStart)) marker.myStart++;
        while (marker.myEnd > marker.myStart && skipped(marker.myEnd - 1)) marker.myEnd--;
      }
    }
    Deque<CompositeElement> stack = new ArrayDeque<>();
    CompositeElement top = null;
    int lexeme = 0;
    int skipUntil = -1;
    for (Object item : myProduction) {
      if (item instanceof StartMarker marker) {
        if (skipUntil >= 0) continue;
        lexeme = addLeaves(top, lexeme, marker.myStart);
        if (marker.myCollapsed || marker.myType instanceof ILazyParseableElementType && marker != root) {
          CharSequence text = myText.subSequence(myStarts.get(marker.myStart), myStarts.get(marker.myEnd));
          top.rawAddChildren(marker.myCollapsed ? ASTFactory.leaf(marker.myType, text) : ASTFactory.lazy((ILazyParseableElementType)marker.myType, text));
          lexeme = marker.myEnd;
          skipUntil = myProduction.indexOf(new DoneMarker(marker));
          continue;
        }
        CompositeElement node = marker.myError != null ? new PsiErrorElementImpl(marker.myError)
                                : marker == root ? new CompositeElement(marker.myType) : ASTFactory.composite(marker.myType);
        if (top != null) top.rawAddChildren(node);
        stack.push(node);
        top = node;
      }
      else {
        DoneMarker done = (DoneMarker)item;
        if (skipUntil >= 0) {
          if (myProduction.get(skipUntil) == item) skipUntil = -1;
          continue;
        }
        lexeme = addLeaves(top, lexeme, done.start().myEnd);
        stack.pop();
        if (stack.isEmpty()) return top;
        top = stack.peek();
      }
    }
    throw new IllegalStateException("the root marker is not done");
  }

  private int addLeaves(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      IElementType type = myTypes.get(i);
      CharSequence text = myText.subSequence(myStarts.get(i), myStarts.get(i + 1));
      parent.rawAddChildren(myComments.contains(type) ? new PsiCommentImpl(type, text)
                            : myWhitespaces.contains(type) ? new PsiWhiteSpaceImpl(text) : ASTFactory.leaf(type, text));
    }
    return Math.max(from, to);
  }
}
