package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.DocumentBasedFormattingModel;
import com.intellij.psi.formatter.xml.HtmlPolicy;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;

import java.util.List;

/**
 * The Django template formatter: the blocks of the template's tags and expressions, the text between
 * them kept as it is, rebalanced so that what stands between a pair of tags is indented.
 */
public class DjangoTemplateFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    PsiFile file = element.getContainingFile();
    XmlFormattingPolicy policy = new HtmlPolicy(settings, null);
    Block fileBlock = new DjangoTemplateBlock(file.getNode(), null, null, policy);
    List<Block> topBlocks = fileBlock.getSubBlocks();
    Block root = topBlocks.isEmpty() ? fileBlock : new DjangoCompositeBlock(topBlocks, Indent.getNoneIndent(), null);
    Block formatted = new DjangoTemplateBlockTreeFormatter().reformat(policy, root, file);
    return new DocumentBasedFormattingModel(formatted, file.getProject(), settings, file.getFileType(), file);
  }

  @Override
  public TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset) {
    return null;
  }
}
