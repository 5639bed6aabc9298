/*
 * Drives brace and tag matching for Mako templates in the editor. It pairs Mako tag openers with
 * their closers, and control-structure lines with their end lines. All the left/right tests,
 * tag-name reading and the two private backward scans walk the caller's HighlighterIterator, then
 * step it back to where it started, so the caller sees it unmoved. Tag tokens form brace group 1
 * and control structures group 2, and pairing ignores which of two tokens comes first. The PAIRS
 * table serves both getPairs and the opposite-type lookup.
 */
package com.jetbrains.mako.highlighting;

import com.intellij.codeInsight.highlighting.XmlAwareBraceMatcher;
import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoTokenTypes;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <tt>MakoBraceMatcher</tt>
 */
public class MakoBraceMatcher implements PairedBraceMatcher, MakoTokenTypes, XmlAwareBraceMatcher {
  /**
   * Order matters: getOppositeBraceTokenType returns the first entry that matches, so
   * MAKO_TAG_START maps to TAG_END rather than to the later closers. The true flag marks each pair
   * structural.
   */
  private static final BracePair[] PAIRS = new BracePair[]{
    new BracePair(MAKO_TAG_START, TAG_END, true),
    new BracePair(MAKO_TAG_START, EMPTY_TAG_END, true),
    new BracePair(MAKO_TAG_START, MAKO_TAG_END, true),
    new BracePair(CONTROL_STRUCTURE, CONTROL_STRUCTURE_END, true)
  };
  /**
   * A control-structure token whose trimmed text is exactly this word continues a block rather
   * than opening one; see isLBraceToken.
   */
  @NonNls
  private static final String ELSE_TOK = "else";

  @NotNull
  public BracePair[] getPairs() {
    return PAIRS;
  }


  @Override
  public boolean isStrictTagMatching(@NotNull FileType fileType, int i) {
    return false;
  }

  @Override
  public boolean areTagsCaseSensitive(@NotNull FileType fileType, int i) {
    return true;
  }

  @Override
  public String getTagName(@NotNull final CharSequence fileText, @NotNull final HighlighterIterator iterator) {
    String name = null;
    final IElementType tokenType = iterator.getTokenType();
    // Opener: the name is the very next token if that is MAKO_TAG_NAME; the single advance is
    // undone by the single retreat below.
    if (tokenType == MAKO_TAG_START) {
      iterator.advance();
      // Guards the case where the opener is the last token, which then yields no name.
      final IElementType t2 = iterator.atEnd() ? null : iterator.getTokenType();
      if (t2 == MAKO_TAG_NAME) {
        name = fileText.subSequence(iterator.getStart(), iterator.getEnd()).toString();
      }
      iterator.retreat();
    }
    else if (tokenType == TAG_END) {
      // search back for the matching tag name
      int depth = 0, r = 0;
      IElementType t2 = iterator.getTokenType();
      // Walks back counting steps in r: each earlier TAG_END adds a level and each MAKO_TAG_NAME
      // removes one, stopping at the first name not owned by a nested closer. Example, going back
      // over TAG_END (depth 1), NAME y (0), NAME x (-1): the name is x.
      while (depth >= 0) {
        iterator.retreat();
        r++;
        if (iterator.atEnd()) {
          break;
        }
        t2 = iterator.getTokenType();
        if (t2 == TAG_END) {
          depth++;
        }
        else if (t2 == MAKO_TAG_NAME) {
          depth--;
        }
      }
      if (t2 == MAKO_TAG_NAME) {
        name = fileText.subSequence(iterator.getStart(), iterator.getEnd()).toString();
      }
      // Advances exactly as many steps as were taken back, so the iterator ends on the token it
      // was given.
      while (r-- > 0) {
        iterator.advance();
      }
    }
    else if (tokenType == EMPTY_TAG_END) {
      // search back for the tag name
      IElementType t2 = iterator.getTokenType();
      int r = 0;
      // Self-closing end: takes the nearest earlier MAKO_TAG_NAME with no nesting count.
      while (t2 != MAKO_TAG_NAME) {
        iterator.retreat();
        r++;
        if (iterator.atEnd()) {
          break;
        }
        t2 = iterator.getTokenType();
      }
      if (t2 == MAKO_TAG_NAME) {
        name = fileText.subSequence(iterator.getStart(), iterator.getEnd()).toString();
      }
      while (r-- > 0) {
        iterator.advance();
      }
    }
    else if (tokenType == CONTROL_STRUCTURE) {
      // Skips the first character and trims, so a token reading "% if" gives "if".
      name = fileText.subSequence(iterator.getStart() + 1, iterator.getEnd()).toString().trim();
    }
    else if (tokenType == CONTROL_STRUCTURE_END) {
      // Same slice, then drops three more characters: "% endfor" gives "endfor" and then "for",
      // equal to the opener's name. The trimmed text must have at least three characters, or
      // substring throws.
      name = fileText.subSequence(iterator.getStart() + 1, iterator.getEnd()).toString().trim().substring(3);
    }
    return name;
  }

  /**
   * Braces match only within one group; 0 means the token is not a brace.
   */
  public int getBraceTokenGroupId(@NotNull final IElementType tokenType) {
    if (tokenType == MAKO_TAG_START || tokenType == TAG_END || tokenType == EMPTY_TAG_END || tokenType == MAKO_TAG_END) {
      return 1;
    }
    if (tokenType == CONTROL_STRUCTURE || tokenType == CONTROL_STRUCTURE_END) {
      return 2;
    }
    return 0;
  }

