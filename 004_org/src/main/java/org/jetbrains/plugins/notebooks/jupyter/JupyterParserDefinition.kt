/*
 * Connects the Jupyter notebook language to the platform's parsing pipeline. The platform requests
 * a new lexer and parser here and builds a tree rooted at FILE. Each AST node becomes a PSI
 * element through JupyterTypes.Factory, and the whole tree is wrapped in a JupyterFile. No token
 * types count as comments or string literals.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet
import org.jetbrains.plugins.notebooks.jupyter.lexer.JupyterTemplateLexer
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterParser
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterParserDefinition : ParserDefinition {
  override fun createLexer(project: Project?): JupyterTemplateLexer {
    return JupyterTemplateLexer()
  }

  override fun createParser(project: Project?): JupyterParser {
    return JupyterParser()
  }

  override fun getFileNodeType() = FILE

  override fun getCommentTokens() = TokenSet.EMPTY

  override fun getStringLiteralElements() = TokenSet.EMPTY

  override fun createElement(node: ASTNode?): PsiElement {
    return JupyterTypes.Factory.createElement(node)
  }

  override fun createFile(viewProvider: FileViewProvider): PsiFile {
    return JupyterFile(viewProvider)
  }

  /**
   * MAY tells the platform that two adjacent tokens can be joined with or without whitespace, so
   * neither case is forced.
   */
  override fun spaceExistenceTypeBetweenTokens(left: ASTNode?, right: ASTNode?) = ParserDefinition.SpaceRequirements.MAY

  companion object {
    /**
     * One shared root element type, tied to JupyterLanguage, so every parse result uses the same
     * FILE node type.
     */
    val FILE = IFileElementType(JupyterLanguage)
  }
}
