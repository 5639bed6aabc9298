/*
 * Lets the statement move-up/move-down command shift CSS declarations, comments and rulesets past
 * their neighbours, including into or out of enclosing blocks. checkAvailable finds the elements
 * under the caret or selection, lifts them to movable units, searches the file for the nearest
 * target in the move direction, and fills info.toMove and info.toMove2. When the target lies
 * outside the moved element's container it sets myInsertEmptyLine; beforeMove then inserts a blank
 * landing line and adjusts both ranges, and afterMove deletes the leftover line and clears the
 * flag, so the three calls share that field and depend on being made in that order.
 */
package com.intellij.psi.css.actions;

import com.intellij.codeInsight.editorActions.moveUpDown.LineRange;
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class CssRulesetUpDownMover extends StatementUpDownMover {
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.actions.CssRulesetUpDownMover");

  /**
   * Set only by checkAvailable; read by beforeMove and afterMove, and reset by afterMove once the
   * extra line has been removed.
   */
  private boolean myInsertEmptyLine;

  public void afterMove(@NotNull final Editor editor, @NotNull final PsiFile file, @NotNull final MoveInfo info, final boolean down) {
    super.afterMove(editor, file, info, down);

    if (myInsertEmptyLine) {
      final Document document = editor.getDocument();

      // Moving down, the line now at toMove.startLine is deleted together with the line break
      // before it, because the replaced span starts one character before that line's start and
      // ends at its end.
      if (down) {
        document.replaceString(document.getLineStartOffset(info.toMove.startLine) - 1, document.getLineEndOffset(info.toMove.startLine), "");
      } else {
        final int diff = info.toMove.endLine - info.toMove.startLine - 1;
        document.replaceString(document.getLineStartOffset(info.toMove.startLine + diff) - 1, document.getLineEndOffset(info.toMove.startLine + diff), "");
      }

      myInsertEmptyLine = false;
    }
  }

  public void beforeMove(@NotNull final Editor editor, @NotNull final MoveInfo info, final boolean down) {
    super.beforeMove(editor, info, down);

    if (myInsertEmptyLine) {
      final Document document = editor.getDocument();

      // Inserting "\n" one character before the target line's start opens an empty line above it,
      // and toMove2 is narrowed to that single blank line so the moved lines swap with blank
      // space.
      if (down) {
        final int offset = document.getLineStartOffset(info.toMove2.startLine);
        document.insertString(offset - 1, "\n");
        info.toMove2 = new LineRange(info.toMove2.startLine, info.toMove2.startLine + 1);
      } else {
        // Moving up, the blank line is opened at the start of toMove2.endLine; the moved lines
        // shift down by one, so toMove is offset by one and toMove2 becomes the new blank line.
        // E.g. toMove 10..12 with toMove2 ending at 5 becomes toMove 11..13 and toMove2 5..6.
        final int offset = document.getLineStartOffset(info.toMove2.endLine);
        document.insertString(offset, "\n");
        info.toMove = new LineRange(info.toMove.startLine + 1, info.toMove.endLine + 1);
        info.toMove2 = new LineRange(info.toMove2.endLine, info.toMove2.endLine + 1);
      }
    }
  }

  /**
   * Returns false when this mover does not apply, leaving the move to others; returning true with
   * toMove2 null claims the move but gives it nowhere to go.
   */
  public boolean checkAvailable(@NotNull final Editor editor, @NotNull final PsiFile file, @NotNull final MoveInfo info, final boolean down) {
    if (info.toMove == null) return false;

    final FileType type = file.getFileType();
    if (CssSupportLoader.CSS_FILE_TYPE != type && !CssSupportLoader.isInFileThatSupportsEmbeddedCss(file)) {
      return false;
    }

    PsiElement first;
    PsiElement last;

    SelectionModel selectionModel = editor.getSelectionModel();
    // With a selection, whitespace at either end is skipped: the start scans forward and the end
    // scans backward until a non-whitespace element is met, and a selection made only of
    // whitespace is declined.
    if (selectionModel.hasSelection()) {
      final int start = selectionModel.getSelectionStart();
      final int end = selectionModel.getSelectionEnd();

      PsiElement s = file.findElementAt(start);
      if (s instanceof PsiWhiteSpace) {
        for (int i = start; i < end; i++) {
          final PsiElement _e = file.findElementAt(i);
          if (!(_e instanceof PsiWhiteSpace)) {
            s = _e;
            break;
          }
        }
        if (s instanceof PsiWhiteSpace) return false;
      }

      PsiElement e = file.findElementAt(end);
      if (e instanceof PsiWhiteSpace) {
        for (int i = end; i > start; i--) {
          final PsiElement _e = file.findElementAt(i);
          if (!(_e instanceof PsiWhiteSpace)) {
            e = _e;
            break;
          }
        }
        if (e instanceof PsiWhiteSpace) return false;
      }

      first = s;
      last = e;
    } else {
      // With no selection, a caret on whitespace at column 0 scans forward to the line end (e.g.
      // before the indent of "  color: red;" it reaches "color"); elsewhere it scans back to the
      // line start to reach the preceding token.
      final int offset = editor.getCaretModel().getOffset();
      PsiElement e = file.findElementAt(offset);
      if (e instanceof PsiWhiteSpace) {
        final LogicalPosition logicalPosition = editor.offsetToLogicalPosition(offset);
        if (logicalPosition.column == 0) {
          final int endOffset = editor.getDocument().getLineEndOffset(logicalPosition.line);
          for (int i = offset; i < endOffset; i++) {
            final PsiElement _e = file.findElementAt(i);
            if (!(_e instanceof PsiWhiteSpace)) {
              e = _e;
              break;
            }
          }
        } else {
          final int endOffset = editor.getDocument().getLineStartOffset(logicalPosition.line);
          for (int i = offset; i >= endOffset; i--) {
            final PsiElement _e = file.findElementAt(i);
            if (!(_e instanceof PsiWhiteSpace)) {
              e = _e;
              break;
            }
          }
        }
      }
      if (e == null) return false;

      first = e;
      last = e;
    }

    if (last == null || first == null) {
      info.toMove2 = null;
      return true;
    }

    // Both ends climb to the nearest comment, declaration or ruleset, then are raised to siblings
    // directly under their common parent so the range covers whole units.
    first = findParent(first);
    last = findParent(last);

    final PsiElement commonParent = PsiTreeUtil.findCommonParent(first, last);
    first = findOuterElement(first, commonParent);
    last = findOuterElement(last, commonParent);

    if (commonParent instanceof CssDeclaration || commonParent instanceof CssBlock) {
      // Inside a block the reference element is whichever end lies furthest in the move direction
      // (the larger offset when moving down); a lone declaration is its own reference.
      PsiElement toMove = commonParent instanceof CssBlock ? (first.getTextOffset() > last.getTextOffset() ? (down ? first : last) : (down ? last : first)) : commonParent;
      final PsiElement[] moveTo = new PsiElement[]{null};

      // The walk keeps the nearest candidate by text offset: declarations, comments directly
      // inside a block, and blocks that do not contain the reference element, a block being taken
      // only while the best so far is not a declaration.
      file.accept(new CssElementVisitor() {
        public void visitElement(PsiElement element) {
          element.acceptChildren(this);
          final ASTNode node = element.getNode();
          if (node != null && CssElementTypes.CSS_COMMENT == node.getElementType()) {
            if (element.getParent() instanceof CssBlock) {
              moveTo[0] = updateMoveTo(element, down, moveTo[0]);
            }
          }
        }

        public void visitCssDeclaration(CssDeclaration declaration) {
          moveTo[0] = updateMoveTo(declaration, down, moveTo[0]);
          super.visitCssDeclaration(declaration);
        }

        public void visitCssBlock(CssBlock block) {
          PsiElement element = updateMoveTo(block, down, moveTo[0]);
          if (!(moveTo[0] instanceof CssDeclaration) && toMove.getParent() != block) {
            moveTo[0] = element;
          }
          super.visitCssBlock(block);
        }

        // Keeps the smallest offset beyond toMove when moving down, or the largest before it when
        // moving up; with toMove at 50 and candidates at 30, 70 and 90, down yields 70 and up
        // yields 30.
        private PsiElement updateMoveTo(PsiElement element, boolean down, PsiElement moveTo) {
          if (down && element.getTextOffset() > toMove.getTextOffset()) {
            if (moveTo == null) {
              moveTo = element;
            } else {
              if (moveTo.getTextOffset() > element.getTextOffset()) {
                moveTo = element;
              }
            }
          } else if (!down && element.getTextOffset() < toMove.getTextOffset()) {
            if (moveTo == null) {
              moveTo = element;
            } else {
              if (moveTo.getTextOffset() < element.getTextOffset()) {
                moveTo = element;
              }
            }
          }
          return moveTo;
        }
      });

      // No candidate, or one that is the enclosing declaration or block itself, leaves no place to
      // move to, so the move is blocked.
      if (moveTo[0] == null || moveTo[0] == commonParent || moveTo[0] == toMove.getParent()) {
        info.toMove2 = null;
        return true;
      }

      // A block target is replaced by its first declaration when moving down or its last when
      // moving up; a block without declarations falls back to its first comment going down, or its
      // last going up because the loop keeps overwriting.
      if (moveTo[0] instanceof CssBlock) {
        CssBlock block = (CssBlock)moveTo[0];
        final CssDeclaration[] declarations = block.getDeclarations();
        if (declarations.length > 0) {
          moveTo[0] = down ? declarations[0] : declarations[declarations.length - 1];
        } else {
          final PsiElement[] children = block.getChildren();
          for (PsiElement child : children) {
            if (child.getNode().getElementType() == CssElementTypes.CSS_COMMENT) {
              moveTo[0] = child;
              if (down) break;
            }
          }
        }
      }

      info.toMove = new LineRange(first, last, editor.getDocument());
      info.toMove2 = new LineRange(moveTo[0], moveTo[0], editor.getDocument());

      // A blank landing line is needed only when the moved lines and the target do not share a
      // block, i.e. when the move crosses into another block.
      myInsertEmptyLine = !(PsiTreeUtil.findCommonParent(first, moveTo[0]) instanceof CssBlock);
    } else if (commonParent instanceof CssRulesetList || commonParent instanceof CssRuleset || commonParent instanceof CssStylesheet) {
      // For rulesets the same farthest-end rule picks the reference, and every ruleset and every
      // comment in the file is a candidate.
      PsiElement toMove = (first.getTextOffset() > last.getTextOffset() ? (down ? first : last) : (down ? last : first));
      final PsiElement[] moveTo = new PsiElement[]{null};

      file.accept(new CssElementVisitor() {
        public void visitElement(PsiElement element) {
          element.acceptChildren(this);
          final ASTNode node = element.getNode();
          if (node != null && CssElementTypes.CSS_COMMENT == node.getElementType()) {
            moveTo[0] = updateMoveTo(element, down, moveTo[0]);
          }
        }

        public void visitCssRuleset(CssRuleset ruleset) {
          moveTo[0] = updateMoveTo(ruleset, down, moveTo[0]);
          super.visitCssRuleset(ruleset);
        }

        private PsiElement updateMoveTo(PsiElement element, boolean down, PsiElement moveTo) {
          if (down && element.getTextOffset() > toMove.getTextOffset()) {
            if (moveTo == null) {
              moveTo = element;
            } else {
              if (moveTo.getTextOffset() > element.getTextOffset()) {
                moveTo = element;
              }
            }
          } else if (!down && element.getTextOffset() < toMove.getTextOffset()) {
            if (moveTo == null) {
              moveTo = element;
            } else {
              if (moveTo.getTextOffset() < element.getTextOffset()) {
                moveTo = element;
              }
            }
          }
          return moveTo;
        }
      });

      if (moveTo[0] != null) {
        info.toMove = new LineRange(first, last, editor.getDocument());
        info.toMove2 = new LineRange(moveTo[0], moveTo[0], editor.getDocument());
      } else if (toMove.getParent() == null || (toMove.getParent() instanceof CssRulesetList) || (toMove.getParent() instanceof CssStylesheet)) {
        info.toMove2 = null;
        return true;
      } else {
        PsiElement parent = toMove.getParent();

        int line = down ? editor.offsetToLogicalPosition(parent.getTextRange().getEndOffset()).line : editor.offsetToLogicalPosition(parent.getTextRange().getStartOffset()).line;
        info.toMove = new LineRange(first, last, editor.getDocument());
        info.toMove2 = new LineRange(line, line);
        myInsertEmptyLine = true;
        return true;
      }

      PsiElement parent = PsiTreeUtil.findCommonParent(first, moveTo[0]);
      // A blank line is opened only when the common parent of the moved unit and the target is not
      // the stylesheet and at least one of them is not its direct child, meaning the move crosses
      // a container boundary.
      myInsertEmptyLine = !(parent instanceof CssStylesheet) && (first.getParent() != parent || moveTo[0].getParent() != parent);
    } else return false;

    return true;
  }

  /**
   * Climbs from a leaf until it reaches a comment, declaration or ruleset; if none exists above
   * it, the topmost ancestor is returned.
   */
  private static PsiElement findParent(PsiElement first) {
    while (!isSuitableElement(first)) {
      PsiElement p = first.getParent();
      if (p == null) break;
      first = p;
    }
    return first;
  }

  private static boolean isSuitableElement(PsiElement e) {
    return e instanceof PsiComment || e instanceof CssDeclaration || e instanceof CssRuleset;
  }

  /**
   * Climbs until the element's parent is the given parent, stopping earlier at a child of a
   * stylesheet or ruleset list; an element equal to the parent is returned as is.
   */
  private static PsiElement findOuterElement(PsiElement e, PsiElement parent) {
    if(e == parent) return e;
    while (e.getParent() != parent && !(e.getParent() instanceof CssStylesheet) && !(e.getParent() instanceof CssRulesetList)) {
      PsiElement p = e.getParent();
      if (p == null) break;
      e = p;
    }
    return e;
  }
}