  public boolean isLBraceToken(@NotNull final HighlighterIterator iterator, @NotNull final CharSequence fileText,
                               @NotNull final FileType fileType) {
    final IElementType tokenType = iterator.getTokenType();
    // Every tag opener is a left brace. A control structure is one unless its trimmed text after
    // the first character equals ELSE_TOK: "% if x:" opens, "% else" does not.
    return tokenType == MAKO_TAG_START || (tokenType == CONTROL_STRUCTURE &&
                                           !ELSE_TOK
                                             .equals(fileText.subSequence(iterator.getStart() + 1, iterator.getEnd()).toString().trim()));
  }

  public boolean isRBraceToken(@NotNull final HighlighterIterator iterator, @NotNull final CharSequence fileText,
                               @NotNull final FileType fileType) {
    final IElementType tokenType = iterator.getTokenType();
    // A TAG_END closes only when the backward scan stops on MAKO_END_TAG_START, that is, when it
    // ends a closing tag; the TAG_END of an opening tag is not a right brace.
    if (tokenType == TAG_END) {
      if (findEndTagStart(iterator)) return true;
    }
    else if (tokenType == EMPTY_TAG_END) {
      // A self-closing end counts only if some MAKO_TAG_START lies before it.
      if (findEmptyTagStart(iterator)) return true;
    }
    else if (tokenType == MAKO_TAG_END || tokenType == CONTROL_STRUCTURE_END) {
      return true;
    }
    return false;
  }

  /**
   * Order-insensitive: (TAG_END, MAKO_TAG_START) and (MAKO_TAG_START, TAG_END) both give true,
   * while two CONTROL_STRUCTURE tokens give false.
   */
  public boolean isPairBraces(@NotNull final IElementType tokenType1, @NotNull final IElementType tokenType2) {
    if (tokenType1 == MAKO_TAG_START) {
      return tokenType2 == EMPTY_TAG_END || tokenType2 == TAG_END || tokenType2 == MAKO_TAG_END;
    }
    if (tokenType2 == MAKO_TAG_START) {
      return tokenType1 == EMPTY_TAG_END || tokenType1 == TAG_END || tokenType1 == MAKO_TAG_END;
    }
    if (tokenType1 == CONTROL_STRUCTURE) {
      return tokenType2 == CONTROL_STRUCTURE_END;
    }
    if (tokenType2 == CONTROL_STRUCTURE) {
      return tokenType1 == CONTROL_STRUCTURE_END;
    }

    return false;
  }

  public boolean isStructuralBrace(@NotNull final HighlighterIterator iterator, @NotNull final CharSequence text,
                                   @NotNull final FileType fileType) {
    return true;
  }

  /**
   * Scans PAIRS in order and gives null for a type that appears in no pair.
   */
  public IElementType getOppositeBraceTokenType(@NotNull final IElementType type) {
    for (final BracePair pair : getPairs()) {
      if (pair.getLeftBraceType() == type) {
        return pair.getRightBraceType();
      }
      if (pair.getRightBraceType() == type) {
        return pair.getLeftBraceType();
      }
    }
    return null;
  }

  public boolean isPairedBracesAllowedBeforeType(@NotNull final IElementType lbraceType,
                                                 @Nullable final IElementType contextType) {
    return true;
  }

  public int getCodeConstructStart(@NotNull final PsiFile file, final int openingBraceOffset) {
    // The construct is taken to start at the opening brace itself.
    return openingBraceOffset;
  }

  private static boolean findEndTagStart(final HighlighterIterator iterator) {
    // search back for the matching Mako tag start
    int depth = 0, r = 0;
    IElementType t2 = iterator.getTokenType();
    // The same depth walk as getTagName, but both closer kinds add a level and both start kinds
    // remove one. Example, going back over EMPTY_TAG_END (1), MAKO_TAG_START (0),
    // MAKO_END_TAG_START (-1): the result is true.
    while (depth >= 0) {
      iterator.retreat();
      r++;
      if (iterator.atEnd()) {
        break;
      }
      t2 = iterator.getTokenType();
      if (t2 == TAG_END || t2 == EMPTY_TAG_END) {
        depth++;
      }
      else if (t2 == MAKO_TAG_START || t2 == MAKO_END_TAG_START) {
        depth--;
      }
    }
    while (r-- > 0) {
      iterator.advance();
    }
    // t2 holds the token where the scan stopped, read before the iterator was moved forward again.
    return t2 == MAKO_END_TAG_START;
  }

  private static boolean findEmptyTagStart(final HighlighterIterator iterator) {
    // search back for a Mako-tag start
    IElementType t2 = iterator.getTokenType();
    int r = 0;
    // Stops at the nearest MAKO_TAG_START; a MAKO_END_TAG_START passed on the way does not stop
    // it.
    while (t2 != MAKO_TAG_START) {
      iterator.retreat();
      r++;
      if (iterator.atEnd()) {
        break;
      }
      t2 = iterator.getTokenType();
    }
    while (r-- > 0) {
      iterator.advance();
    }
    // False when the scan ran past the first token without finding a start.
    return t2 == MAKO_TAG_START;
  }
}
