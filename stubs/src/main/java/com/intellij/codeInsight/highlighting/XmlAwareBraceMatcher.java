// Stand-in for the IDE host: a brace matcher that also pairs the tags of a markup language.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public interface XmlAwareBraceMatcher {
  boolean isLBraceToken(HighlighterIterator iterator, CharSequence fileText, FileType fileType);

  boolean isRBraceToken(HighlighterIterator iterator, CharSequence fileText, FileType fileType);

  boolean isPairBraces(IElementType tokenType1, IElementType tokenType2);

  boolean isStructuralBrace(HighlighterIterator iterator, CharSequence text, FileType fileType);

  IElementType getOppositeBraceTokenType(IElementType type);

  default boolean isPairedBracesAllowedBeforeType(IElementType lbraceType, IElementType contextType) {
    return true;
  }

  default int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
    return openingBraceOffset;
  }

  boolean isStrictTagMatching(FileType fileType, int braceGroupId);

  boolean areTagsCaseSensitive(FileType fileType, int braceGroupId);

  String getTagName(CharSequence fileText, HighlighterIterator iterator);
}
