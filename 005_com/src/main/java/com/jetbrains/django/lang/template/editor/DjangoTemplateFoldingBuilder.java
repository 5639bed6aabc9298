/*
 * Builds folding regions for Django template files and the placeholder text shown when they
 * collapse. buildFoldRegions walks the file's PSI with a close-tag-handling visitor, which reports
 * each matched opening and closing tag pair. Each pair becomes one descriptor that is anchored on
 * the opening tag's node and spans both tags. getPlaceholderText later receives that anchor node
 * and cuts its text so the placeholder and ellipsis fit before the editor's right margin, using
 * findTagName only to set a lower bound on the kept length. No region starts collapsed.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.ide.DataManager;
import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateCloseTagHandlingVisitor;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoElementImpl;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateFoldingBuilder implements FoldingBuilder {
  /**
   * Appended to every placeholder, and its six characters count toward the right-margin fit.
   */
  private static final String ELLIPSIS_SUFFIX = "... %}";

  /**
   * Returns the tag name of an XML_TAG node, looking first at its direct TAG_NAME child and then
   * at the TAG_NAME child of its first nested Django element; any other node type, or a null node,
   * yields null.
   */
  @Nullable
  private static String findTagName(ASTNode samplerNode) {
    if (samplerNode!=null && samplerNode.getElementType() == DjangoTemplateElementTypes.XML_TAG) {
      ASTNode tagNameNode = samplerNode.findChildByType(DjangoTemplateElementTypes.TAG_NAME);
      if (tagNameNode == null){  // find first nested element
        PsiElement nestedDjElement = PsiTreeUtil.getChildOfType(samplerNode.getPsi(), DjangoElementImpl.class);
        if (nestedDjElement != null){
          tagNameNode = nestedDjElement.getNode().findChildByType(DjangoTemplateElementTypes.TAG_NAME);
        }
      }
      if (tagNameNode != null) {
        final PsiElement psiElement = tagNameNode.getPsi();
        if (psiElement != null) {
          // The cast relies on TAG_NAME nodes having DjangoTagName PSI; any other PSI class would
          // throw ClassCastException.
          DjangoTagName tag = (DjangoTagName) psiElement;
          return tag.getTagName();
        }
      }
    }
    return null;
  }


  @Override
  @NotNull
  public FoldingDescriptor[] buildFoldRegions(@NotNull final ASTNode node, @NotNull final Document document) {
    PsiElement rootPsi = node.getPsi();
    // Only the template file root is visited, and for any other node an empty array is returned.
    if (rootPsi != null && node.getElementType() == DjangoTemplateElementTypes.DJANGO_TEMPLATE_FILE) {
      final List<FoldingDescriptor> result = new LinkedList<FoldingDescriptor>();

      rootPsi.acceptChildren(new DjangoTemplateCloseTagHandlingVisitor() {
        @Override
        protected void handleTagClosed(@NotNull DjangoTagName openLanguageTag, @NotNull DjangoTagName closeLanguageTag) {
          final ASTNode openLanguageTagNode  = getTagElement(openLanguageTag).getNode();
          final ASTNode closeLanguageTagNode = getTagElement(closeLanguageTag).getNode();

          // The range runs from the start of the opening tag element to the end of the closing
          // one, so both tags fold together with everything between them; for example, an open tag
          // at 10 and a 15-character close tag at 100 give 10..115.
          TextRange openFoldingRange = new TextRange(openLanguageTagNode.getStartOffset(),
                                                     closeLanguageTagNode.getStartOffset() + closeLanguageTagNode.getTextLength());

          // The opening tag's node is the anchor, and it is the node that getPlaceholderText later
          // receives.
          result.add(new FoldingDescriptor(openLanguageTagNode, openFoldingRange));
        }
      });

      final FoldingDescriptor[] foldingDescriptors = result.toArray(new FoldingDescriptor[result.size()]);

      return foldingDescriptors;
    }
    else {
      return FoldingDescriptor.EMPTY;
    }
  }

  /**
   * Keeps a prefix of the node's text and appends the ellipsis suffix; the prefix starts as the
   * text without its last two characters and shrinks when the placeholder would pass the right
   * margin.
   */
  public String getPlaceholderText(@NotNull final ASTNode node) {
    final String text = node.getText();
    final String tagName = findTagName(node);
    final String tagNameSuffix = tagName != null ? tagName : "?";
    // Lower bound for the prefix length: three characters plus the tag name, or plus one character
    // for the "?" fallback.
    final int minLen = 3 + tagNameSuffix.length();
    int len = text.length() - 2;
    // let's limit folding size by right margin: actually it can be less (depending on font size of editor), but ok for now
    final PsiElement psi = node.getPsi();
    if (psi != null) {
      final Document document = psi.getContainingFile().getViewProvider().getDocument();
      if (document != null) {
        int offset = psi.getTextOffset();
        int line = document.getLineNumber(offset);
        // Turns the absolute offset into a column within its line.
        offset -= document.getLineStartOffset(line);
        // Used when the focused context has no editor or project.
        int rightMargin = 80;
        AsyncResult<DataContext> dataContextFromFocus = DataManager.getInstance().getDataContextFromFocus();
        // If the focused data context is not ready yet, neither the margin check nor the lower
        // bound is applied.
        if (dataContextFromFocus.isDone()) {
          DataContext dataContext = dataContextFromFocus.getResult();
          Editor editor = PlatformDataKeys.EDITOR.getData(dataContext);
          Project project = PlatformDataKeys.PROJECT.getData(dataContext);
          if (editor != null && project != null) {
            rightMargin = editor.getSettings().getRightMargin(project);
          }
          // How far the full text plus suffix would pass the margin; for example, at column 40
          // with 50 characters of text and margin 80, curLen is 40 + 50 + 6 - 80 = 16, so len goes
          // from 48 to 48 - 14 = 34.
          int curLen = offset + text.length() + ELLIPSIS_SUFFIX.length() - rightMargin;
          if (curLen > 0) {
            len -= curLen - 2;
          }
          // The lower bound wins even if the placeholder then still passes the margin, e.g. 8 for
          // a tag named block.
          if (len < minLen) {
            len = minLen;
          }
        }
      }
    }
    return text.substring(0, len) + ELLIPSIS_SUFFIX;
  }


  @Override
  public boolean isCollapsedByDefault(@NotNull final ASTNode node) {
    return false;  // by default not collapsed
  }
}
