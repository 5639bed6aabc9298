/*
 * Wires Jupyter files into the platform's parsing: a template lexer feeds the Jupyter parser, the
 * root node uses the shared FILE element type, AST nodes become PSI through the JupyterTypes
 * factory, and the root PSI is a JupyterFile.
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

    companion object {
        /**
         * Single root element type for the Jupyter language, returned for every file.
         */
        val FILE = IFileElementType(JupyterLanguage)
    }

    override fun createLexer(project: Project?): JupyterTemplateLexer {
        return JupyterTemplateLexer()
    }

    override fun createParser(project: Project?): JupyterParser {
        return JupyterParser()
    }

    override fun getFileNodeType(): IFileElementType {
        return FILE
    }

    /**
     * Empty sets declare no comment or string-literal tokens, so platform features relying on them
     * find none in this language.
     */
    override fun getCommentTokens(): TokenSet {
        return TokenSet.EMPTY
    }

    override fun getStringLiteralElements(): TokenSet {
        return TokenSet.EMPTY
    }

    override fun createElement(node: ASTNode?): PsiElement {
        return JupyterTypes.Factory.createElement(node)
    }

    override fun createFile(viewProvider: FileViewProvider): PsiFile {
        return JupyterFile(viewProvider)
    }

    /**
     * Any two tokens may sit next to each other with or without whitespace between them.
     */
    override fun spaceExistenceTypeBetweenTokens(left: ASTNode?, right: ASTNode?): ParserDefinition.SpaceRequirements {
        return ParserDefinition.SpaceRequirements.MAY
    }
}
