/*
 * Turns an SQL expression built from references, dotted qualifiers, call argument lists, array
 * subscripts and a trailing at-reference into a PSI tree through a PsiBuilder. parse chooses a
 * start rule from the requested root element type; for any other type it wraps the root rule in
 * one marker and swallows the tokens left over. Each rule is a static method that takes the
 * builder and a nesting level, opens a marker, tries its parts in order, then completes, drops or
 * rolls back that marker. Postfix rules take the latest completed node and wrap it with precede(),
 * so in a.f(1) the reference a.f ends up inside the call node. type_extends_ over EXTENDS_SETS_
 * lets a rule drop its own marker when an inner rule already completed a compatible node at the
 * same start offset, which avoids wrapping a node in a duplicate of itself.
 */
package com.intellij.sql.dialects.common;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.GeneratedParserUtilBase.Parser;
import com.intellij.sql.dialects.SqlGeneratedParserUtil;

import org.jetbrains.annotations.NotNull;

import static com.intellij.sql.dialects.common.SqlCommonTypes.*;

/**
 * Holds no parse state of its own: every rule is static and works only on the builder passed in.
 * The instance is the PsiParser entry point and is handed to adapt_builder_.
 */
public class SqlGeneratedParser implements PsiParser {
  public static Logger LOG_ =  Logger.getInstance("com.intellij.sql.dialects.common.SqlGeneratedParser");

  @Override
  public @NotNull com.intellij.lang.ASTNode parse(IElementType root_, PsiBuilder builder_) {
    // Depth counter: each rule passes level_ + 1 to the rules it calls, and those rules give it to
    // recursion_guard_.
    int level_ = 0;
    // From here on only the builder returned by adapt_builder_ is used; the original argument is
    // not touched again.
    builder_ = SqlGeneratedParserUtil.adapt_builder_(root_, builder_, this);
    // For these root types the matching rule is called directly, with no enclosing marker, and its
    // boolean result is ignored, so whatever nodes it leaves in the builder make up the tree.
    if (root_ == SQL_COLUMN_REFERENCE) {
      column_reference(builder_, level_ + 1);
    } else if (root_ == SQL_EXPRESSION) {
      expression(builder_, level_ + 1);
    } else if (root_ == SQL_EXPRESSION_LIST) {
      expression_list(builder_, level_ + 1);
    } else if (root_ == SQL_GENERIC_AT_REFERENCE) {
      generic_at_reference(builder_, level_ + 1);
    } else if (root_ == SQL_PARAMETER_REFERENCE) {
      parameter_reference(builder_, level_ + 1);
    } else if (root_ == SQL_PRIMARY_EXPRESSION) {
      primary_expression(builder_, level_ + 1);
    } else if (root_ == SQL_VARIABLE_REFERENCE) {
      variable_reference(builder_, level_ + 1);
    } else {
      // For any other root type one marker spans the whole input. parse_root_ parses what it can,
      // and the loop then advances past every remaining token so that done(root_) covers the full
      // text. Tokens after the expression become plain children of the root.
      PsiBuilder.Marker marker_ = builder_.mark();
      parse_root_(root_, builder_, level_);
      while (builder_.getTokenType() != null) builder_.advanceLexer();
      marker_.done(root_);
    }
    // getTreeBuilt yields the finished root node. A null result is turned into an
    // IllegalStateException, so callers of this @NotNull method never receive null.
    com.intellij.lang.ASTNode treeBuilt = builder_.getTreeBuilt();
    if (treeBuilt == null) {
      throw new IllegalStateException("@NotNull method com/intellij/sql/dialects/common/SqlGeneratedParser.parse must not return null");
    }
    return treeBuilt;
  }

  /**
   * Overridable hook for the start rule. root_ is ignored here, and the default always parses the
   * root rule, which is an expression.
   */
  protected boolean parse_root_(IElementType root_, PsiBuilder builder_, int level_) {
    return root(builder_, level_ + 1);
  }

  /**
   * One group of element types that count as compatible with one another: references, calls,
   * binary, primary and plain expressions. Rules check it to see whether a node just completed
   * already fits the type they are about to create.
   */
  private final static TokenSet[] EXTENDS_SETS_ = {
    TokenSet.create(SQL_ANY_CALLABLE_REFERENCE, SQL_BINARY_EXPRESSION, SQL_COLUMN_REFERENCE, SQL_EXPRESSION, SQL_FUNCTION_CALL, SQL_PARAMETER_REFERENCE, 
      SQL_PRIMARY_EXPRESSION, SQL_REFERENCE, SQL_VARIABLE_REFERENCE),
  };

