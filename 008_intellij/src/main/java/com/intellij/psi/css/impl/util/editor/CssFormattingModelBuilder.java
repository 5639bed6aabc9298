/*
 * Builds the formatting model that sets spacing, indentation and alignment for CSS. It works
 * either on a whole stylesheet or, when the CSS sits inside an XML or HTML file, on the given
 * element only. createModel first scans declarations for the longest property name, then wraps a
 * CssRootBlock in a CssFormattingModel. The formatter asks each block for its sub-blocks, which
 * CssFormatterBlock.getSubBlocks builds lazily with a PSI visitor. That visitor picks a block
 * class for each child, such as rulesets, at-rules, declarations, term lists or tokens. Each block
 * class then supplies the spacing between its own children, using the shared CssCodeStyleSettings
 * for brace placement and value alignment.
 */
package com.intellij.psi.css.impl.util.editor;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.parsing.CssParserExtension;
import com.intellij.psi.css.impl.util.completion.AngleUserLookup;
import com.intellij.psi.css.impl.util.completion.FrequencyUserLookup;
import com.intellij.psi.css.impl.util.completion.LengthUserLookup;
import com.intellij.psi.css.impl.util.completion.MiscUserLookup;
import com.intellij.psi.css.impl.util.completion.TimeUserLookup;
import com.intellij.psi.formatter.DocumentBasedFormattingModel;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlToken;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.LocalTimeCounter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssFormattingModelBuilder implements FormattingModelBuilder {
  /**
   * Used only to report a failed tree replacement when changes are committed for a non-physical
   * file.
   */
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder");

  /**
   * Passes every FormattingModel call to a DocumentBasedFormattingModel built in the constructor,
   * so the only custom behaviour is the extra work in commitChanges.
   */
  static class CssFormattingModel implements FormattingModel {
    /**
     * Subclassed anonymously so that committing can also rebuild the PSI of files that have no
     * physical backing.
     */
    private final FormattingModel myModel;

    public CssFormattingModel(final PsiFile file, CssCodeStyleSettings settings, Block rootBlock) {
      // The document model takes its code style container from the CSS settings and its file type
      // from the file being formatted.
      myModel = new DocumentBasedFormattingModel(rootBlock, file.getProject(), settings.getContainer(), file.getFileType(), file) {
            public void commitChanges() {
              super.commitChanges();
              // The extra step runs only for non-physical, in-memory files; for physical files the
              // base commit is enough.
              if (!file.isPhysical()) {
                Document document = getDocument();
                final FileType fileType = file.getFileType();

                // Re-parses the committed document text into a throwaway file of the same type,
                // named "b." plus the type's default extension, so its tree matches the formatted
                // text.
                final PsiFile newFile =
                          PsiFileFactory.getInstance(file.getProject()).createFileFromText("b." + fileType.getDefaultExtension(),
                                                                                           fileType, document.getText(),
                                                                                           LocalTimeCounter.currentTime(), false, false);
                try {
                  // Swaps the old file's first child for the freshly parsed one, so the in-memory
                  // PSI reflects the reformatted text; a refused replacement is only logged.
                  file.getFirstChild().replace(newFile.getFirstChild());
                }
                catch (IncorrectOperationException e) {
                  LOG.error(e);
                }
              }
            }
          };
    }

    public void commitChanges() {
      myModel.commitChanges();
    }

    @NotNull
    public Block getRootBlock() {
      return myModel.getRootBlock();
    }

    @NotNull
    public FormattingDocumentModel getDocumentModel() {
      return myModel.getDocumentModel();
    }

    public TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace) {
      return myModel.replaceWhiteSpace(textRange, whiteSpace);
    }

    public TextRange shiftIndentInsideRange(TextRange range, int indent) {
      return myModel.shiftIndentInsideRange(range, indent);
    }
  }

  /**
   * Block for text the formatter must not look into, such as strings, whole selectors,
   * expressions, bad at-rules and single tokens; it has no children.
   */
  static class CssSimpleBlock extends CssFormatterBlock {
    /**
     * One shared empty list is returned by every instance, so callers must not add to it.
     */
    private static final List<Block> ourEmptyBlockList = new ArrayList<Block>(0);

    CssSimpleBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength) {
      this(_node, settings, indent, maxPropertyLength, null);
    }

    CssSimpleBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength,
                   final Alignment alignment) {
      super(_node, settings, indent, maxPropertyLength, alignment, null);
    }

    /**
     * With no sub-blocks there is never a pair of children to space, so no spacing is given.
     */
    @Nullable
    public Spacing getSpacing(Block child1, Block child2) {
      return null;
    }

    @NotNull
    public List<Block> getSubBlocks() {
      return ourEmptyBlockList;
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      // A child inserted here, for example on Enter, gets no extra indent.
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }

    @Override
    public String toString() {
      return myNode.getText();
    }
  }

  /**
   * Block for a declaration, import or term list; it spaces the tokens of a property and passes
   * its child alignment on to the colon or value blocks built under it.
   */
  static class CssPropertyBlock extends CssFormatterBlock {
    /**
     * Length of the property name for declarations, or -1 for imports and term lists; -1 turns off
     * the value-alignment colon rule below.
     */
    private final int myNameLength;

    CssPropertyBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength,
                     final int nameLength, final Alignment alignment, final Alignment childAlignment) {
      super(_node, settings, indent, maxPropertyLength, alignment, childAlignment);
      myNameLength = nameLength;
    }

    @Nullable
    public Spacing getSpacing(Block child1, Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) return null;
      CssFormatterBlock formatterBlock = (CssFormatterBlock)child1;
      CssFormatterBlock formatterBlock2 = (CssFormatterBlock)child2;

      final CssCodeStyleSettings settings = getSettings();
      // With VALUE_ALIGNMENT 1 and a real declaration, exactly one space goes before the colon.
      // This check runs before the general rules, which would otherwise give zero spaces before a
      // colon.
      if (settings.VALUE_ALIGNMENT == 1 &&
          formatterBlock2.myType == CssElementTypes.CSS_COLON &&
          myNameLength != -1) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }

      if (settings.VALUE_ALIGNMENT == 2 && formatterBlock.myType == CssElementTypes.CSS_COLON &&
          myNameLength != -1) {
        // no special spacing here; falls through to the general rules below
      }

      // Zero spaces go after minus, '(' and '*', and after '+' that comes before a number. Zero
      // spaces also go before ':', '(', ')', ';', ',' and '%'. A number followed by an ident that
      // one of the unit lookups accepts is joined too, so "10 px" becomes "10px" when "px" is a
      // known length suffix.
      if (formatterBlock.myType == CssElementTypes.CSS_MINUS ||
          formatterBlock.myType == CssElementTypes.CSS_LPAREN ||
          formatterBlock.myType == CssElementTypes.CSS_ASTERISK ||
          (formatterBlock.myType == CssElementTypes.CSS_PLUS && formatterBlock2.myType == CssElementTypes.CSS_NUMBER) ||

          formatterBlock2.myType == CssElementTypes.CSS_COLON ||
          formatterBlock2.myType == CssElementTypes.CSS_LPAREN ||
          formatterBlock2.myType == CssElementTypes.CSS_RPAREN ||
          formatterBlock2.myType == CssElementTypes.CSS_SEMICOLON ||

          formatterBlock2.myType == CssElementTypes.CSS_COMMA ||
          formatterBlock2.myType == CssElementTypes.CSS_PERCENT ||
          ((formatterBlock.myType == CssElementTypes.CSS_NUMBER ||
            formatterBlock.myType == XmlTokenType.XML_COMMENT_START) &&
           formatterBlock2.myType == CssElementTypes.CSS_IDENT &&
           (
             LengthUserLookup.isLengthSuffix(formatterBlock2.myNode.getText()) ||
             MiscUserLookup.isMiscSuffix(formatterBlock2.myNode.getText()) ||
             AngleUserLookup.isAngleSuffix(formatterBlock2.myNode.getText()) ||
             FrequencyUserLookup.isFrequencySuffix(formatterBlock2.myNode.getText()) ||
             TimeUserLookup.isTimeSuffix(formatterBlock2.myNode.getText())
           )
          )
          ) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      // Any other pair of tokens, such as two values in "solid red", is kept on one line with
      // exactly one space.
      return Spacing.createSpacing(1, 1, 0, false, 0);
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      // New children inside a declaration get no extra indent.
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }
  }

  /**
   * Block for one ruleset: its selector list, braces, declarations, semicolons and comments.
   */
  static class CssRulesetBlock extends CssFormatterBlock {
    CssRulesetBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength) {
      super(_node, settings, indent, maxPropertyLength);
    }

    @Nullable
    public Spacing getSpacing(Block child1, Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) return null;
      CssFormatterBlock formatterBlock = (CssFormatterBlock)child1;
      CssFormatterBlock formatterBlock2 = (CssFormatterBlock)child2;

      // Semicolons and commas always stick to the previous block with zero spaces.
      if (formatterBlock2.myType == CssElementTypes.CSS_SEMICOLON ||
          formatterBlock2.myType == CssElementTypes.CSS_COMMA) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }

      if (formatterBlock.myType == CssElementTypes.CSS_LBRACE ||
          //break after a semicolon unless a single-line comment follows
          (formatterBlock.myType == CssElementTypes.CSS_SEMICOLON &&
           !(formatterBlock2.myType == CssElementTypes.CSS_COMMENT && formatterBlock2.myNode.getText().indexOf('\n') == -1)) ||

          formatterBlock.myType == CssElementTypes.CSS_COMMENT ||
          formatterBlock2.myType == CssElementTypes.CSS_RBRACE) {

        return Spacing.createSpacing(2, 2, 1, true, 1);
      }

      // After a selector comma one space is used, but an existing line break is kept, so selectors
      // may stay one per line.
      if (formatterBlock.myType == CssElementTypes.CSS_COMMA) {
        return Spacing.createSpacing(1, 1, 0, true, 0);
      }

      if (formatterBlock2.myType == CssElementTypes.CSS_LBRACE) {
        // BRACE_PLACEMENT 1 moves the opening brace to its own line; any other value keeps it on
        // the selector line after one space.
        final int lineFeeds = getSettings().BRACE_PLACEMENT == 1 ? 1 : 0;
        return Spacing.createSpacing(1, 1, lineFeeds, false, 0);
      }
      // Blocks for XML comment tokens are joined to what comes before them without a space.
      if (formatterBlock2.myType == XmlTokenType.XML_COMMENT_CHARACTERS || formatterBlock2.myType == XmlTokenType.XML_COMMENT_START) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      return Spacing.createSpacing(1, 1, 0, false, 0);
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      // Reads the sub-block just before the insertion point, so newChildIndex is expected to be at
      // least 1. The new child gets a normal indent only when that previous block wraps an
      // XmlToken, such as '{' or ';'.
      final List<Block> blocks = getSubBlocks();
      final Block block = blocks.get(newChildIndex - 1);
      final PsiElement psiElement = ((CssFormatterBlock)block).myNode.getPsi();
      final Indent indent = (psiElement instanceof XmlToken) ? Indent.getNormalIndent() : Indent.getNoneIndent();
      return new ChildAttributes(indent, null);
    }
  }

  /**
   * Formats an unrecognised at-rule with the media-block rules, with the at-keyword check matched
   * against the bad-at-rule element type.
   */
  static class CssBadAtRuleBlock extends CssMediaBlock {
    CssBadAtRuleBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength) {
      super(_node, settings, indent, maxPropertyLength);
    }

    @Override
    protected IElementType getAtKeywordElementType() {
      return CssElementTypes.CSS_BAD_AT_RULE;
    }
  }

  /**
   * Block for a font-face rule; its declarations are indented and each is placed on its own line.
   */
  static class CssFontFaceBlock extends CssFormatterBlock {
    CssFontFaceBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength) {
      super(_node, settings, indent, maxPropertyLength);
    }

    /**
     * True here, but this block's own spacing and child attributes do not read it.
     */
    @Override
    public boolean shouldIndentContent() {
      return true;
    }

    public Spacing getSpacing(Block child1, Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) return null;

      CssFormatterBlock formatterBlock = (CssFormatterBlock)child1;
      CssFormatterBlock formatterBlock2 = (CssFormatterBlock)child2;


      // One space follows the font-face keyword.
      if (formatterBlock.myType == CssElementTypes.CSS_FONTFACE_SYM) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      if (formatterBlock2.myType == CssElementTypes.CSS_LBRACE) {
        final int lineFeeds = getSettings().BRACE_PLACEMENT == 1 ? 1 : 0;
        return Spacing.createSpacing(1, 1, lineFeeds, false, 0);
      }
      if (formatterBlock.myType == CssElementTypes.CSS_LBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      if (formatterBlock2.myType == CssElementTypes.CSS_RBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      // A declaration that follows a semicolon is moved to a new line, with at most one blank line
      // kept.
      if (formatterBlock2.myType == CssElementTypes.CSS_DECLARATION && formatterBlock.myType == CssElementTypes.CSS_SEMICOLON) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }

      // Pairs not covered above get no spacing constraint from this block.
      return null;
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      // Anything typed inside the rule is indented one level.
      return new ChildAttributes(Indent.getNormalIndent(), null);
    }
  }

  /**
   * Block for a page rule. It reuses the media-block sub-block building, but its getSpacing
   * replaces the media rules completely.
   */
  static class CssPageBlock extends CssMediaBlock {
    CssPageBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength) {
      super(_node, settings, indent, maxPropertyLength);
    }

    @Override
    public boolean shouldIndentContent() {
      return true;
    }

    /**
     * Makes the at-keyword check in the inherited spacing match the page keyword; the override
     * below does its own check of that keyword.
     */
    protected IElementType getAtKeywordElementType() {
      return CssElementTypes.CSS_PAGE_SYM;
    }

    /**
     * Unlike media blocks, no blank-line rule is applied after nested rulesets, because this
     * method returns before reaching the inherited logic.
     */
    public Spacing getSpacing(Block child1, Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) return null;

      CssFormatterBlock formatterBlock = (CssFormatterBlock)child1;
      CssFormatterBlock formatterBlock2 = (CssFormatterBlock)child2;


      if (formatterBlock.myType == CssElementTypes.CSS_PAGE_SYM) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      // A pseudo-page selector is joined, so ": first" becomes ":first".
      if (formatterBlock.myType == CssElementTypes.CSS_COLON && formatterBlock2.myType == CssElementTypes.CSS_IDENT) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      if (formatterBlock2.myType == CssElementTypes.CSS_LBRACE) {
        int lineFeeds = 0;
        if (getSettings().BRACE_PLACEMENT == 1) {
          lineFeeds = 1;
        }

        return Spacing.createSpacing(1, 1, lineFeeds, false, 0);
      }
      if (formatterBlock.myType == CssElementTypes.CSS_LBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      if (formatterBlock2.myType == CssElementTypes.CSS_RBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      if (formatterBlock2.myType == CssElementTypes.CSS_DECLARATION && formatterBlock.myType == CssElementTypes.CSS_SEMICOLON) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }

      return null;
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      return new ChildAttributes(Indent.getNormalIndent(), null);
    }
  }

  /**
   * Block for a media rule and the base of the page and bad-at-rule blocks. Nested rulesets, pages
   * and font-faces built under it are indented because shouldIndentContent is true.
   */
  static class CssMediaBlock extends CssFormatterBlock {
    CssMediaBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength) {
      super(_node, settings, indent, maxPropertyLength);
    }

    /**
     * Read by the sub-block visitor, which gives nested rulesets, media, page and font-face blocks
     * a normal indent.
     */
    @Override
    public boolean shouldIndentContent() {
      return true;
    }

    /**
     * Subclasses override this so that the "one space after the at-keyword" rule applies to their
     * own keyword.
     */
    protected IElementType getAtKeywordElementType() {
      return CssElementTypes.CSS_MEDIA_SYM;
    }

    @Nullable
    public Spacing getSpacing(Block child1, Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) return null;

      CssFormatterBlock formatterBlock = (CssFormatterBlock)child1;
      CssFormatterBlock formatterBlock2 = (CssFormatterBlock)child2;

      // The brace rule comes first so that an at-keyword directly followed by '{' still follows
      // BRACE_PLACEMENT.
      if (formatterBlock2.myType == CssElementTypes.CSS_LBRACE) {
        int lineFeeds = 0;
        if (getSettings().BRACE_PLACEMENT == 1) {
          lineFeeds = 1;
        }

        return Spacing.createSpacing(1, 1, lineFeeds, false, 0);
      }
      if (formatterBlock.myType == getAtKeywordElementType()) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      // A comma between media types is followed by one space, as in "screen, print".
      if (formatterBlock.myType == CssElementTypes.CSS_COMMA && formatterBlock2.myType == CssElementTypes.CSS_IDENT) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      if (formatterBlock.myType == CssElementTypes.CSS_LBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      if (formatterBlock2.myType == CssElementTypes.CSS_RBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      // A nested ruleset or page is followed by at least two line feeds, that is one blank line,
      // before the next child.
      if (formatterBlock.myType == CssElementTypes.CSS_RULESET ||
          formatterBlock.myType == CssElementTypes.CSS_PAGE) {
        return Spacing.createSpacing(2, 2, 2, true, 1);
      }

      // Pairs not covered above get no spacing constraint from this block.
      return null;
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      return new ChildAttributes(Indent.getNormalIndent(), null);
    }
  }

  /**
   * Block for the value part of a declaration. It is always built with nameLength -1, so the
   * parent's VALUE_ALIGNMENT 1 colon rule never applies inside values.
   */
  static class CssTermListBlock extends CssPropertyBlock {

    CssTermListBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength,
                     final int nameLength, final Alignment alignment) {
      super(_node, settings, indent, maxPropertyLength, nameLength, alignment, null);
    }

    public Spacing getSpacing(final Block child1, final Block child2) {
      if (child1 instanceof CssFormatterBlock && child2 instanceof CssFormatterBlock) {
        final CssFormatterBlock formatterBlock = (CssFormatterBlock)child1;
        final CssFormatterBlock formatterBlock2 = (CssFormatterBlock)child2;
        // Colons and periods inside a value stay joined to both neighbours.
        if (formatterBlock.myType == CssElementTypes.CSS_COLON || formatterBlock2.myType == CssElementTypes.CSS_COLON ||
            formatterBlock.myType == CssElementTypes.CSS_PERIOD || formatterBlock2.myType == CssElementTypes.CSS_PERIOD) {
          return Spacing.createSpacing(0, 0, 0, false, 0);
        }

        // Around a slash, or next to template-language fragments, the existing text is left
        // untouched.
        if (formatterBlock.myType == CssElementTypes.CSS_SLASH || formatterBlock2.myType == CssElementTypes.CSS_SLASH ||
            (formatterBlock.myNode instanceof OuterLanguageElement) || (formatterBlock2.myNode instanceof OuterLanguageElement)) {
          return Spacing.getReadOnlySpacing();
        }
        // All other pairs follow the general property spacing, such as zero before a comma and one
        // space between terms.
        return super.getSpacing(child1, child2);
      }
      else {
        return null;
      }
    }

  }

  /**
   * Block for the list of import rules at the top of a stylesheet; it is never indented.
   */
  static class ImportListBlock extends CssFormatterBlock {

    ImportListBlock(final ASTNode _node, final CssCodeStyleSettings settings, final int maxPropertyLength) {
      super(_node, settings, Indent.getNoneIndent(), maxPropertyLength);
    }

    @Nullable
    public Spacing getSpacing(Block child1, Block child2) {
      // Each import starts on a new line with one space before it, whatever its neighbours are.
      return Spacing.createSpacing(1, 1, 1, false, 0);
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }
  }

  /**
   * Top-level block for the whole stylesheet or the formatted element; its indent is null.
   */
  static class CssRootBlock extends CssFormatterBlock {
    CssRootBlock(final ASTNode _node, final CssCodeStyleSettings settings, final int maxPropertyLength) {
      super(_node, settings, null, maxPropertyLength);
    }

    @Nullable
    public Spacing getSpacing(Block child1, Block child2) {
      if (child1 instanceof ASTBlock && child2 instanceof ASTBlock) {
        final ASTNode node1 = ((ASTBlock)child1).getNode();
        final IElementType elementType1 = node1.getElementType();
        final IElementType elementType2 = ((ASTBlock)child2).getNode().getElementType();

        final ASTNode treeParent = node1.getTreeParent();

        // A bad at-rule that the parser marked with DO_NOT_MOVE_AT_RULE_TO_SEPARATE_LINE keeps one
        // space and is not forced onto a new line; existing breaks are kept.
        if (elementType1 == CssElementTypes.CSS_BAD_AT_RULE && Boolean.TRUE.equals(node1.getUserData(CssParserExtension.DO_NOT_MOVE_AT_RULE_TO_SEPARATE_LINE))) {
          return Spacing.createSpacing(1, 1, 0, true, 1);
        }

        IElementType parentType = null;
        if (treeParent != null) {
          parentType = treeParent.getElementType();
        }
        // Namespace tokens reach the root as separate blocks because the visitor walks into
        // unmatched CSS elements. Their parent is therefore checked here: the namespace keyword
        // starts a line, idents and strings get one space, and the semicolon is joined.
        if (parentType == CssElementTypes.CSS_NAMESPACE) {
          if (elementType2 == CssElementTypes.CSS_NAMESPACE_SYM) {
            return Spacing.createSpacing(0, 0, 1, true, 1);
          } else if (elementType1 == CssElementTypes.CSS_IDENT || elementType2 == CssElementTypes.CSS_IDENT || elementType2 == CssElementTypes.CSS_STRING) {
            return Spacing.createSpacing(1, 1, 0, true, 0);
          } else if (elementType2 == CssElementTypes.CSS_SEMICOLON) {
            return Spacing.createSpacing(0, 0, 0, false, 0);
          }
        }
      }


      // Between other top-level children, one line feed follows a simple or property block and
      // two, that is one blank line, follow anything else, such as two rulesets.
      return Spacing.createSpacing(2, 2, child1 instanceof CssSimpleBlock ||
                                         child1 instanceof CssPropertyBlock ? 1 : 2, true, 1);
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }
  }

  /**
   * Common base of the CSS blocks: it holds the node, settings, indent and alignments, and builds
   * its child blocks lazily from the PSI children.
   */
  abstract static class CssFormatterBlock implements ASTBlock {
    protected ASTNode myNode;
    private final CssCodeStyleSettings mySettings;
    /**
     * Alignment of this block itself among its siblings; the constructors used in this file always
     * pass null for it.
     */
    private Alignment myAlignment;
    /**
     * Alignment handed to certain children: the colon block when VALUE_ALIGNMENT is 1, or the term
     * list block when it is 2.
     */
    private Alignment myChildAlignment;
    Indent myIndent;
    private Wrap myWrap;
    /**
     * Null until getSubBlocks first runs; after that the same list is returned each time.
     */
    private List<Block> mySubBlocks;
    protected IElementType myType;
    /**
     * The longest property name found by createModel, passed down unchanged to every block built
     * in the tree.
     */
    protected int myMaxPropertyLength;

    CssFormatterBlock(final ASTNode _node,
                      final CssCodeStyleSettings settings,
                      final Indent indent,
                      final int maxPropertyLength,
                      final Alignment alignment,
                      final Alignment childAlignment) {
      myNode = _node;
      mySettings = settings;
      myIndent = indent;
      myMaxPropertyLength = maxPropertyLength;
      // The element type is cached here, and the spacing methods compare it by identity against
      // CssElementTypes constants.
      myType = myNode.getElementType();
      myAlignment = alignment;
      myChildAlignment = childAlignment;
    }

    CssFormatterBlock(final ASTNode _node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength) {
      this(_node, settings, indent, maxPropertyLength, null, null);
    }

    public CssCodeStyleSettings getSettings() {
      return mySettings;
    }

    public String toString() {
      return myNode != null ? myNode.getText() : super.toString();
    }

    public boolean shouldIndentContent() {
      return false;
    }

    @NotNull
    public TextRange getTextRange() {
      return myNode.getTextRange();
    }

    public ASTNode getNode() {
      return myNode;
    }

    /**
     * Visits the PSI children and, for each one, appends a block, recurses into it, or skips it.
     * The built list is cached for later calls.
     */
    @NotNull
    public List<Block> getSubBlocks() {
      if (mySubBlocks == null) {
        mySubBlocks = new ArrayList<Block>(0);
        // A single alignment is shared by every declaration and import created directly under this
        // block, such as all declarations of one ruleset. Because each of them passes it on as
        // child alignment, their colons or values line up in a column. The true flag allows
        // alignment relative to earlier blocks.
        final Alignment alignment =
          (mySettings.VALUE_ALIGNMENT == 2 ||
           mySettings.VALUE_ALIGNMENT == 1) ? Alignment.createAlignment(true) : null;

        // The visitor appends to the field directly, so the list is filled in document order.
        myNode.getPsi().acceptChildren(new CssElementVisitor() {
          public void visitCssString(CssString _string) {
            mySubBlocks.add(new CssSimpleBlock(_string.getNode(), mySettings, Indent.getNoneIndent(), myMaxPropertyLength));
          }

          public void visitCssImport(CssImport _import) {
            mySubBlocks.add(
              new CssPropertyBlock(_import.getNode(), mySettings, Indent.getNoneIndent(), myMaxPropertyLength, -1, null, alignment));
          }

          public void visitXmlToken(XmlToken token) {
            // Multi-line comments are indented one level, except when their parent is the file
            // itself.
            final Indent indent = (isMultiLineComment(token) && myType != CssElementTypes.CSS_FILE) ? Indent.getNormalIndent() : Indent.getNoneIndent();
            // A colon token receives this block's child alignment only under VALUE_ALIGNMENT 1;
            // this is how declaration colons align.
            mySubBlocks.add(
              new CssSimpleBlock(token.getNode(), mySettings, indent, myMaxPropertyLength, mySettings.VALUE_ALIGNMENT == 1 &&
                                                   token.getTokenType() == CssElementTypes.CSS_COLON ? myChildAlignment : null));
          }

          public void visitCssRuleset(CssRuleset ruleset) {
            // Nested rulesets are indented only when the enclosing block is a media-like block.
            final Indent indent = shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent();
            mySubBlocks.add(new CssRulesetBlock(ruleset.getNode(), mySettings, indent, myMaxPropertyLength));
          }

          public void visitCssSelector(CssSelector selector) {
            boolean containsOuterLangElements = false;
            PsiElement _element = selector.getFirstChild();

            while (_element != null) {
              if (_element instanceof OuterLanguageElement) {
                containsOuterLangElements = true;
                break;
              }
              _element = _element.getNextSibling();
            }

            // A selector containing template-language fragments is split into one block per child,
            // so those fragments can get read-only spacing. Otherwise the whole selector is a
            // single block whose inner spacing is never changed.
            if (containsOuterLangElements) {
              selector.acceptChildren(this);
            }
            else {
              mySubBlocks.add(new CssSimpleBlock(selector.getNode(), mySettings, Indent.getNoneIndent(), myMaxPropertyLength));
            }
          }

          public void visitCssTermList(PsiElement _termList) {
            boolean errorsOnly = true;
            for(PsiElement child = _termList.getFirstChild(); child != null; child = child.getNextSibling()) {
              // The assignment and test happen together: the loop stops at the first error
              // element. The flag is therefore true if the term list has no children or has an
              // error element, and false otherwise.
              if (errorsOnly = child instanceof PsiErrorElement) break;
            }
            // In that case the children become separate blocks. Otherwise the whole value becomes
            // one term list block, aligned under VALUE_ALIGNMENT 2.
            if (errorsOnly) {
              _termList.acceptChildren(this);
            }
            else {
              mySubBlocks.add(new CssTermListBlock(_termList.getNode(), mySettings, Indent.getNormalIndent(), myMaxPropertyLength, -1,
                    mySettings.VALUE_ALIGNMENT == 2 ? myChildAlignment : null));
            }
          }

          // Declarations are indented inside their parent. They record their property name length,
          // which turns on the colon rule, and carry the shared alignment as their child
          // alignment.
          public void visitCssDeclaration(CssDeclaration declaration) {
            mySubBlocks.add(new CssPropertyBlock(declaration.getNode(), mySettings, Indent.getNormalIndent(), myMaxPropertyLength,
                                                 declaration.getPropertyName().length(), null, alignment));
          }

          private void visitMediaGroup(PsiElement mediaGroup) {
            final Indent indent = shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent();
            mySubBlocks.add(new CssMediaBlock(mediaGroup.getNode(), mySettings, indent, myMaxPropertyLength));
          }

          private void visitPageDeclaration(PsiElement page) {
            final Indent indent = shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent();
            mySubBlocks.add(new CssPageBlock(page.getNode(), mySettings, indent, myMaxPropertyLength));
          }

          private void visitCssImportList(@NotNull PsiElement importList) {
            mySubBlocks.add(new ImportListBlock(importList.getNode(), mySettings, myMaxPropertyLength));
          }

          private void visitBadAtRule(@NotNull PsiElement badAtRule) {
            mySubBlocks.add(new CssSimpleBlock(badAtRule.getNode(), mySettings, Indent.getNoneIndent(), myMaxPropertyLength));
          }

          private void visitCssExpression(@NotNull PsiElement expression) {
            mySubBlocks.add(new CssSimpleBlock(expression.getNode(), mySettings, Indent.getNoneIndent(), myMaxPropertyLength));
          }

          private void visitCssFontFace(@NotNull PsiElement fontFace) {
            final Indent indent = shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent();
            mySubBlocks.add(new CssFontFaceBlock(fontFace.getNode(), mySettings, indent, myMaxPropertyLength));
          }

          public void visitComment(PsiComment comment) {
         /* ignore comments */
          }

          // Fallback that dispatches on the node's element type for CSS elements without a
          // dedicated visit method. Unmatched CSS elements are walked into, so their children are
          // added to this block's list.
          public void visitElement(PsiElement element) {
            if (element instanceof CssElement) {
              final ASTNode node = element.getNode();
              if (node != null && CssElementTypes.CSS_MEDIA == node.getElementType()) {
                visitMediaGroup(element);
              } else if (node != null && CssElementTypes.CSS_PAGE == node.getElementType()) {
                visitPageDeclaration(element);
              } else if (node != null && CssElementTypes.CSS_IMPORT_LIST == node.getElementType()) {
                visitCssImportList(element);
              } else if (node != null && CssElementTypes.CSS_BAD_AT_RULE == node.getElementType()) {
                visitBadAtRule(element);
              } else if (node != null && CssElementTypes.CSS_TERM_LIST == node.getElementType()) {
                visitCssTermList(element);
              } else if (node != null && CssElementTypes.CSS_EXPRESSION == node.getElementType()) {
                visitCssExpression(element);
              } else if (node != null && CssElementTypes.CSS_FONTFACE == node.getElementType()) {
                visitCssFontFace(element);
              } else {
                element.acceptChildren(this);
              }
            }
            else if (element instanceof OuterLanguageElement || (element.getNode() != null &&
                                                                 element.getNode().getElementType() == CssElementTypes.CSS_BAD_CHARACTER)) {
              mySubBlocks.add(new CssSimpleBlock(element.getNode(), mySettings, Indent.getNoneIndent(), myMaxPropertyLength));
            }
            else {
              final ASTNode node = element.getNode();
              // Whitespace-only nodes get no block, since the formatter manages whitespace itself.
              // Any other non-CSS node becomes a leaf with a normal indent.
              if (!FormatterUtil.containsWhiteSpacesOnly(node)) {
                mySubBlocks.add(new LeafBlock(node, Indent.getNormalIndent()));
              }
            }
          }
        });
      }
      return mySubBlocks;
    }

    /**
     * A comment counts as multi-line when its text contains a newline character.
     */
    private static boolean isMultiLineComment(XmlToken token) {
      return token.getTokenType() == CssElementTypes.CSS_COMMENT && token.getText().indexOf('\n') != -1;
    }

    @Nullable
    public Wrap getWrap() {
      return myWrap;
    }

    @Nullable
    public Indent getIndent() {
      return myIndent;
    }

    @Nullable
    public Alignment getAlignment() {
      return myAlignment;
    }

    public boolean isIncomplete() {
      return false;
    }

    /**
     * A block is a leaf only when its node is a LeafElement, not merely because it returns no
     * sub-blocks.
     */
    public boolean isLeaf() {
      return myNode instanceof LeafElement;
    }
  }

  /**
   * Minimal block for non-CSS, non-whitespace nodes; it has no children, no alignment and no
   * spacing rules.
   */
  private static class LeafBlock implements ASTBlock {
    private static final ArrayList<Block> EMPTY_SUB_BLOCKS = new ArrayList<Block>();
    private final ASTNode myNode;
    private final Indent myIndent;

    private LeafBlock(ASTNode node, Indent indent) {
      myNode = node;
      myIndent = indent;
    }

    public ASTNode getNode() {
      return myNode;
    }

    @NotNull
    public TextRange getTextRange() {
      return myNode.getTextRange();
    }

    @NotNull
    public List<Block> getSubBlocks() {
      return EMPTY_SUB_BLOCKS;
    }

    public Wrap getWrap() {
      return null;
    }

    public Indent getIndent() {
      return myIndent;
    }

    public Alignment getAlignment() {
      return null;
    }

    public Spacing getSpacing(Block child1, Block child2) {
      return null;
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      // A child inserted here gets the same indent as this leaf.
      return new ChildAttributes(getIndent(), null);
    }

    public boolean isIncomplete() {
      return false;
    }

    public boolean isLeaf() {
      return true;
    }
  }

  /**
   * Computes the value-alignment width and returns a model over a root block built from the chosen
   * element.
   */
  @NotNull
  public FormattingModel createModel(final PsiElement element, final CodeStyleSettings settings) {
    // The CSS-specific settings come from the project's code style, not from the settings
    // argument.
    final CssCodeStyleSettings cssSettings = CodeStyleSettingsManager.getSettings(element.getProject()).getCustomSettings(CssCodeStyleSettings.class);
    // An array holder lets the anonymous visitor below update the running maximum.
    final int[] maxPropertyLength = { 0 };
    final PsiFile containingFile = element.getContainingFile();

    // Inside an XML or HTML file only the given element is formatted; otherwise the whole CSS file
    // is.
    final PsiElement psiElement = containingFile instanceof XmlFile ? element : containingFile;

    // The scan runs only when value alignment is on. For example, declarations "color" and
    // "background-color" give 5 and 16, so the maximum is 16; with alignment off it stays 0.
    if (cssSettings.VALUE_ALIGNMENT == 1 || cssSettings.VALUE_ALIGNMENT == 2) {
      psiElement.acceptChildren(new CssElementVisitor() {
        public void visitCssDeclaration(CssDeclaration declaration) {
          // Calling super first keeps the base visitor's handling of the declaration before its
          // name length is measured.
          super.visitCssDeclaration(declaration);
          maxPropertyLength[0] = Math.max(maxPropertyLength[0], declaration.getPropertyName().length());
        }

        // Recursing into every element makes the scan reach declarations nested at any depth,
        // including inside media rules.
        public void visitElement(PsiElement element) {
          element.acceptChildren(this);
        }
      });
    }

    // The model commits to the containing file even when only an embedded element is used as the
    // root.
    return new CssFormattingModel(containingFile, cssSettings,
                                  new CssRootBlock(psiElement.getNode(), cssSettings, maxPropertyLength[0]));
  }

  /**
   * Returns null, so no narrowed range is offered for indent-only formatting.
   */
  public TextRange getRangeAffectingIndent(final PsiFile file, final int offset, final ASTNode elementAtOffset) {
    return null;
  }
}
