/*
 * Adapts Python syntax trees for duplicate detection by deciding which nodes count as noise, which
 * tokens are anonymized, how much each node weighs, which subtrees may be reported, and how a
 * node's hash is built from its children. The whole file root is the only indexed element, so
 * every other method judges nodes inside that one tree. The single index configuration object is
 * read by isAnonymized and is also handed to the index configurable. Every file is accepted, and
 * found clones are passed through unchanged.
 */
package com.jetbrains.clones.languagescope;

import com.intellij.lang.LighterAST;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterASTTokenNode;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.LightTreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.clones.configuration.DuplicateIndexConfiguration;
import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration;
import com.jetbrains.clones.core.CommonUtilsKt;
import com.jetbrains.clones.core.LightAstNodeHasher;
import com.jetbrains.clones.languagescope.common.CommonConfigurationUIKt;
import com.jetbrains.clones.languagescope.common.CommonDuplicateIndexConfiguration;
import com.jetbrains.clones.languagescope.common.CommonDuplicateInspectionConfiguration;
import com.jetbrains.clones.languagescope.common.DuplicatesCommonConfigurable;
import com.jetbrains.clones.structures.TextClone;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyFileElementType;

import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDuplicateScope implements DuplicateScope {
  /**
   * Built once per instance from getLanguageName, so it is keyed to "Python"; its anonymization
   * flags drive isAnonymized.
   */
  private final CommonDuplicateIndexConfiguration myIndexConfiguration = new CommonDuplicateIndexConfiguration(getLanguageName());

  @NotNull
  @Override
  public String getLanguageName() {
    return "Python";
  }

  @NotNull
  @Override
  public DuplicateIndexConfiguration getIndexConfiguration() {
    return myIndexConfiguration;
  }

  @NotNull
  @Override
  public List<LighterASTNode> findIndexedElements(@NotNull LighterAST ast) {
    // Each file yields exactly one indexed element, its root, so the whole file is the unit handed
    // on for hashing.
    return Collections.singletonList(ast.getRoot());
  }

  /**
   * Whitespace, comments, docstring tokens and both kinds of import statement are dropped outright
   * by type, with no look at their children.
   */
  private static final TokenSet NOISE = TokenSet.create(
    TokenType.WHITE_SPACE,
    PyTokenTypes.DOCSTRING,
    PyElementTypes.IMPORT_STATEMENT,
    PyElementTypes.FROM_IMPORT_STATEMENT,
    PyTokenTypes.END_OF_LINE_COMMENT
  );

  @Override
  public boolean isNoise(@NotNull LighterAST tree, @NotNull LighterASTNode node) {
    // A node is noise if its type is in NOISE, if it is a statement holding only a docstring, or
    // if it is a function named __init__, so constructor bodies never contribute to duplicates.
    return NOISE.contains(node.getTokenType()) ||
           isDocString(tree, node) ||
           isConstructor(tree, node);
  }

  @Override
  public boolean acceptsFile(@NotNull Project project, @NotNull VirtualFile file) {
    // Project and file are ignored, so no file is filtered out at this level.
    return true;
  }

  private static boolean isConstructor(@NotNull LighterAST tree, @NotNull LighterASTNode node) {
    if (node.getTokenType() == PyElementTypes.FUNCTION_DECLARATION) {
      // The first IDENTIFIER child is taken as the function's name; a declaration with no such
      // child returns false below rather than failing.
      LighterASTTokenNode name = (LighterASTTokenNode)LightTreeUtil.firstChildOfType(tree, node, PyTokenTypes.IDENTIFIER);
      if (name == null) {
        return false;
      }
      // contentEquals compares the CharSequence from getText directly, without building a String.
      if ("__init__".contentEquals(name.getText())) {
        return true;
      }
    }
    return false;
  }

  private static boolean isDocString(@NotNull LighterAST tree, @NotNull LighterASTNode node) {
    // A docstring statement is recognized as an expression statement whose first child's first
    // child is a DOCSTRING token; both emptiness checks guard the get(0) calls.
    if (node.getTokenType() == PyElementTypes.EXPRESSION_STATEMENT) {
      List<LighterASTNode> children = tree.getChildren(node);
      if (!children.isEmpty()) {
        LighterASTNode stringExpression = children.get(0);
        List<LighterASTNode> expressionChildren = tree.getChildren(stringExpression);
        if (!expressionChildren.isEmpty()) {
          if (expressionChildren.get(0).getTokenType() == PyTokenTypes.DOCSTRING) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean isMethodCall(@NotNull LighterAST tree, @NotNull LighterASTTokenNode node) {
    // Only an identifier whose grandparent is a call counts; in obj.method(x), method sits in a
    // reference expression directly under the call and matches, while obj and x sit one level
    // deeper and do not.
    LighterASTNode parent = tree.getParent(node);
    if (parent == null) {
      return false;
    }
    LighterASTNode grandParent = tree.getParent(parent);
    if (grandParent == null) {
      return false;
    }
    boolean isIdentifier = node.getTokenType() == PyTokenTypes.IDENTIFIER;
    boolean hasCallGrandparent = grandParent.getTokenType() == PyElementTypes.CALL_EXPRESSION;
    return isIdentifier && hasCallGrandparent;
  }

  /**
   * Numeric and string literal token types whose anonymization follows the literals setting.
   */
  private static final TokenSet LITERALS = TokenSet.create(
    PyTokenTypes.INTEGER_LITERAL,
    PyTokenTypes.FLOAT_LITERAL,
    PyTokenTypes.SINGLE_QUOTED_STRING,
    PyTokenTypes.TRIPLE_QUOTED_STRING,
    PyTokenTypes.SINGLE_QUOTED_UNICODE,
    PyTokenTypes.TRIPLE_QUOTED_UNICODE,
    PyTokenTypes.IMAGINARY_LITERAL
  );

  @Override
  public boolean isAnonymized(@NotNull LighterAST tree, @NotNull LighterASTTokenNode node) {
    // Branch order matters: an identifier naming a called function follows the functions setting,
    // not the identifiers setting, because the call check comes first; keywords, operators and
    // other tokens always return true.
    if (LITERALS.contains(node.getTokenType())) {
      return myIndexConfiguration.getAnonymizeLiterals();
    } else if (isMethodCall(tree, node)) {
      return myIndexConfiguration.getAnonymizeFunctions();
    } else if (node.getTokenType() == PyTokenTypes.IDENTIFIER) {
      return myIndexConfiguration.getAnonymizeIdentifiers();
    } else {
      return true;
    }
  }

  private static final TokenSet SEPARABLE_NODES = TokenSet.create(
    PyElementTypes.STATEMENT_LIST,
    PyFileElementType.INSTANCE
  );

  @Override
  public boolean isInseparableAsDuplicate(@NotNull LighterAST tree, @NotNull LighterASTNode node) {
    // Statement lists and the file node are separable unless their parent is a class declaration;
    // a function body's statement list returns false, a class body returns true, and every other
    // node type is inseparable.
    if (SEPARABLE_NODES.contains(node.getTokenType())) {
      LighterASTNode parent = tree.getParent(node);
      if (parent != null && parent.getTokenType() == PyElementTypes.CLASS_DECLARATION) {
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * Union of three predefined groups plus argument lists; nodes of these types are never reported
   * as duplicates on their own.
   */
  private static final TokenSet IGNORED_DUPLICATE_NODES = TokenSet.orSet(
    PyElementTypes.CLASS_OR_FUNCTION,
    PyElementTypes.PARTS,
    PyElementTypes.PARAMETER_LIST_SET,
    TokenSet.create(
      PyElementTypes.ARGUMENT_LIST
    )
  );

  @Override
  public boolean isIgnoredAsDuplicate(@NotNull LighterAST tree, @NotNull LighterASTNode node) {
    // Decided by node type alone; the tree is not consulted.
    return IGNORED_DUPLICATE_NODES.contains(node.getTokenType());
  }

  private static final TokenSet EXPRESSIONS = TokenSet.create(
    PyElementTypes.REFERENCE_EXPRESSION,
    PyElementTypes.TARGET_EXPRESSION,
    PyElementTypes.SUBSCRIPTION_EXPRESSION,
    PyElementTypes.SLICE_EXPRESSION,
    PyElementTypes.SLICE_ITEM,
    PyElementTypes.BINARY_EXPRESSION,
    PyElementTypes.PREFIX_EXPRESSION,
    PyElementTypes.CALL_EXPRESSION,
    PyElementTypes.LIST_LITERAL_EXPRESSION,
    PyElementTypes.TUPLE_EXPRESSION,
    PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION,
    PyElementTypes.STAR_ARGUMENT_EXPRESSION,
    PyElementTypes.LAMBDA_EXPRESSION,
    PyElementTypes.LIST_COMP_EXPRESSION,
    PyElementTypes.DICT_LITERAL_EXPRESSION,
    PyElementTypes.KEY_VALUE_EXPRESSION,
    PyElementTypes.GENERATOR_EXPRESSION,
    PyElementTypes.CONDITIONAL_EXPRESSION,
    PyElementTypes.YIELD_EXPRESSION,
    PyElementTypes.STAR_EXPRESSION,
    PyElementTypes.DOUBLE_STAR_EXPRESSION,
    PyElementTypes.DICT_COMP_EXPRESSION,
    PyElementTypes.SET_LITERAL_EXPRESSION,
    PyElementTypes.SET_COMP_EXPRESSION,
    PyElementTypes.FLOAT_LITERAL_EXPRESSION,
    PyElementTypes.INTEGER_LITERAL_EXPRESSION,
    PyElementTypes.BOOL_LITERAL_EXPRESSION,
    PyElementTypes.STRING_LITERAL_EXPRESSION
  );

  private static final TokenSet STATEMENTS = TokenSet.create(
    PyElementTypes.EXPRESSION_STATEMENT,
    PyElementTypes.ASSIGNMENT_STATEMENT,
    PyElementTypes.AUG_ASSIGNMENT_STATEMENT,
    PyElementTypes.ASSERT_STATEMENT,
    PyElementTypes.BREAK_STATEMENT,
    PyElementTypes.CONTINUE_STATEMENT,
    PyElementTypes.DEL_STATEMENT,
    PyElementTypes.EXEC_STATEMENT,
    PyElementTypes.FOR_STATEMENT,
    PyElementTypes.TYPE_DECLARATION_STATEMENT,
    PyElementTypes.GLOBAL_STATEMENT,
    PyElementTypes.IF_STATEMENT,
    PyElementTypes.PASS_STATEMENT,
    PyElementTypes.PRINT_STATEMENT,
    PyElementTypes.RAISE_STATEMENT,
    PyElementTypes.RETURN_STATEMENT,
    PyElementTypes.TRY_EXCEPT_STATEMENT,
    PyElementTypes.WITH_STATEMENT,
    PyElementTypes.WHILE_STATEMENT
  );

  @Override
  public int weightOf(@NotNull LighterAST tree, @NotNull LighterASTNode node) {
    // Expressions weigh 1, statements 2 and everything else 0; in x = a + b, the assignment weighs
    // 2, the binary expression 1 and the = token 0.
    IElementType type = node.getTokenType();
    if (EXPRESSIONS.contains(type)) {
      return 1;
    } else if (STATEMENTS.contains(type)) {
      return 2;
    } else {
      return 0;
    }
  }

  @Override
  public long getNormalizedHash(@NotNull LightAstNodeHasher hasher,
                                @NotNull LighterAST tree,
                                @NotNull LighterASTNode node,
                                @NotNull List<? extends LighterASTNode> nodeChildren) {
    // The result depends only on the children's hashes in order, not on this node's own type or
    // text; a node with no children hashes an empty list.
    List<Long> hashes = ContainerUtil.map(nodeChildren, child -> hasher.getHashInfo(child).getHash());
    return CommonUtilsKt.longHash(hashes);
  }

  @NotNull
  @Override
  public JPanel createConfigurationPanel(@NotNull DuplicateInspectionConfiguration state) {
    // The cast assumes the state is a common inspection configuration, such as the one
    // createDefaultConfiguration returns; any other type throws ClassCastException.
    return CommonConfigurationUIKt.createCommonOptionsPanel(this, (CommonDuplicateInspectionConfiguration)state);
  }

  @NotNull
  @Override
  public Configurable createIndexConfigurable() {
    // Shares myIndexConfiguration with isAnonymized rather than passing a copy.
    return new DuplicatesCommonConfigurable(this.getPresentableName(), myIndexConfiguration);
  }

  @NotNull
  @Override
  public DuplicateInspectionConfiguration createDefaultConfiguration() {
    // A new configuration object is built on each call.
    return new CommonDuplicateInspectionConfiguration(45, true);
  }

  @Nullable
  @Override
  public TextClone processDuplicate(@NotNull Project project, @NotNull TextClone clone) {
    // The clone is returned as given, so this scope never discards or alters a duplicate even
    // though null is allowed.
    return clone;
  }
}