  /**
   * Returns true only when both types sit in the same set, in either direction. For example,
   * SQL_REFERENCE against SQL_FUNCTION_CALL gives true, while SQL_EXPRESSION_LIST against
   * SQL_EXPRESSION gives false. Two equal types that belong to no set, such as
   * SQL_GENERIC_AT_REFERENCE with itself, also give false.
   */
  public static boolean type_extends_(IElementType child_, IElementType parent_) {
    for (TokenSet set : EXTENDS_SETS_) {
      if (set.contains(child_) && set.contains(parent_)) return true;
    }
    return false;
  }

  // argument
  //   : simple_expression
  //   ;
  // recovers up to argument_recover
  static boolean argument(PsiBuilder builder_, int level_) {
    // When recursion_guard_ refuses, the rule fails before any marker is opened, so nothing is
    // consumed.
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "argument")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // The recover section is closed with argument_recover_parser_. That parser succeeds while the
    // next token is not ',', ')' or ';', which marks the span an argument may cover before the
    // list continues.
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_RECOVER_");
    result_ = SqlGeneratedParserUtil.parseSimpleExpression(builder_, level_ + 1,0);
    if (!result_) {
      // A failed argument leaves no tokens consumed, so the enclosing list can try its own
      // alternatives from the same position.
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    // The result handed back is the one from exitErrorRecordingSection, not the raw result of
    // parsing the expression.
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, false, "_SECTION_RECOVER_", argument_recover_parser_);
    return result_;
  }

  // argument_list
  //   : '(' expression_list ')'
  //   ;
  static boolean argument_list(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "argument_list")) return false;
    // A cheap look at the next token rejects anything not starting with '(' before markers or
    // error sections are set up.
    if (!SqlGeneratedParserUtil.nextTokenIs(builder_, SQL_LEFT_PAREN)) return false;
    boolean result_ = false, pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_LEFT_PAREN);
    // Once '(' is consumed the rule is pinned: from then on it reports success even if the list or
    // ')' is missing. Callers therefore keep the partial call instead of backtracking.
    pinned_ = result_;
    // expression_list always returns true, so in practice this step fails only when '(' was not
    // consumed.
    result_ = result_ && SqlGeneratedParserUtil.report_error_(builder_, expression_list(builder_, level_ + 1));
    // The order pinned_ && consume && result_ means ')' is still looked for after an earlier
    // failure. For example, in "f(a" the '(' pins, a is parsed, ')' is missing, result_ becomes
    // false, the marker is dropped, and the rule still returns true.
    result_ = pinned_ && SqlGeneratedParserUtil.consumeToken(builder_, SQL_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // argument_recover
  //   : !(
  //       ','
  //       | ')'
  //       | ';'
  //   )
  //   ;
  static boolean argument_recover(PsiBuilder builder_, int level_) {
    // Negative lookahead: the marker is always rolled back, so this predicate never consumes
    // input. It returns the inverse of the token match; for example, a next token ',' makes
    // argument_recover_0 true and this rule false.
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "argument_recover")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_NOT_");
    result_ = !argument_recover_0(builder_, level_ + 1);
    marker_.rollbackTo();
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, false, "_SECTION_NOT_", null);
    return result_;
  }

  // (
  //       ','
  //       | ')'
  //       | ';'
  //   )
  private static boolean argument_recover_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "argument_recover_0")) return false;
    return argument_recover_0_0(builder_, level_ + 1);
  }

  // ','
  //       | ')'
  //       | ';'
  private static boolean argument_recover_0_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "argument_recover_0_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // Tries ',' then ')' then ';', and the first token consumed wins. The marker is rolled back
    // only when none matches.
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_COMMA);
    if (!result_) result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_RIGHT_PAREN);
    if (!result_) result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_SEMICOLON);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // array_item_expression
  //   : '[' simple_expression range_expression? ']'
  //   ;
  public static boolean array_item_expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "array_item_expression")) return false;
    // An array subscript must start with '['. This check also stops the rule before it reads the
    // latest completed marker.
    if (!SqlGeneratedParserUtil.nextTokenIs(builder_, SQL_LEFT_BRACKET)) return false;
    boolean result_ = false, pinned_ = false;
    // The latest completed node is the operand being subscripted, for example the reference arr in
    // arr[1]. When invalid_left_marker_guard_ rejects it, the rule fails before consuming
    // anything.
    PsiBuilder.Marker left_marker_ = (PsiBuilder.Marker) builder_.getLatestDoneMarker();
    if (!SqlGeneratedParserUtil.invalid_left_marker_guard_(builder_, left_marker_, "array_item_expression")) return false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_LEFT_BRACKET);
    // '[' pins the rule, so a broken subscript such as arr[ is still kept and wrapped rather than
    // rolled back.
    pinned_ = result_;
    result_ = result_ && SqlGeneratedParserUtil.report_error_(builder_, SqlGeneratedParserUtil.parseSimpleExpression(builder_, level_ + 1,0));
    // The optional range part always succeeds through array_item_expression_2. Because pinned_
    // comes first in these chains, the range and ']' are still tried after the index expression
    // fails.
    result_ = pinned_ && SqlGeneratedParserUtil.report_error_(builder_, array_item_expression_2(builder_, level_ + 1)) && result_;
    result_ = pinned_ && SqlGeneratedParserUtil.consumeToken(builder_, SQL_RIGHT_BRACKET) && result_;
    if (!result_ && !pinned_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
      // After dropping its own marker, the rule wraps the operand together with the bracket part
      // in one new SQL_BINARY_EXPRESSION node, which becomes the latest completed node for any
      // postfix rule that follows.
      left_marker_.precede().done(SQL_BINARY_EXPRESSION);
    }
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // range_expression?
  private static boolean array_item_expression_2(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "array_item_expression_2")) return false;
    // The range part is optional, so its result is ignored and this wrapper always reports
    // success.
    range_expression(builder_, level_ + 1);
    return true;
  }

  // at_reference_part
  //   : AT generic_at_reference
  //   {
  //       pin=1
  //   }
  //   ;
  static boolean at_reference_part(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "at_reference_part")) return false;
    // Only a leading AT token can start this part; otherwise the rule fails without touching the
    // latest completed node.
    if (!SqlGeneratedParserUtil.nextTokenIs(builder_, SQL_AT)) return false;
    boolean result_ = false, pinned_ = false;
    PsiBuilder.Marker left_marker_ = (PsiBuilder.Marker) builder_.getLatestDoneMarker();
    if (!SqlGeneratedParserUtil.invalid_left_marker_guard_(builder_, left_marker_, "at_reference_part")) return false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_AT);
    // AT pins, so a dangling AT without a following name still counts as success and keeps its
    // tokens.
    pinned_ = result_;
    result_ = result_ && generic_at_reference(builder_, level_ + 1);
    if (!result_ && !pinned_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
      // The left node is re-wrapped in a new node of its own element type covering the AT part,
      // and the original marker is then dropped. This leaves a single node of that type. For
      // example, a reference x followed by @db becomes one node of x's type spanning x@db.
      left_marker_.precede().done(((LighterASTNode) left_marker_).getTokenType());
      left_marker_.drop();
    }
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // callable_reference_expression
  //   : 
  //   ;
  public static boolean callable_reference_expression(PsiBuilder builder_, int level_) {
    return true;
  }

  // column_reference
  //   : 
  //   ;
  public static boolean column_reference(PsiBuilder builder_, int level_) {
    return true;
  }

  // database_function_call_expression
  //   : simple_reference qualified_expression* (function_call_expression | noparen_call)
  //   ;
  public static boolean database_function_call_expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "database_function_call_expression")) return false;
    boolean result_ = false;
    // The start offset lets the rule tell whether an inner rule already produced a node that
    // begins exactly where this call begins.
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = simple_reference(builder_, level_ + 1);
    result_ = result_ && database_function_call_expression_1(builder_, level_ + 1);
    result_ = result_ && database_function_call_expression_2(builder_, level_ + 1);
    LighterASTNode last_ = result_? builder_.getLatestDoneMarker() : null;
    // If the last completed node starts at start_ and is compatible with SQL_FUNCTION_CALL, that
    // node already stands for the whole call, so the outer marker is dropped. For example, in f(x)
    // function_call_expression has already wrapped f into SQL_FUNCTION_CALL. Otherwise a new
    // SQL_FUNCTION_CALL node is completed.
    if (last_ != null && last_.getStartOffset() == start_ && type_extends_(last_.getTokenType(), SQL_FUNCTION_CALL)) {
      marker_.drop();
    } else if (result_) {
      marker_.done(SQL_FUNCTION_CALL);
    } else {
      marker_.rollbackTo();
    }
    return result_;
  }

  // qualified_expression*
  private static boolean database_function_call_expression_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "database_function_call_expression_1")) return false;
    // Zero or more qualifiers. The offset comparison ends the loop when an iteration succeeds
    // without consuming anything, which would otherwise spin forever.
    int offset_ = builder_.getCurrentOffset();
    while (true) {
      if (!qualified_expression(builder_, level_ + 1)) break;
      int next_offset_ = builder_.getCurrentOffset();
      if (offset_ == next_offset_) {
        // The stuck offset is passed to empty_element_parsed_guard_ before leaving the loop.
        SqlGeneratedParserUtil.empty_element_parsed_guard_(builder_, offset_, "database_function_call_expression_1");
        break;
      }
      offset_ = next_offset_;
    }
    return true;
  }

  // function_call_expression | noparen_call
  private static boolean database_function_call_expression_2(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "database_function_call_expression_2")) return false;
    return database_function_call_expression_2_0(builder_, level_ + 1);
  }

  // function_call_expression | noparen_call
  private static boolean database_function_call_expression_2_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "database_function_call_expression_2_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // A parenthesised call is tried first; noparen_call is the alternative when no call follows.
    result_ = function_call_expression(builder_, level_ + 1);
    if (!result_) result_ = noparen_call(builder_, level_ + 1);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // database_function_call_strict_expression
  //   : simple_reference qualified_expression* function_call_expression
  //   ;
  public static boolean database_function_call_strict_expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "database_function_call_strict_expression")) return false;
    boolean result_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = simple_reference(builder_, level_ + 1);
    result_ = result_ && database_function_call_strict_expression_1(builder_, level_ + 1);
    // Unlike the non-strict form, an argument part is required here. Without a known argument list
    // or '(', the whole rule rolls back.
    result_ = result_ && function_call_expression(builder_, level_ + 1);
    LighterASTNode last_ = result_? builder_.getLatestDoneMarker() : null;
    // Same drop-or-wrap choice as in the non-strict form: an inner SQL_FUNCTION_CALL starting at
    // start_ is kept as is, with no second call node around it.
    if (last_ != null && last_.getStartOffset() == start_ && type_extends_(last_.getTokenType(), SQL_FUNCTION_CALL)) {
      marker_.drop();
    } else if (result_) {
      marker_.done(SQL_FUNCTION_CALL);
    } else {
      marker_.rollbackTo();
    }
    return result_;
  }

  // qualified_expression*
  private static boolean database_function_call_strict_expression_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "database_function_call_strict_expression_1")) return false;
    int offset_ = builder_.getCurrentOffset();
    while (true) {
      if (!qualified_expression(builder_, level_ + 1)) break;
      int next_offset_ = builder_.getCurrentOffset();
      if (offset_ == next_offset_) {
        SqlGeneratedParserUtil.empty_element_parsed_guard_(builder_, offset_, "database_function_call_strict_expression_1");
        break;
      }
      offset_ = next_offset_;
    }
    return true;
  }

  // expression
  //   : primary_expression
  //   ;
  public static boolean expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "expression")) return false;
    boolean result_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = primary_expression(builder_, level_ + 1);
    LighterASTNode last_ = result_? builder_.getLatestDoneMarker() : null;
    // primary_expression usually completes a reference, call or binary node at the same offset,
    // and all of these share the set with SQL_EXPRESSION. In that case the expression marker is
    // dropped, and an SQL_EXPRESSION node appears only when the last completed node is not such a
    // compatible node starting here.
    if (last_ != null && last_.getStartOffset() == start_ && type_extends_(last_.getTokenType(), SQL_EXPRESSION)) {
      marker_.drop();
    } else if (result_) {
      marker_.done(SQL_EXPRESSION);
    } else {
      marker_.rollbackTo();
    }
    return result_;
  }

  // expression_list
  //   : [argument (',' argument)*]
  //   ;
  public static boolean expression_list(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "expression_list")) return false;
    // The list node is completed even when it is empty, and the rule always returns true. For
    // example, f() still gets an empty SQL_EXPRESSION_LIST between its parentheses.
    PsiBuilder.Marker marker_ = builder_.mark();
    expression_list_0(builder_, level_ + 1);
    marker_.done(SQL_EXPRESSION_LIST);
    return true;
  }

  // [argument (',' argument)*]
  private static boolean expression_list_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "expression_list_0")) return false;
    boolean result_ = false, pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = argument(builder_, level_ + 1);
    // The first argument pins the list, so any failure in the comma-separated tail is kept rather
    // than rolled back.
    pinned_ = result_;
    result_ = result_ && expression_list_0_1(builder_, level_ + 1);
    if (!result_ && !pinned_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // (',' argument)*
  private static boolean expression_list_0_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "expression_list_0_1")) return false;
    int offset_ = builder_.getCurrentOffset();
    while (true) {
      // The list repeats ", argument" until a pass consumes nothing or fails. The offset check
      // ends the loop if a pass succeeds without moving.
      if (!expression_list_0_1_0(builder_, level_ + 1)) break;
      int next_offset_ = builder_.getCurrentOffset();
      if (offset_ == next_offset_) {
        SqlGeneratedParserUtil.empty_element_parsed_guard_(builder_, offset_, "expression_list_0_1");
        break;
      }
      offset_ = next_offset_;
    }
    return true;
  }

  // ',' argument
  private static boolean expression_list_0_1_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "expression_list_0_1_0")) return false;
    return expression_list_0_1_0_0(builder_, level_ + 1);
  }

  // ',' argument
  private static boolean expression_list_0_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "expression_list_0_1_0_0")) return false;
    boolean result_ = false, pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    // The comma pins each pair. In f(a,) the comma is consumed, the argument is missing, and the
    // pair still succeeds. The next pass then fails on ')' without consuming, and the loop stops.
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_COMMA);
    pinned_ = result_;
    result_ = result_ && argument(builder_, level_ + 1);
    if (!result_ && !pinned_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // function_call_expression
  //   : (parseKnownFunctionArgumentList | argument_list)
  //   ;
  public static boolean function_call_expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "function_call_expression")) return false;
    boolean result_ = false;
    // The latest completed node is taken as the callee, for example the reference built for a.f,
    // and it is wrapped once the arguments are parsed.
    PsiBuilder.Marker left_marker_ = (PsiBuilder.Marker) builder_.getLatestDoneMarker();
    if (!SqlGeneratedParserUtil.invalid_left_marker_guard_(builder_, left_marker_, "function_call_expression")) return false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // A dialect-specific argument list from parseKnownFunctionArgumentList is tried first; the
    // generic parenthesised list is the fallback.
    result_ = SqlGeneratedParserUtil.parseKnownFunctionArgumentList(builder_, level_ + 1);
    if (!result_) result_ = argument_list(builder_, level_ + 1);
    if (result_) {
      marker_.drop();
      // The callee and the argument part become one SQL_FUNCTION_CALL node. For example, a.f(1)
      // gives FUNCTION_CALL(REFERENCE(a.f), '(', EXPRESSION_LIST, ')').
      left_marker_.precede().done(SQL_FUNCTION_CALL);
    } else {
      marker_.rollbackTo();
    }
    return result_;
  }

  // generic_at_reference
  //   : identifier (
  //       '.' identifier
  //   )*
  //   {
  //      pin=1
  //   }
  //   ;
  public static boolean generic_at_reference(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "generic_at_reference")) return false;
    boolean result_ = false, pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqlGeneratedParserUtil.parseIdentifier(builder_, level_ + 1);
    // The first identifier pins, so the reference node is created even if the dotted tail runs
    // into trouble.
    pinned_ = result_;
    result_ = result_ && generic_at_reference_1(builder_, level_ + 1);
    if (!result_ && !pinned_) {
      marker_.rollbackTo();
    } else {
      // Unlike most rules here, this one always completes its own SQL_GENERIC_AT_REFERENCE node on
      // success, with no check of an inner node. For example, db.schema gives one node spanning
      // both names.
      marker_.done(SQL_GENERIC_AT_REFERENCE);
    }
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // (
  //       '.' identifier
  //   )*
  private static boolean generic_at_reference_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "generic_at_reference_1")) return false;
    int offset_ = builder_.getCurrentOffset();
    while (true) {
      if (!generic_at_reference_1_0(builder_, level_ + 1)) break;
      int next_offset_ = builder_.getCurrentOffset();
      if (offset_ == next_offset_) {
        SqlGeneratedParserUtil.empty_element_parsed_guard_(builder_, offset_, "generic_at_reference_1");
        break;
      }
      offset_ = next_offset_;
    }
    return true;
  }

  // '.' identifier
  private static boolean generic_at_reference_1_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "generic_at_reference_1_0")) return false;
    return generic_at_reference_1_0_0(builder_, level_ + 1);
  }

  // '.' identifier
  private static boolean generic_at_reference_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "generic_at_reference_1_0_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // Both '.' and the identifier must match; in db. followed by a non-identifier, the '.' is
    // rolled back and left for the caller.
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_PERIOD);
    result_ = result_ && SqlGeneratedParserUtil.parseIdentifier(builder_, level_ + 1);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // noparen_call
  //   : 
  //   ;
  public static boolean noparen_call(PsiBuilder builder_, int level_) {
    return true;
  }

  // opt_reference_with_tail
  //   : reference_expression 
  //   (
  //       !('.' p) qualified_expression
  //   )*
  //   '.'
  //   ;
  public static boolean opt_reference_with_tail(PsiBuilder builder_, int level_, Parser p) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_reference_with_tail")) return false;
    boolean result_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    // p is a caller-supplied parser for whatever may follow the final '.'; the rule itself never
    // consumes what p matches.
    result_ = reference_expression(builder_, level_ + 1);
    result_ = result_ && opt_reference_with_tail_1(builder_, level_ + 1, p);
    result_ = result_ && SqlGeneratedParserUtil.consumeToken(builder_, SQL_PERIOD);
    LighterASTNode last_ = result_? builder_.getLatestDoneMarker() : null;
    // The same drop-or-wrap choice against SQL_REFERENCE: an inner compatible node starting at
    // start_ stands as the result, and no extra reference is added.
    if (last_ != null && last_.getStartOffset() == start_ && type_extends_(last_.getTokenType(), SQL_REFERENCE)) {
      marker_.drop();
    } else if (result_) {
      marker_.done(SQL_REFERENCE);
    } else {
      marker_.rollbackTo();
    }
    return result_;
  }

  // (
  //       !('.' p) qualified_expression
  //   )*
  private static boolean opt_reference_with_tail_1(PsiBuilder builder_, int level_, Parser p) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_reference_with_tail_1")) return false;
    int offset_ = builder_.getCurrentOffset();
    while (true) {
      // Each pass adds one qualifier unless the next '.' is followed by something p accepts. For
      // example, with p matching '*', s.t.* stops after t, the trailing '.' is consumed, and '*'
      // is left for the caller.
      if (!opt_reference_with_tail_1_0(builder_, level_ + 1, p)) break;
      int next_offset_ = builder_.getCurrentOffset();
      if (offset_ == next_offset_) {
        SqlGeneratedParserUtil.empty_element_parsed_guard_(builder_, offset_, "opt_reference_with_tail_1");
        break;
      }
      offset_ = next_offset_;
    }
    return true;
  }

  // !('.' p) qualified_expression
  private static boolean opt_reference_with_tail_1_0(PsiBuilder builder_, int level_, Parser p) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_reference_with_tail_1_0")) return false;
    return opt_reference_with_tail_1_0_0(builder_, level_ + 1, p);
  }

  // !('.' p) qualified_expression
  private static boolean opt_reference_with_tail_1_0_0(PsiBuilder builder_, int level_, Parser p) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_reference_with_tail_1_0_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = opt_reference_with_tail_1_0_0_0(builder_, level_ + 1, p);
    result_ = result_ && qualified_expression(builder_, level_ + 1);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // !('.' p)
  private static boolean opt_reference_with_tail_1_0_0_0(PsiBuilder builder_, int level_, Parser p) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_reference_with_tail_1_0_0_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_NOT_");
    result_ = !opt_reference_with_tail_1_0_0_0_0(builder_, level_ + 1, p);
    // Rolling back makes this a pure lookahead: neither '.' nor anything p matched stays consumed,
    // whatever the outcome.
    marker_.rollbackTo();
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, false, "_SECTION_NOT_", null);
    return result_;
  }

  // '.' p
  private static boolean opt_reference_with_tail_1_0_0_0_0(PsiBuilder builder_, int level_, Parser p) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_reference_with_tail_1_0_0_0_0")) return false;
    return opt_reference_with_tail_1_0_0_0_0_0(builder_, level_ + 1, p);
  }

  // '.' p
  private static boolean opt_reference_with_tail_1_0_0_0_0_0(PsiBuilder builder_, int level_, Parser p) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_reference_with_tail_1_0_0_0_0_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_PERIOD);
    // The lookahead succeeds only when '.' is directly followed by input that p accepts.
    result_ = result_ && p.parse(builder_, level_);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // parameter_reference
  //   : 
  //   ;
  public static boolean parameter_reference(PsiBuilder builder_, int level_) {
    return true;
  }

  // primary_expression
  //   : simple_reference function_call_expression? ( array_item_expression | qualified_expression function_call_expression?)* at_reference_part?
  //   ;
  public static boolean primary_expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "primary_expression")) return false;
    boolean result_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    // Parts run in a fixed order: a reference, an optional call, any mix of subscripts and dotted
    // qualifiers each with an optional call, then an optional at-part. Each postfix rule wraps the
    // latest completed node, so nodes nest from left to right; for example, a.b(1) yields
    // REFERENCE(a.b) inside FUNCTION_CALL.
    result_ = simple_reference(builder_, level_ + 1);
    result_ = result_ && primary_expression_1(builder_, level_ + 1);
    result_ = result_ && primary_expression_2(builder_, level_ + 1);
    result_ = result_ && primary_expression_3(builder_, level_ + 1);
    LighterASTNode last_ = result_? builder_.getLatestDoneMarker() : null;
    // When the outermost node built above starts at start_ and is in the shared set, as a
    // FUNCTION_CALL or REFERENCE would be, no SQL_PRIMARY_EXPRESSION node is added around it.
    if (last_ != null && last_.getStartOffset() == start_ && type_extends_(last_.getTokenType(), SQL_PRIMARY_EXPRESSION)) {
      marker_.drop();
    } else if (result_) {
      marker_.done(SQL_PRIMARY_EXPRESSION);
    } else {
      marker_.rollbackTo();
    }
    return result_;
  }

  // function_call_expression?
  private static boolean primary_expression_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "primary_expression_1")) return false;
    // The call is optional; its result is ignored and this wrapper always reports success.
    function_call_expression(builder_, level_ + 1);
    return true;
  }

  // ( array_item_expression | qualified_expression function_call_expression?)*
  private static boolean primary_expression_2(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "primary_expression_2")) return false;
    int offset_ = builder_.getCurrentOffset();
    while (true) {
      // The loop ends when neither a subscript nor a qualifier follows, or when a pass makes no
      // progress.
      if (!primary_expression_2_0(builder_, level_ + 1)) break;
      int next_offset_ = builder_.getCurrentOffset();
      if (offset_ == next_offset_) {
        SqlGeneratedParserUtil.empty_element_parsed_guard_(builder_, offset_, "primary_expression_2");
        break;
      }
      offset_ = next_offset_;
    }
    return true;
  }

  // array_item_expression | qualified_expression function_call_expression?
  private static boolean primary_expression_2_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "primary_expression_2_0")) return false;
    return primary_expression_2_0_0(builder_, level_ + 1);
  }

  // array_item_expression | qualified_expression function_call_expression?
  private static boolean primary_expression_2_0_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "primary_expression_2_0_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // The subscript is tried first. The two branches start with different tokens, '[' and '.', so
    // at most one can make progress.
    result_ = array_item_expression(builder_, level_ + 1);
    if (!result_) result_ = primary_expression_2_0_0_1(builder_, level_ + 1);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // qualified_expression function_call_expression?
  private static boolean primary_expression_2_0_0_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "primary_expression_2_0_0_1")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = qualified_expression(builder_, level_ + 1);
    result_ = result_ && primary_expression_2_0_0_1_1(builder_, level_ + 1);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // function_call_expression?
  private static boolean primary_expression_2_0_0_1_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "primary_expression_2_0_0_1_1")) return false;
    // A call after a qualifier is optional, so a.b and a.b() both match this branch.
    function_call_expression(builder_, level_ + 1);
    return true;
  }

  // at_reference_part?
  private static boolean primary_expression_3(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "primary_expression_3")) return false;
    // The at-part is optional and always reports success here, so it never causes
    // primary_expression to fail.
    at_reference_part(builder_, level_ + 1);
    return true;
  }

  // qualified_expression
  //   : '.' (
  //       identifier
  //       | &'.' 
  //   )
  //   {
  //       pin=1
  //   }
  //   ;
  public static boolean qualified_expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "qualified_expression")) return false;
    // Only a '.' can start a qualifier; otherwise the rule fails before reading the latest
    // completed node.
    if (!SqlGeneratedParserUtil.nextTokenIs(builder_, SQL_PERIOD)) return false;
    boolean result_ = false, pinned_ = false;
    PsiBuilder.Marker left_marker_ = (PsiBuilder.Marker) builder_.getLatestDoneMarker();
    if (!SqlGeneratedParserUtil.invalid_left_marker_guard_(builder_, left_marker_, "qualified_expression")) return false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_PERIOD);
    // The '.' pins, so a trailing dot is kept. In a. followed by ')', the dot is consumed, the
    // name part fails, and REFERENCE(a.) is still built and reported as success.
    pinned_ = result_;
    result_ = result_ && qualified_expression_1(builder_, level_ + 1);
    if (!result_ && !pinned_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
      // The left node and the new ".name" part become one SQL_REFERENCE node, which becomes the
      // left node for the next qualifier or call.
      left_marker_.precede().done(SQL_REFERENCE);
    }
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // identifier
  //       | &'.'
  private static boolean qualified_expression_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "qualified_expression_1")) return false;
    return qualified_expression_1_0(builder_, level_ + 1);
  }

  // identifier
  //       | &'.'
  private static boolean qualified_expression_1_0(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "qualified_expression_1_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqlGeneratedParserUtil.parseIdentifier(builder_, level_ + 1);
    // When no identifier follows, a second '.' is accepted through lookahead. In a..b the first
    // qualifier then ends right after its dot, and the next pass handles .b.
    if (!result_) result_ = qualified_expression_1_0_1(builder_, level_ + 1);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // &'.'
  private static boolean qualified_expression_1_0_1(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "qualified_expression_1_0_1")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqlGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_AND_");
    // Positive lookahead: the '.' is matched and then rolled back, so it stays in place for the
    // next qualifier.
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_PERIOD);
    marker_.rollbackTo();
    result_ = SqlGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, false, "_SECTION_AND_", null);
    return result_;
  }

  // range_expression
  //   : ':' simple_expression
  //   ;
  public static boolean range_expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "range_expression")) return false;
    // A range needs ':'; without it the optional range in array_item_expression is skipped and ']'
    // is expected next.
    if (!SqlGeneratedParserUtil.nextTokenIs(builder_, SQL_COLON)) return false;
    boolean result_ = false;
    // The latest completed node is the lower bound just parsed inside the brackets.
    PsiBuilder.Marker left_marker_ = (PsiBuilder.Marker) builder_.getLatestDoneMarker();
    if (!SqlGeneratedParserUtil.invalid_left_marker_guard_(builder_, left_marker_, "range_expression")) return false;
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqlGeneratedParserUtil.consumeToken(builder_, SQL_COLON);
    // There is no pin here. In arr[1:] the missing upper bound rolls the ':' back, and
    // array_item_expression then meets ':' where it expects ']'.
    result_ = result_ && SqlGeneratedParserUtil.parseSimpleExpression(builder_, level_ + 1,0);
    if (result_) {
      marker_.drop();
      // The lower bound, the ':' and the upper bound are wrapped into one SQL_BINARY_EXPRESSION
      // node.
      left_marker_.precede().done(SQL_BINARY_EXPRESSION);
    } else {
      marker_.rollbackTo();
    }
    return result_;
  }

  // reference_expression
  //   : identifier
  //   ;
  public static boolean reference_expression(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "reference_expression")) return false;
    boolean result_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqlGeneratedParserUtil.parseIdentifier(builder_, level_ + 1);
    LighterASTNode last_ = result_? builder_.getLatestDoneMarker() : null;
    // If parseIdentifier itself already completed a compatible node at start_, that node is kept;
    // otherwise the identifier is wrapped in a new SQL_REFERENCE.
    if (last_ != null && last_.getStartOffset() == start_ && type_extends_(last_.getTokenType(), SQL_REFERENCE)) {
      marker_.drop();
    } else if (result_) {
      marker_.done(SQL_REFERENCE);
    } else {
      marker_.rollbackTo();
    }
    return result_;
  }

  // root
  //   : expression
  //   ;
  static boolean root(PsiBuilder builder_, int level_) {
    // Start rule used by parse_root_; unlike the other rules it has no recursion guard and goes
    // straight to expression.
    return expression(builder_, level_ + 1);
  }

  // simple_reference
  //   : custom_reference 
  //   | reference_expression
  //   ;
  static boolean simple_reference(PsiBuilder builder_, int level_) {
    if (!SqlGeneratedParserUtil.recursion_guard_(builder_, level_, "simple_reference")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // The custom reference parser is tried first, and a plain identifier reference is the
    // fallback. When both fail, the marker rolls back so nothing is consumed.
    result_ = SqlGeneratedParserUtil.parseCustomReferenceExpression(builder_, level_ + 1);
    if (!result_) result_ = reference_expression(builder_, level_ + 1);
    if (!result_) {
      marker_.rollbackTo();
    } else {
      marker_.drop();
    }
    return result_;
  }

  // variable_reference
  //   : 
  //   ;
  public static boolean variable_reference(PsiBuilder builder_, int level_) {
    return true;
  }

  /**
   * Wraps argument_recover as a Parser object so it can be passed to exitErrorRecordingSection; it
   * adds 1 to the level it receives, as direct rule calls do.
   */
  final static Parser argument_recover_parser_ = new Parser() {
    public boolean parse(PsiBuilder builder_, int level_) {
      return argument_recover(builder_, level_+1);
    }
  };
}
