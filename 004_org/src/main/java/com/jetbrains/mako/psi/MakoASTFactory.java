/*
 * Chooses the PSI class for each Mako AST node. Most node types map one-to-one by identity checks,
 * and the first match wins. Opening tags are split by whether their name is predefined, and tag
 * blocks are split by the text they start with. Anything unmatched becomes a generic
 * MakoPsiElement. Comment leaves are the only leaves this factory builds itself.
 */
package com.jetbrains.mako.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoNames;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoControlBlock;
import com.jetbrains.mako.psi.impl.MakoExpr;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoFunctionSignature;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoPsiElement;
import com.jetbrains.mako.psi.impl.MakoStatementList;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;
import com.jetbrains.mako.psi.impl.MakoTagBlockImpl;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class MakoASTFactory extends ASTFactory implements MakoElementTypes, MakoTokenTypes {
    /**
     * Each prefix ends with a space, so only a tag name followed by a space matches; "<%text>"
     * with no attributes would not start with TEXT_TAG.
     */
    @NonNls
    private static final String NAMESPACE_TAG = "<%namespace ";
    @NonNls
    private static final String INCLUDE_TAG = "<%include ";
    @NonNls
    private static final String PAGE_TAG = "<%page ";
    @NonNls
    private static final String BLOCK_TAG = "<%block ";
    @NonNls
    private static final String INHERIT_TAG = "<%inherit ";
    @NonNls
    private static final String DOC_TAG = "<%doc ";
    @NonNls
    private static final String TEXT_TAG = "<%text ";
    @NonNls
    private static final String CALL_TAG = "<%call ";
    @NonNls
    private static final String RETURN_TAG = "<%return ";


    /**
     * Comments become PsiCommentImpl so they behave as comments in the tree; returning null for
     * every other type leaves their creation to the platform default.
     */
    @Override
    public LeafElement createLeaf(@NotNull IElementType type, @NotNull CharSequence text) {
        if (type == COMMENT) {
            return new PsiCommentImpl(type, text);
        }
        return null;
    }

    /**
     * Called from MakoParserDefinition.createElement for every composite node; it never returns
     * null, because MakoPsiElement is the final fallback.
     */
    public PsiElement create(ASTNode node) {
        IElementType type = node.getElementType();

        if (type == CONTROL_BLOCK) {
            return new MakoControlBlock(node);
        }

        if (type == MAKO_STATEMENT_LIST) {
            return new MakoStatementList(node);
        }

        if (type == REFERENCE) {
            return new MakoExpr(node);
        }

        // The tag name may sit directly under the open tag or one level down, under its first
        // child, so both places are searched for a plain or qualified name.
        if (type == OPEN_TAG) {
            ASTNode nameNode = node.findChildByType(TokenSet.create(MAKO_TAG_NAME, MAKO_QUALIFIED_TAG_NAME));
            if (nameNode == null) {
                ASTNode child = node.getFirstChildNode();
                nameNode = child.findChildByType(TokenSet.create(MAKO_TAG_NAME, MAKO_QUALIFIED_TAG_NAME));
            }

            // A name outside the predefined set, such as a namespace call "ns:func", makes a
            // MakoCall; a predefined name, or no name found at all, makes a MakoTag.
            if (nameNode != null && !MakoNames.PREDEFINED_TAGS.contains(nameNode.getText()))
                return new MakoCall(node);
            else
                return new MakoTag(node);
        }

        if (type == FUNCTION_SIGNATURE) {
            return new MakoFunctionSignature(node);
        }

        if (type == MAKO_FUNCTION) {
            return new MakoFunction(node);
        }

        // Tag blocks are classified by their literal text prefix, and the namespace check runs
        // first. A block matching none of the prefixes, for example one starting "<%def ", falls
        // through every later check and ends up as a plain MakoPsiElement.
        if (type == TAG_BLOCK) {
            String text = node.getText();

            if (text.startsWith(NAMESPACE_TAG)) {
                return new MakoNamespace(node);
            }

            if (text.startsWith(INCLUDE_TAG) || text.startsWith(PAGE_TAG) || text.startsWith(BLOCK_TAG) || text.startsWith(INHERIT_TAG)
                    || text.startsWith(DOC_TAG) || text.startsWith(TEXT_TAG) || text.startsWith(CALL_TAG) || text.startsWith(RETURN_TAG)) {
                return new MakoTagBlockImpl(node);
            }
        }

        if (type == TAG_ATTRIBUTE) {
            return new MakoTagAttribute(node);
        }

        if (type == TAG_ATTRIBUTE_VALUE) {
            return new MakoTagAttributeValue(node);
        }

        if (type == EXPRESSION_SUBSTITUTION) {
            return new MakoSubstitution(node);
        }

        if (type == PYTHON_TAG) {
            return new MakoCodeBlock(node);
        }

        return new MakoPsiElement(node);
    }
}
