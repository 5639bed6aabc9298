/*
 * Plugs the route language into the IDE. DjangoUrlPathParserDefinition supplies the lexer, the
 * parser, the file node type and the PSI classes. DjangoUrlPathParser builds a flat tree under the
 * file node. Text and any token outside brackets stay as plain leaves. Each run that starts at '<'
 * is wrapped in an ARG_DEFINITION node, which createElement turns into DjangoUrlPathArgDefinition.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilder
import com.intellij.lang.PsiParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgDefinition

class DjangoUrlPathParserDefinition : ParserDefinition {
  override fun createLexer(project: Project?): Lexer = DjangoUrlPathLexer()

  override fun createParser(project: Project?): PsiParser = DjangoUrlPathParser()

  override fun getFileNodeType(): IFileElementType = DjangoUrlPathTokenTypes.FILE

  override fun getCommentTokens(): TokenSet = TokenSet.EMPTY

  override fun getStringLiteralElements(): TokenSet = TokenSet.EMPTY

  override fun createElement(node: ASTNode): PsiElement =
    if (node.elementType == DjangoUrlPathTokenTypes.ARG_DEFINITION) DjangoUrlPathArgDefinition(node) else ASTWrapperPsiElement(node)

  override fun createFile(viewProvider: FileViewProvider): PsiFile = DjangoUrlPathFile(viewProvider)
}

/**
 * Route text stays as tokens of the file; each `<[converter:]name>` becomes an argument definition.
 */
private class DjangoUrlPathParser : PsiParser {
  override fun parse(root: IElementType, builder: PsiBuilder): ASTNode {
    val file = builder.mark()
    while (!builder.eof()) {
      // Every pass consumes at least one token, because parseArgDefinition always moves past the
      // LT. The loop therefore ends at eof.
      if (builder.tokenType == DjangoUrlPathTokenTypes.LT) parseArgDefinition(builder) else builder.advanceLexer()
    }
    file.done(root)
    return builder.treeBuilt
  }

  private fun parseArgDefinition(builder: PsiBuilder) {
    val definition = builder.mark()
    builder.advanceLexer()
    // A missing name records an error without consuming a token. For example, "<>" still reaches
    // the '>' check and closes normally. In "<int:>", "int" is consumed, then the colon, and the
    // second check reports the error.
    if (builder.tokenType == DjangoUrlPathTokenTypes.IDENTIFIER) builder.advanceLexer() else builder.error("Argument name expected")
    if (builder.tokenType == DjangoUrlPathTokenTypes.COLON) {
      builder.advanceLexer()
      if (builder.tokenType == DjangoUrlPathTokenTypes.IDENTIFIER) builder.advanceLexer() else builder.error("Argument name expected")
    }
    if (builder.tokenType == DjangoUrlPathTokenTypes.GT) builder.advanceLexer() else builder.error("'>' expected")
    // The node closes wherever parsing stopped. An unclosed "<int" therefore covers everything up
    // to the end and carries a "'>' expected" error.
    definition.done(DjangoUrlPathTokenTypes.ARG_DEFINITION)
  }
}
