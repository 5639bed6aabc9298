/*
 * Builds collapsible regions for Django template files and the text shown when they are collapsed.
 * A visitor walks the file's children and adds one region for each matched open/close tag pair and
 * one for each block comment longer than one character. The placeholder keeps the start of the
 * folded text, trimmed to fit within the right margin together with a trailer. Regions are never
 * collapsed by default.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeStyle.CodeStyleFacade;
import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateCloseTagHandlingVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoElementImpl;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateFoldingBuilder implements FoldingBuilder {
  /**
   * Added after the kept part of the folded text in every non-null placeholder.
   */
  private static final String TRAILER = "... %}";

  @Nullable
  private static String getNameOf(ASTNode node) {
    if (node != null) {
      if (node.getElementType() == DjangoTemplateElementTypes.XML_TAG) {
        ASTNode nameNode = node.findChildByType(DjangoTemplateElementTypes.TAG_NAME);                       // open tag
        if (nameNode == null) {     // single tag
          PsiElement wrapperElement = PsiTreeUtil.getChildOfType(node.getPsi(), DjangoElementImpl.class);
          if (wrapperElement != null) {
            nameNode = wrapperElement.getNode().findChildByType(DjangoTemplateElementTypes.TAG_NAME);
          }
        }
        if (nameNode != null) {
          PsiElement nameElement = nameNode.getPsi();
          if (nameElement != null) {
            return ((DjangoTagName)nameElement).getTagName();
          }
        }
      } else {
        if (DjangoTemplateTokenTypes.BLOCK_COMMENT_TOKENS.contains(node.getElementType())) {
          return "comment";
        }
      }
    }
    return null;
  }

  @NotNull
  public FoldingDescriptor[] buildFoldRegions(@NotNull final ASTNode node, @NotNull final Document document) {
    final PsiElement rootElement = node.getPsi();
    // Only the template file root produces regions; any other node gets an empty array.
    if (rootElement == null || node.getElementType() != DjangoTemplateElementTypes.DJANGO_TEMPLATE_FILE) {
      return FoldingDescriptor.EMPTY;
    }
    final List<FoldingDescriptor> result = new LinkedList<FoldingDescriptor>();

    final DjangoTemplateCloseTagHandlingVisitor visitor = new DjangoTemplateCloseTagHandlingVisitor() {

      @Override
      protected void handleTagClosed(@NotNull final DjangoTagName openTag, @NotNull final DjangoTagName closeTag) {
        ASTNode node = getTagElement(openTag).getNode();
        ASTNode seeker = getTagElement(closeTag).getNode();
        // The range runs from the open tag's start to the close tag's end, e.g. open at 10 and
        // close at 50 with length 14 gives 10 to 64.
        TextRange range = new TextRange(node.getStartOffset(), seeker.getStartOffset() + seeker.getTextLength());
        result.add(new FoldingDescriptor(node, range));
      }

      @Override
      public void visitComment(PsiComment comment) {
        if (DjangoTemplateTokenTypes.BLOCK_COMMENT_TOKENS.contains(comment.getNode().getElementType()) && !StringUtil.isEmpty(comment.getText()) && comment.getTextRange().getLength() > 1) {
          result.add(new FoldingDescriptor(comment.getNode(), comment.getTextRange()));
        }
      }
    };
    rootElement.acceptChildren(visitor);
    return result.toArray(new FoldingDescriptor[result.size()]);
  }

  public String getPlaceholderText(@NotNull ASTNode node) {
    String text = node.getText();
    String name = getNameOf(node);
    if (name == null) {
      name = "?";
    }
    // The placeholder keeps at least three characters more than the name's length, and by default
    // the cut drops the last two characters of the text.
    int minimalLength = 3 + name.length();
    int cutPosition = text.length() - 2;

    PsiElement element = node.getPsi();
    if (element != null && element.isValid()) {
      Document doc = element.getContainingFile().getViewProvider().getDocument();
      if (doc != null) {
        int offset = element.getTextOffset();
        int lineNo = doc.getLineNumber(offset);
        int lineOffset = offset - doc.getLineStartOffset(lineNo);
        Project project = element.getProject();
        int margin = CodeStyleFacade.getInstance(project).getRightMargin(DjangoTemplateLanguage.INSTANCE);
        // This is how far the full text plus the trailer would run past the margin, e.g. line
        // offset 8, text 70, trailer 6, margin 80 gives 4, so the cut moves from 68 to 66.
        int cutLength = lineOffset + text.length() + TRAILER.length() - margin;
        if (cutLength > 0) {            // will be cut
          cutPosition = cutPosition - cutLength + 2;          
        }
        if (cutPosition < minimalLength) {
          cutPosition = minimalLength;
        }
      }
    }
    // When the cut was raised to minimalLength it can go past the end of a short text; in that
    // case null is returned instead of a placeholder.
    if (cutPosition <= text.length()) {
      return text.substring(0, cutPosition) + TRAILER;
    }
    return null;    
  }

  public boolean isCollapsedByDefault(@NotNull ASTNode node) {
    return false;
  }
}
