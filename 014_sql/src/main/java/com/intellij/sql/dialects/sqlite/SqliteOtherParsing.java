package com.intellij.sql.dialects.sqlite;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.sql.dialects.GeneratedParserUtilBase;
import com.intellij.sql.psi.SqlCompositeElementTypes;

/**
 * Holds only static parse methods and two static fields. Every method reads and advances the
 * PsiBuilder passed in, so it must be called while the builder is positioned at the start of the
 * construct that method expects.
 */
public class SqliteOtherParsing {
  /**
   * Logger obtained under this class's fully qualified name. It is public, static and not final,
   * so any code can replace it.
   */
  public static Logger LOG_ = Logger.getInstance("com.intellij.sql.dialects.sqlite.SqliteOtherParsing");

  // ANALYZE [reference]
  public static boolean analyze_statement(PsiBuilder builder_, int level_) {
    // Each rule first asks the recursion guard, passing its own name and the current level. If the
    // guard refuses, the rule returns false before any marker exists, so there is nothing to undo.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "analyze_statement")) return false;
    // Cheap look-ahead: if the next token is not ANALYZE, the rule fails without creating a marker
    // or entering an error section. This keeps the many failed attempts made by other_statement
    // inexpensive.
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_ANALYZE)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    // start_ records where the statement begins. After the body it is compared with the start of
    // the last finished node to decide whether a child node already covers exactly this text.
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    // The section opened here is closed by the exitErrorRecordingSection call at the end, and no
    // return sits between the two. Any new early exit placed after this line would leave the
    // section open.
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_ANALYZE);
    // analyze_statement_1 returns true unless the recursion guard refuses, so once the keyword is
    // consumed result_ is true and the rule pins. For example, ANALYZE followed directly by a
    // semicolon yields a node that holds only the keyword.
    result_ = result_ && analyze_statement_1(builder_, level_ + 1);
    pinned_ = result_;
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    // Three outcomes. If the last completed node starts at start_ and its type extends the analyze
    // type, that child already stands for the statement, so the outer marker is dropped to avoid a
    // double wrapper. If nothing matched and nothing pinned, the builder rewinds to start_.
    // Otherwise the marker is finished as an analyze node, even for a partial match that pinned.
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_ANALYZE_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_ANALYZE_STATEMENT);
    // exitErrorRecordingSection receives both result_ and pinned_, and its return value replaces
    // result_. A pinned failure is handed to it here instead of being backtracked.
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    // Returning result_ or pinned_ means a statement that got past its pin point counts as
    // matched. That is what makes other_statement stop at the first alternative whose keyword was
    // found.
    return result_ || pinned_;
  }

  // [reference]
  private static boolean analyze_statement_1(PsiBuilder builder_, int level_) {
    // Only the recursion guard can make this optional piece fail. In that case the caller sees
    // false, result_ stays false and ANALYZE does not pin.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "analyze_statement_1")) return false;
    // [reference]
    SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_REFERENCE);
    // True is returned whatever parseReference did, which makes the name optional. The name is
    // tagged as a generic SQL_REFERENCE rather than as a table or index reference.
    return true;
  }

  /**
   * Parses BEGIN with an optional mode and an optional TRANSACTION. For BEGIN IMMEDIATE
   * TRANSACTION all three tokens end up inside the node. For BEGIN foo only BEGIN is inside it,
   * and foo is left for the caller.
   */
  public static boolean begin_transaction_statement(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "begin_transaction_statement")) return false;
    // The look-ahead runs before the marker, so a wrong first token costs no marker or error
    // section.
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_BEGIN)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_BEGIN);
    result_ = result_ && begin_transaction_statement_1(builder_, level_ + 1);
    // The pin comes after the optional mode, which succeeds whenever the guard allows it, so
    // pinned_ is effectively whether BEGIN was consumed. The TRANSACTION step that follows cannot
    // clear result_ either.
    pinned_ = result_;
    result_ = result_ && begin_transaction_statement_2(builder_, level_ + 1);
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    // The close logic is the same as in the other statements. The marker is dropped if a finished
    // child of an extending type starts at start_, rewound only when nothing matched and nothing
    // pinned, and otherwise finished as a begin-transaction node.
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_BEGIN_TRANSACTION_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_BEGIN_TRANSACTION_STATEMENT);
    // The exit call must follow the marker handling so that any error it records refers to the
    // node the marker just settled into.
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [DEFERRED | IMMEDIATE | EXCLUSIVE]
  private static boolean begin_transaction_statement_1(PsiBuilder builder_, int level_) {
    // The mode choice's result is discarded and true is returned, so a missing mode is not an
    // error.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "begin_transaction_statement_1")) return false;
    // [DEFERRED | IMMEDIATE | EXCLUSIVE]
    begin_transaction_statement_1_0(builder_, level_ + 1);
    return true;
  }

  // DEFERRED | IMMEDIATE | EXCLUSIVE
  private static boolean begin_transaction_statement_1_0(PsiBuilder builder_, int level_) {
    // This layer adds one nesting level before the real alternatives and passes their result
    // through unchanged.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "begin_transaction_statement_1_0")) return false;
    // DEFERRED | IMMEDIATE | EXCLUSIVE
    return begin_transaction_statement_1_0_0(builder_, level_ + 1);
  }

  // DEFERRED | IMMEDIATE | EXCLUSIVE
  private static boolean begin_transaction_statement_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "begin_transaction_statement_1_0_0")) return false;
    boolean result_ = false;
    // The marker lets a failed choice restore the position. DEFERRED, IMMEDIATE and EXCLUSIVE are
    // tried in that order, and the first match wins.
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_DEFERRED);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_IMMEDIATE);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_EXCLUSIVE);
    // With no match the marker rewinds. With a match the marker is dropped, which keeps the
    // consumed keyword but adds no tree node for the choice itself.
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // [TRANSACTION]
  private static boolean begin_transaction_statement_2(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "begin_transaction_statement_2")) return false;
    // [TRANSACTION]
    SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_TRANSACTION);
    // consumeToken's outcome is ignored, so BEGIN and BEGIN TRANSACTION are both accepted.
    return true;
  }

  /**
   * COMMIT and END both start this statement. The look-ahead accepts either one before any marker
   * exists, and commit_transaction_statement_0 then decides which one is actually consumed.
   */
  public static boolean commit_transaction_statement(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "commit_transaction_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_COMMIT)
        && !SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_END)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    // The keyword choice runs inside the statement marker. Its own rollback only comes into play
    // when neither keyword matches, which the look-ahead above normally rules out.
    result_ = commit_transaction_statement_0(builder_, level_ + 1);
    result_ = result_ && commit_transaction_statement_1(builder_, level_ + 1);
    // The pin follows the optional TRANSACTION, so pinned_ is true once COMMIT or END was
    // consumed. END TRANSACTION and a bare COMMIT therefore both give a commit node.
    pinned_ = result_;
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    // If the last finished node starts at start_ and extends the commit type, it stands for the
    // statement and the outer marker is dropped. Otherwise the marker becomes the commit node,
    // unless nothing was consumed.
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_COMMIT_TRANSACTION_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_COMMIT_TRANSACTION_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    // This returns true whenever the keyword was consumed, because pinned_ is then true.
    return result_ || pinned_;
  }

  // COMMIT | END
  private static boolean commit_transaction_statement_0(PsiBuilder builder_, int level_) {
    // Only the recursion guard can make this layer fail before the choice runs.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "commit_transaction_statement_0")) return false;
    // COMMIT | END
    return commit_transaction_statement_0_0(builder_, level_ + 1);
  }

  // COMMIT | END
  private static boolean commit_transaction_statement_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "commit_transaction_statement_0_0")) return false;
    boolean result_ = false;
    // COMMIT is tried before END. Only one of them can be the current token, so the order does not
    // change which one is accepted.
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_COMMIT);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_END);
    // Rewinding on failure keeps this choice free of side effects when neither keyword is present.
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // [TRANSACTION]
  private static boolean commit_transaction_statement_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "commit_transaction_statement_1")) return false;
    // [TRANSACTION]
    SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_TRANSACTION);
    // Ignoring consumeToken's result makes TRANSACTION optional after COMMIT or END.
    return true;
  }

  /**
   * Parses SAVEPOINT followed by a required name. The pin comes only after the name, so SAVEPOINT
   * with no usable name rewinds the builder and returns false, and other_statement goes on to
   * release_savepoint_statement and vacuum_statement.
   */
  public static boolean create_savepoint_statement(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "create_savepoint_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_SAVEPOINT)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_SAVEPOINT);
    // parseReference runs only if SAVEPOINT was consumed. Its element type argument tags the name
    // as a savepoint reference, the same type RELEASE and ROLLBACK TO use.
    result_ = result_ && SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_SAVEPOINT_REFERENCE);
    // Because the pin is set after the last element, pinned_ always equals result_ here. A partial
    // match therefore never survives: it is rolled back.
    pinned_ = result_;
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    // The rollback branch is reached only when both flags are false, which here means the keyword
    // or the name was missing.
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_CREATE_SAVEPOINT_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_CREATE_SAVEPOINT_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  /**
   * Parses ATTACH [DATABASE] expression AS name. The pin is set only after the final schema
   * reference, so if the expression, AS or the name is missing, both flags are false, the marker
   * rewinds to before ATTACH and false is returned. For example, ATTACH 'a.db' without AS leaves
   * no node at all.
   */
  public static boolean create_schema_statement(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "create_schema_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_ATTACH)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_ATTACH);
    result_ = result_ && create_schema_statement_1(builder_, level_ + 1);
    // The attached database is parsed by parseSimpleExpression with a final argument of 0, not as
    // a plain string. Any expression that helper accepts is allowed before AS.
    result_ = result_ && SqliteGeneratedParserUtil.parseSimpleExpression(builder_, level_ + 1, 0);
    // AS is required and consumed by token type. Its absence short-circuits the name step and
    // prevents the pin.
    result_ = result_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_AS);
    // The name after AS is tagged as a schema reference, the same element type DETACH uses for its
    // operand.
    result_ = result_ && SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_SCHEMA_REFERENCE);
    // pinned_ can only become true when every element matched, so this rule behaves as a plain
    // all-or-nothing sequence.
    pinned_ = result_;
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_CREATE_SCHEMA_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_CREATE_SCHEMA_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [DATABASE]
  private static boolean create_schema_statement_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "create_schema_statement_1")) return false;
    // [DATABASE]
    SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_DATABASE);
    // DATABASE is optional and consumed by token type. Its outcome is ignored.
    return true;
  }

  /**
   * Parses DETACH [DATABASE] name. The pin comes before the name, so DETACH alone still produces a
   * detach node and returns true. The missing schema reference is handed to the error section
   * instead of causing a rewind.
   */
  public static boolean detach_database_statement(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "detach_database_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_DETACH)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_DETACH);
    result_ = result_ && detach_database_statement_1(builder_, level_ + 1);
    pinned_ = result_;
    // This runs only when pinned, because result_ equals pinned_ at this point. If it fails,
    // result_ becomes false while pinned_ stays true, so the marker is still finished as a detach
    // node.
    result_ = result_ && SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_SCHEMA_REFERENCE);
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_DETACH_DATABASE_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_DETACH_DATABASE_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [DATABASE]
  private static boolean detach_database_statement_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "detach_database_statement_1")) return false;
    // [DATABASE]
    SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_DATABASE);
    return true;
  }

  // EXPLAIN [QUERY PLAN] statement
  public static boolean explain_statement(PsiBuilder builder_, int level_) {
    // Parses EXPLAIN, an optional QUERY PLAN and a nested statement. The nested statement is
    // required, but because the pin comes before it, EXPLAIN with nothing parsable after it still
    // returns true and keeps an explain node.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "explain_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_EXPLAIN)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_EXPLAIN);
    // QUERY PLAN is optional and succeeds unless the guard refuses, so pinning happens as soon as
    // EXPLAIN is consumed.
    result_ = result_ && explain_statement_1(builder_, level_ + 1);
    pinned_ = result_;
    // The wrapped statement is parsed by the shared statement rule one level deeper. Any nesting
    // through this call, such as EXPLAIN EXPLAIN, keeps raising the level and stays bounded by the
    // recursion guard.
    result_ = result_ && SqliteGeneratedParser.statement(builder_, level_ + 1);
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    // Normally the explain node ends up enclosing the keyword, the optional QUERY PLAN and the
    // inner statement's node. It is dropped only if a node of an extending type starting at start_
    // was finished last.
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_EXPLAIN_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_EXPLAIN_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    // A failure of the inner statement shows up as a recorded error, not as a false return,
    // because pinned_ is already true.
    return result_ || pinned_;
  }

  // [QUERY PLAN]
  private static boolean explain_statement_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "explain_statement_1")) return false;
    // [QUERY PLAN]
    explain_statement_1_0(builder_, level_ + 1);
    // The QUERY PLAN result is discarded, so plain EXPLAIN followed by a statement is accepted.
    return true;
  }

  // QUERY PLAN
  private static boolean explain_statement_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "explain_statement_1_0")) return false;
    // QUERY PLAN
    return explain_statement_1_0_0(builder_, level_ + 1);
  }

  // QUERY PLAN
  private static boolean explain_statement_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "explain_statement_1_0_0")) return false;
    boolean result_ = false;
    // QUERY and PLAN must both match. If QUERY matches but PLAN does not, the rollback gives QUERY
    // back, so a token stream such as EXPLAIN QUERY SELECT passes QUERY on to the statement rule.
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_QUERY);
    result_ = result_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_PLAN);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    // Returns false only for a missing or incomplete pair. The optional wrapper above hides that
    // from explain_statement.
    return result_;
  }

  // [= boolean_literal]
  static boolean opt_eq_boolean(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_eq_boolean")) return false;
    // [= boolean_literal]
    opt_eq_boolean_0(builder_, level_ + 1);
    return true;
  }

  // = boolean_literal
  private static boolean opt_eq_boolean_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_eq_boolean_0")) return false;
    // = boolean_literal
    return opt_eq_boolean_0_0(builder_, level_ + 1);
  }

  // = boolean_literal
  private static boolean opt_eq_boolean_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_eq_boolean_0_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    // boolean_literal belongs to SqliteGeneratedParser and is reached one level deeper, so its own
    // recursion guard also applies.
    result_ = result_ && SqliteGeneratedParser.boolean_literal(builder_, level_ + 1);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // [= number]
  static boolean opt_eq_number(PsiBuilder builder_, int level_) {
    // Has the same optional shape as opt_eq_boolean and is used by numeric settings such as
    // cache_size, page_size and user_version.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_eq_number")) return false;
    // [= number]
    opt_eq_number_0(builder_, level_ + 1);
    return true;
  }

  // = number
  private static boolean opt_eq_number_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_eq_number_0")) return false;
    // = number
    return opt_eq_number_0_0(builder_, level_ + 1);
  }

  // = number
  private static boolean opt_eq_number_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "opt_eq_number_0_0")) return false;
    boolean result_ = false;
    // The = is consumed by token type, and the value is read by parseNumber only after it.
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    result_ = result_ && SqliteGeneratedParserUtil.parseNumber(builder_, level_ + 1);
    // With no pin, cache_size = abc rewinds to before the = and still succeeds through the outer
    // optional. encoding behaves differently: its = is pinned and stays consumed.
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // analyze_statement
  // | create_schema_statement
  // | begin_transaction_statement
  // | commit_transaction_statement
  // | rollback_transaction_statement
  // | detach_database_statement
  // | explain_statement
  // | pragma_statement
  // | reindex_statement
  // | create_savepoint_statement
  // | release_savepoint_statement
  // | vacuum_statement
  public static boolean other_statement(PsiBuilder builder_, int level_) {
    // Dispatches among twelve statement rules in the order listed above. Each alternative does its
    // own look-ahead, so this method has no nextTokenIs check of its own.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "other_statement")) return false;
    boolean result_ = false;
    // start_ and the marker cover whichever alternative matches, so the result can be wrapped as
    // an other-statement node afterwards.
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    // analyze_statement
    result_ = analyze_statement(builder_, level_ + 1);
    if (!result_) result_ = create_schema_statement(builder_, level_ + 1);
    if (!result_) result_ = begin_transaction_statement(builder_, level_ + 1);
    if (!result_) result_ = commit_transaction_statement(builder_, level_ + 1);
    if (!result_) result_ = rollback_transaction_statement(builder_, level_ + 1);
    if (!result_) result_ = detach_database_statement(builder_, level_ + 1);
    if (!result_) result_ = explain_statement(builder_, level_ + 1);
    if (!result_) result_ = pragma_statement(builder_, level_ + 1);
    if (!result_) result_ = reindex_statement(builder_, level_ + 1);
    if (!result_) result_ = create_savepoint_statement(builder_, level_ + 1);
    if (!result_) result_ = release_savepoint_statement(builder_, level_ + 1);
    if (!result_) result_ = vacuum_statement(builder_, level_ + 1);
    // The latest done marker is read only after a success. On failure last_ is null and the drop
    // branch cannot be taken.
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    // There is no pin at this level. The wrapper is dropped when the child node starting at start_
    // has a type extending the other-statement type. Otherwise it is finished as an
    // other-statement node when any alternative matched, and rewound when none did. For example, a
    // finished VACUUM node gets this wrapper unless the VACUUM type extends the other-statement
    // type.
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_OTHER_STATEMENT)) marker_.drop();
    else if(result_) marker_.done(SqliteTypes.SQLITE_OTHER_STATEMENT);
    else marker_.rollbackTo();
    // No error-recording section is opened here. Errors inside a pinned child are handled by that
    // child's own section before control returns.
    return result_;
  }

  // auto_vacuum = (0 | NONE | 1 | FULL | 2 | INCREMENTAL)
  // | automatic_index [= boolean_literal]
  // | cache_size [= number]
  // | checkpoint_fullfsync [= boolean_literal]
  // | compile_options
  // | count_changes [= boolean_literal]
  // | database_list
  // | default_cache_size [= number]
  // | empty_result_callbacks [= boolean_literal]
  // | encoding [= string]
  // | foreign_key_list '(' TABLE_NAME ')'
  // | foreign_keys [= boolean_literal]
  // | freelist_count
  // | full_column_names [= boolean_literal]
  // | fullfsync [= boolean_literal]
  // | ignore_check_constraints '=' boolean_literal
  // | incremental_vacuum '(' number ')'
  // | index_info '(' INDEX_NAME ')'
  // | index_list '(' TABLE_NAME ')'
  // | integrity_check ['(' number ')']
  // | journal_mode [= DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF]
  // | journal_size_limit [= number]
  // | legacy_file_format [= boolean_literal]
  // | locking_mode [= NORMAL | EXCLUSIVE]
  // | max_page_count [= number]
  // | page_count
  // | page_size [= number]
  // | parser_trace '=' boolean_literal
  // | quick_check ['(' number ')']
  // | read_uncommitted [= boolean_literal]
  // | recursive_triggers [= boolean_literal]
  // | reverse_unordered_selects [= boolean_literal]
  // | schema_version [= number]
  // | user_version [= number]
  // | secure_delete [= boolean_literal]
  // | short_column_names [= boolean_literal]
  // | synchronous [= 0 | OFF | 1 | NORMAL | 2
  // | FULL]
  // | table_info '(' TABLE_NAME ')'
  // | temp_store [= 0 | DEFAULT | 1 | FILE
  // | 2 | MEMORY]
  // | temp_store_directory [= 'directory-name']
  // | vdbe_listing '=' boolean_literal
  // | vdbe_trace '=' boolean_literal
  // | wal_autocheckpoint '=' number
  // | wal_checkpoint '(' (PASSIVE | FULL | RESTART) ')'
  // | writable_schema '=' boolean_literal
  static boolean pragma(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma")) return false;
    boolean result_ = false;
    // This marker restores the position only when every alternative failed. Otherwise it is
    // dropped, so the choice adds no node of its own.
    PsiBuilder.Marker marker_ = builder_.mark();
    // auto_vacuum = (0 | NONE | 1 | FULL | 2 | INCREMENTAL)
    result_ = pragma_0(builder_, level_ + 1);
    if (!result_) result_ = pragma_1(builder_, level_ + 1);
    if (!result_) result_ = pragma_2(builder_, level_ + 1);
    if (!result_) result_ = pragma_3(builder_, level_ + 1);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "compile_options");
    if (!result_) result_ = pragma_5(builder_, level_ + 1);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "database_list");
    if (!result_) result_ = pragma_7(builder_, level_ + 1);
    if (!result_) result_ = pragma_8(builder_, level_ + 1);
    if (!result_) result_ = pragma_9(builder_, level_ + 1);
    if (!result_) result_ = pragma_10(builder_, level_ + 1);
    if (!result_) result_ = pragma_11(builder_, level_ + 1);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "freelist_count");
    if (!result_) result_ = pragma_13(builder_, level_ + 1);
    if (!result_) result_ = pragma_14(builder_, level_ + 1);
    if (!result_) result_ = pragma_15(builder_, level_ + 1);
    if (!result_) result_ = pragma_16(builder_, level_ + 1);
    if (!result_) result_ = pragma_17(builder_, level_ + 1);
    if (!result_) result_ = pragma_18(builder_, level_ + 1);
    if (!result_) result_ = pragma_19(builder_, level_ + 1);
    if (!result_) result_ = pragma_20(builder_, level_ + 1);
    if (!result_) result_ = pragma_21(builder_, level_ + 1);
    if (!result_) result_ = pragma_22(builder_, level_ + 1);
    if (!result_) result_ = pragma_23(builder_, level_ + 1);
    if (!result_) result_ = pragma_24(builder_, level_ + 1);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "page_count");
    if (!result_) result_ = pragma_26(builder_, level_ + 1);
    if (!result_) result_ = pragma_27(builder_, level_ + 1);
    if (!result_) result_ = pragma_28(builder_, level_ + 1);
    if (!result_) result_ = pragma_29(builder_, level_ + 1);
    if (!result_) result_ = pragma_30(builder_, level_ + 1);
    if (!result_) result_ = pragma_31(builder_, level_ + 1);
    if (!result_) result_ = pragma_32(builder_, level_ + 1);
    if (!result_) result_ = pragma_33(builder_, level_ + 1);
    if (!result_) result_ = pragma_34(builder_, level_ + 1);
    if (!result_) result_ = pragma_35(builder_, level_ + 1);
    if (!result_) result_ = pragma_36(builder_, level_ + 1);
    if (!result_) result_ = pragma_37(builder_, level_ + 1);
    if (!result_) result_ = pragma_38(builder_, level_ + 1);
    if (!result_) result_ = pragma_39(builder_, level_ + 1);
    if (!result_) result_ = pragma_40(builder_, level_ + 1);
    if (!result_) result_ = pragma_41(builder_, level_ + 1);
    if (!result_) result_ = pragma_42(builder_, level_ + 1);
    if (!result_) result_ = pragma_43(builder_, level_ + 1);
    if (!result_) result_ = pragma_44(builder_, level_ + 1);
    // Rewinding here undoes nothing that the alternatives kept, since each one either returned
    // true or rewound its own marker.
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // auto_vacuum = (0 | NONE | 1 | FULL | 2 | INCREMENTAL)
  private static boolean pragma_0(PsiBuilder builder_, int level_) {
    // auto_vacuum pins on its name and then requires = and a value. Unlike the bracketed settings,
    // neither the = nor the value is optional here.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "auto_vacuum");
    pinned_ = result_;
    // = (0 | NONE | 1 | FULL | 2 | INCREMENTAL)
    result_ = result_ && pragma_0_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // = (0 | NONE | 1 | FULL | 2 | INCREMENTAL)
  private static boolean pragma_0_1(PsiBuilder builder_, int level_) {
    // This pass-through adds a nesting level before the = sequence and returns its result.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_0_1")) return false;
    // = (0 | NONE | 1 | FULL | 2 | INCREMENTAL)
    return pragma_0_1_0(builder_, level_ + 1);
  }

  // = (0 | NONE | 1 | FULL | 2 | INCREMENTAL)
  private static boolean pragma_0_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_0_1_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    pinned_ = result_;
    // After a consumed =, a missing value leaves result_ false but pinned_ true. For auto_vacuum =
    // x this level still returns true and keeps the =, and the error goes to this section.
    result_ = result_ && pragma_0_1_0_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // 0 | NONE | 1 | FULL | 2 | INCREMENTAL
  private static boolean pragma_0_1_0_1(PsiBuilder builder_, int level_) {
    // Only the guard can stop the value choice from running. The choice's result is passed up
    // unchanged.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_0_1_0_1")) return false;
    // 0 | NONE | 1 | FULL | 2 | INCREMENTAL
    return pragma_0_1_0_1_0(builder_, level_ + 1);
  }

  // 0 | NONE | 1 | FULL | 2 | INCREMENTAL
  private static boolean pragma_0_1_0_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_0_1_0_1_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // Numeric modes are matched by the texts 0, 1 and 2, and named modes by token type, tried
    // alternately as the grammar lists them. The first match wins, so auto_vacuum = 1 succeeds at
    // the third attempt.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "0");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_NONE);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "1");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_FULL);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "2");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_INCREMENTAL);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // automatic_index [= boolean_literal]
  private static boolean pragma_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_1")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "automatic_index");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // cache_size [= number]
  private static boolean pragma_2(PsiBuilder builder_, int level_) {
    // Worked case: for cache_size = 2000 the name is consumed and pinned, opt_eq_number consumes =
    // and the number, result_ stays true, and the marker is dropped.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_2")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "cache_size");
    pinned_ = result_;
    result_ = result_ && opt_eq_number(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // checkpoint_fullfsync [= boolean_literal]
  private static boolean pragma_3(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_3")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "checkpoint_fullfsync");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // count_changes [= boolean_literal]
  private static boolean pragma_5(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_5")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "count_changes");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // default_cache_size [= number]
  private static boolean pragma_7(PsiBuilder builder_, int level_) {
    // cache_size is tried earlier, but matching compares whole token text. As long as the lexer
    // delivers default_cache_size as one token, it reaches this alternative.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_7")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "default_cache_size");
    pinned_ = result_;
    result_ = result_ && opt_eq_number(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // empty_result_callbacks [= boolean_literal]
  private static boolean pragma_8(PsiBuilder builder_, int level_) {
    // empty_result_callbacks takes an optional boolean. A bad value after = is rewound by
    // opt_eq_boolean rather than reported here.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_8")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "empty_result_callbacks");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // encoding [= string]
  private static boolean pragma_9(PsiBuilder builder_, int level_) {
    // encoding's value has its own nested optional whose inner sequence pins on =. So encoding = 5
    // keeps the = and reports the missing string, instead of rewinding the way opt_eq_boolean
    // does.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_9")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "encoding");
    pinned_ = result_;
    // encoding [= string]
    result_ = result_ && pragma_9_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [= string]
  private static boolean pragma_9_1(PsiBuilder builder_, int level_) {
    // The optional wrapper returns true even when the = sequence fails, so encoding alone is
    // accepted.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_9_1")) return false;
    // [= string]
    pragma_9_1_0(builder_, level_ + 1);
    return true;
  }

  // = string
  private static boolean pragma_9_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_9_1_0")) return false;
    // = string
    return pragma_9_1_0_0(builder_, level_ + 1);
  }

  // = string
  private static boolean pragma_9_1_0_0(PsiBuilder builder_, int level_) {
    // This pinned sequence is the only = string form in the file. parseString is reached only
    // after the = is consumed.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_9_1_0_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    pinned_ = result_;
    // If parseString fails after =, pinned_ stays true, so this sequence still returns true and
    // the = remains consumed.
    result_ = result_ && SqliteGeneratedParserUtil.parseString(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // foreign_key_list '(' TABLE_NAME ')'
  private static boolean pragma_10(PsiBuilder builder_, int level_) {
    // foreign_key_list requires a parenthesised table name, and each part after the name is
    // checked even after an earlier one failed.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_10")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "foreign_key_list");
    pinned_ = result_;
    // After the name pins, the ( is consumed and its outcome handed to report_error_. The outcome
    // passes through into result_.
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_LEFT_PAREN));
    // This line tests pinned_ rather than result_, so the table reference is still tried when (
    // was missing. result_ comes last so the && chain cannot skip the call. For foreign_key_list
    // t), the missing ( is reported, t is parsed and ) is consumed.
    result_ = pinned_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_TABLE_REFERENCE)) && result_;
    // The ) is consumed last without report_error_. Its outcome only affects result_, which the
    // exit call receives.
    result_ = pinned_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // foreign_keys [= boolean_literal]
  private static boolean pragma_11(PsiBuilder builder_, int level_) {
    // foreign_keys comes after foreign_key_list in the order, and whole-text matching keeps the
    // earlier name from taking it.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_11")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "foreign_keys");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // full_column_names [= boolean_literal]
  private static boolean pragma_13(PsiBuilder builder_, int level_) {
    // full_column_names is tried before short_column_names. Their texts differ, so order only
    // affects speed.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_13")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "full_column_names");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // fullfsync [= boolean_literal]
  private static boolean pragma_14(PsiBuilder builder_, int level_) {
    // fullfsync and checkpoint_fullfsync are different token texts. checkpoint_fullfsync is tried
    // first and does not match fullfsync.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_14")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "fullfsync");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // ignore_check_constraints = boolean_literal
  private static boolean pragma_15(PsiBuilder builder_, int level_) {
    // Here = is required, not optional. If it is missing, an error is reported, but
    // boolean_literal is still tried because the next line tests pinned_. ignore_check_constraints
    // true therefore parses as the name, a reported missing =, and the literal.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_15")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "ignore_check_constraints");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ));
    // The boolean literal's outcome is combined with result_ last, so a missing = and a missing
    // literal both end as result_ false with pinned_ true.
    result_ = pinned_ && SqliteGeneratedParser.boolean_literal(builder_, level_ + 1) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // incremental_vacuum '(' number ')'
  private static boolean pragma_16(PsiBuilder builder_, int level_) {
    // The parentheses and the number are all required. incremental_vacuum(10) consumes four tokens
    // and keeps result_ true.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_16")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "incremental_vacuum");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_LEFT_PAREN));
    // The number is attempted whenever the name pinned, even if ( failed, so parsing still moves
    // forward over the argument.
    result_ = pinned_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.parseNumber(builder_, level_ + 1)) && result_;
    result_ = pinned_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // index_info '(' INDEX_NAME ')'
  private static boolean pragma_17(PsiBuilder builder_, int level_) {
    // The parenthesised name is parsed as an index reference, while index_list, table_info and
    // foreign_key_list use table references.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_17")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "index_info");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_LEFT_PAREN));
    result_ = pinned_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_INDEX_REFERENCE)) && result_;
    result_ = pinned_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // index_list '(' TABLE_NAME ')'
  private static boolean pragma_18(PsiBuilder builder_, int level_) {
    // index_list follows the same name, ( reference ) pattern as table_info, with a table
    // reference inside the parentheses.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_18")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "index_list");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_LEFT_PAREN));
    result_ = pinned_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_TABLE_REFERENCE)) && result_;
    result_ = pinned_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // integrity_check ['(' number ')']
  private static boolean pragma_19(PsiBuilder builder_, int level_) {
    // integrity_check takes an optional parenthesised number, and the inner group pins on (.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_19")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "integrity_check");
    pinned_ = result_;
    // integrity_check ['(' number ')']
    result_ = result_ && pragma_19_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // ['(' number ')']
  private static boolean pragma_19_1(PsiBuilder builder_, int level_) {
    // The group's result is discarded, so integrity_check alone succeeds and any following token
    // is left untouched.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_19_1")) return false;
    // ['(' number ')']
    pragma_19_1_0(builder_, level_ + 1);
    return true;
  }

  // '(' number ')'
  private static boolean pragma_19_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_19_1_0")) return false;
    // '(' number ')'
    return pragma_19_1_0_0(builder_, level_ + 1);
  }

  // '(' number ')'
  private static boolean pragma_19_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_19_1_0_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_LEFT_PAREN);
    pinned_ = result_;
    // Once ( is consumed the group is committed. A missing number is reported and ) is still
    // tried, so integrity_check() returns true with an error instead of giving back the (.
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.parseNumber(builder_, level_ + 1));
    result_ = pinned_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // journal_mode [= DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF]
  private static boolean pragma_20(PsiBuilder builder_, int level_) {
    // journal_mode's value is optional, but once = is consumed it is pinned, so a value outside
    // the list is reported, not rewound.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_20")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "journal_mode");
    pinned_ = result_;
    // journal_mode [= DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF]
    result_ = result_ && pragma_20_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [= DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF]
  private static boolean pragma_20_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_20_1")) return false;
    // [= DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF]
    pragma_20_1_0(builder_, level_ + 1);
    return true;
  }

  // = DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF
  private static boolean pragma_20_1_0(PsiBuilder builder_, int level_) {
    // This pass-through layer exists only to add a nesting level before the pinned = sequence.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_20_1_0")) return false;
    // = DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF
    return pragma_20_1_0_0(builder_, level_ + 1);
  }

  // = DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF
  private static boolean pragma_20_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_20_1_0_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    // = is consumed by token type. Without it the sequence rewinds and the optional wrapper
    // returns true with nothing consumed.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    pinned_ = result_;
    result_ = result_ && pragma_20_1_0_0_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF
  private static boolean pragma_20_1_0_0_1(PsiBuilder builder_, int level_) {
    // Only the guard can prevent the mode choice from running.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_20_1_0_0_1")) return false;
    // DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF
    return pragma_20_1_0_0_1_0(builder_, level_ + 1);
  }

  // DELETE | TRUNCATE | PERSIST | MEMORY | WAL | OFF
  private static boolean pragma_20_1_0_0_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_20_1_0_0_1_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // Six modes are tried in order. A value outside the set, such as journal_mode = foo, fails
    // this choice, but the = stays consumed because the caller pinned on it.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_DELETE);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_TRUNCATE);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_PERSIST);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_MEMORY);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_WAL);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OFF);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // journal_size_limit [=number]
  private static boolean pragma_21(PsiBuilder builder_, int level_) {
    // journal_size_limit uses the shared optional numeric form, so a non-numeric value after = is
    // rewound, not reported.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_21")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "journal_size_limit");
    pinned_ = result_;
    result_ = result_ && opt_eq_number(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // legacy_file_format [= boolean_literal]
  private static boolean pragma_22(PsiBuilder builder_, int level_) {
    // legacy_file_format takes the shared optional boolean form and succeeds with the name alone.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_22")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "legacy_file_format");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // locking_mode [= NORMAL | EXCLUSIVE]
  private static boolean pragma_23(PsiBuilder builder_, int level_) {
    // locking_mode's value list reuses the EXCLUSIVE token type that BEGIN accepts as a
    // transaction mode.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_23")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "locking_mode");
    pinned_ = result_;
    // locking_mode [= NORMAL | EXCLUSIVE]
    result_ = result_ && pragma_23_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [= NORMAL | EXCLUSIVE]
  private static boolean pragma_23_1(PsiBuilder builder_, int level_) {
    // Discarding the inner result makes = NORMAL or = EXCLUSIVE optional after the name.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_23_1")) return false;
    // [= NORMAL | EXCLUSIVE]
    pragma_23_1_0(builder_, level_ + 1);
    return true;
  }

  // = NORMAL | EXCLUSIVE
  private static boolean pragma_23_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_23_1_0")) return false;
    // = NORMAL | EXCLUSIVE
    return pragma_23_1_0_0(builder_, level_ + 1);
  }

  // = NORMAL | EXCLUSIVE
  private static boolean pragma_23_1_0_0(PsiBuilder builder_, int level_) {
    // Pins on =, so locking_mode = other keeps the = and records the missing mode.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_23_1_0_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    pinned_ = result_;
    result_ = result_ && pragma_23_1_0_0_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // NORMAL | EXCLUSIVE
  private static boolean pragma_23_1_0_0_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_23_1_0_0_1")) return false;
    // NORMAL | EXCLUSIVE
    return pragma_23_1_0_0_1_0(builder_, level_ + 1);
  }

  // NORMAL | EXCLUSIVE
  private static boolean pragma_23_1_0_0_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_23_1_0_0_1_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // NORMAL is tried before EXCLUSIVE. The first match wins and no node is added.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_NORMAL);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_EXCLUSIVE);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // max_page_count [=number]
  private static boolean pragma_24(PsiBuilder builder_, int level_) {
    // max_page_count uses the shared optional numeric form. max_page_count = 100 consumes all
    // three tokens.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_24")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "max_page_count");
    pinned_ = result_;
    result_ = result_ && opt_eq_number(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // page_size [=number]
  private static boolean pragma_26(PsiBuilder builder_, int level_) {
    // page_size follows the numeric pattern, and page_count is matched earlier by text with no
    // argument.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_26")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "page_size");
    pinned_ = result_;
    result_ = result_ && opt_eq_number(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // parser_trace '=' boolean_literal
  private static boolean pragma_27(PsiBuilder builder_, int level_) {
    // Same required = boolean shape as ignore_check_constraints. The literal is tried even when =
    // was missing, because the check is on pinned_.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_27")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "parser_trace");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ));
    result_ = pinned_ && SqliteGeneratedParser.boolean_literal(builder_, level_ + 1) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // quick_check ['(' number ')']
  private static boolean pragma_28(PsiBuilder builder_, int level_) {
    // quick_check mirrors integrity_check, with an optional parenthesised number whose inner group
    // pins on (.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_28")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "quick_check");
    pinned_ = result_;
    // quick_check ['(' number ')']
    result_ = result_ && pragma_28_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // ['(' number ')']
  private static boolean pragma_28_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_28_1")) return false;
    // ['(' number ')']
    pragma_28_1_0(builder_, level_ + 1);
    return true;
  }

  // '(' number ')'
  private static boolean pragma_28_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_28_1_0")) return false;
    // '(' number ')'
    return pragma_28_1_0_0(builder_, level_ + 1);
  }

  // '(' number ')'
  private static boolean pragma_28_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_28_1_0_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_LEFT_PAREN);
    pinned_ = result_;
    // A missing number after ( is reported, and parsing still tries the ) on the next line.
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.parseNumber(builder_, level_ + 1));
    result_ = pinned_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // read_uncommitted [= boolean_literal]
  private static boolean pragma_29(PsiBuilder builder_, int level_) {
    // read_uncommitted takes the shared optional boolean form.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_29")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "read_uncommitted");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // recursive_triggers [= boolean_literal]
  private static boolean pragma_30(PsiBuilder builder_, int level_) {
    // recursive_triggers takes the shared optional boolean form and pins on its name.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_30")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "recursive_triggers");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // reverse_unordered_selects [= boolean_literal]
  private static boolean pragma_31(PsiBuilder builder_, int level_) {
    // reverse_unordered_selects takes the shared optional boolean form.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_31")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "reverse_unordered_selects");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // schema_version [=number]
  private static boolean pragma_32(PsiBuilder builder_, int level_) {
    // schema_version uses the unpinned optional number, so schema_version = x keeps only the name.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_32")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "schema_version");
    pinned_ = result_;
    result_ = result_ && opt_eq_number(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // user_version [=number]
  private static boolean pragma_33(PsiBuilder builder_, int level_) {
    // user_version follows the same unpinned numeric form as schema_version.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_33")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "user_version");
    pinned_ = result_;
    result_ = result_ && opt_eq_number(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // secure_delete [= boolean_literal]
  private static boolean pragma_34(PsiBuilder builder_, int level_) {
    // secure_delete takes the shared optional boolean form.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_34")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "secure_delete");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // short_column_names [= boolean_literal]
  private static boolean pragma_35(PsiBuilder builder_, int level_) {
    // short_column_names takes the shared optional boolean form.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_35")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "short_column_names");
    pinned_ = result_;
    result_ = result_ && opt_eq_boolean(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // synchronous [= 0 | OFF | 1 | NORMAL | 2
  // | FULL]
  private static boolean pragma_36(PsiBuilder builder_, int level_) {
    // synchronous's value is optional, but once = is consumed it is pinned, like journal_mode and
    // temp_store.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_36")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "synchronous");
    pinned_ = result_;
    // synchronous [= 0 | OFF | 1 | NORMAL | 2
    // | FULL]
    result_ = result_ && pragma_36_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [= 0 | OFF | 1 | NORMAL | 2
  // | FULL]
  private static boolean pragma_36_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_36_1")) return false;
    // [= 0 | OFF | 1 | NORMAL | 2
    // | FULL]
    pragma_36_1_0(builder_, level_ + 1);
    return true;
  }

  // = 0 | OFF | 1 | NORMAL | 2
  // | FULL
  private static boolean pragma_36_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_36_1_0")) return false;
    // = 0 | OFF | 1 | NORMAL | 2
    // | FULL
    return pragma_36_1_0_0(builder_, level_ + 1);
  }

  // = 0 | OFF | 1 | NORMAL | 2
  // | FULL
  private static boolean pragma_36_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_36_1_0_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    // Pins on =, so synchronous = 7 keeps the = and the failed value is recorded.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    pinned_ = result_;
    // 0 | OFF | 1 | NORMAL | 2
    // | FULL
    result_ = result_ && pragma_36_1_0_0_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // 0 | OFF | 1 | NORMAL | 2
  // | FULL
  private static boolean pragma_36_1_0_0_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_36_1_0_0_1")) return false;
    // 0 | OFF | 1 | NORMAL | 2
    // | FULL
    return pragma_36_1_0_0_1_0(builder_, level_ + 1);
  }

  // 0 | OFF | 1 | NORMAL | 2
  // | FULL
  private static boolean pragma_36_1_0_0_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_36_1_0_0_1_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // Values alternate between number texts and keyword types: 0, OFF, 1, NORMAL, 2, FULL. FULL
    // shares its token type with the auto_vacuum and wal_checkpoint values.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "0");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OFF);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "1");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_NORMAL);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "2");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_FULL);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // table_info '(' TABLE_NAME ')'
  private static boolean pragma_37(PsiBuilder builder_, int level_) {
    // table_info requires a parenthesised table reference, and each part is still attempted after
    // a failure because the checks test pinned_.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_37")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "table_info");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_LEFT_PAREN));
    result_ = pinned_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_TABLE_REFERENCE)) && result_;
    result_ = pinned_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // temp_store [= 0 | DEFAULT | 1 | FILE | 2 | MEMORY]
  private static boolean pragma_38(PsiBuilder builder_, int level_) {
    // temp_store's optional value pins on =, and the value list pairs numbers with DEFAULT, FILE
    // and MEMORY.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_38")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "temp_store");
    pinned_ = result_;
    // temp_store [= 0 | DEFAULT | 1 | FILE | 2 | MEMORY]
    result_ = result_ && pragma_38_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [= 0 | DEFAULT | 1 | FILE | 2 | MEMORY]
  private static boolean pragma_38_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_38_1")) return false;
    // [= 0 | DEFAULT | 1 | FILE | 2 | MEMORY]
    pragma_38_1_0(builder_, level_ + 1);
    return true;
  }

  // = 0 | DEFAULT | 1 | FILE | 2 | MEMORY
  private static boolean pragma_38_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_38_1_0")) return false;
    // = 0 | DEFAULT | 1 | FILE | 2 | MEMORY
    return pragma_38_1_0_0(builder_, level_ + 1);
  }

  // = 0 | DEFAULT | 1 | FILE | 2 | MEMORY
  private static boolean pragma_38_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_38_1_0_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    // Without = the sequence rewinds and temp_store alone succeeds through the optional wrapper.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    pinned_ = result_;
    // 0 | DEFAULT | 1 | FILE | 2 | MEMORY
    result_ = result_ && pragma_38_1_0_0_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // 0 | DEFAULT | 1 | FILE | 2 | MEMORY
  private static boolean pragma_38_1_0_0_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_38_1_0_0_1")) return false;
    // 0 | DEFAULT | 1 | FILE | 2 | MEMORY
    return pragma_38_1_0_0_1_0(builder_, level_ + 1);
  }

  // 0 | DEFAULT | 1 | FILE | 2 | MEMORY
  private static boolean pragma_38_1_0_0_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_38_1_0_0_1_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // First match wins among 0, DEFAULT, 1, FILE, 2 and MEMORY. MEMORY is the same token type
    // journal_mode accepts.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "0");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_DEFAULT);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "1");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_FILE);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "2");
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_MEMORY);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // temp_store_directory [= 'directory-name']
  private static boolean pragma_39(PsiBuilder builder_, int level_) {
    // temp_store_directory's optional value pins on =.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_39")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "temp_store_directory");
    pinned_ = result_;
    // temp_store_directory [= 'directory-name']
    result_ = result_ && pragma_39_1(builder_, level_ + 1);
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [= 'directory-name']
  private static boolean pragma_39_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_39_1")) return false;
    // [= 'directory-name']
    pragma_39_1_0(builder_, level_ + 1);
    return true;
  }

  // = 'directory-name'
  private static boolean pragma_39_1_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_39_1_0")) return false;
    // = 'directory-name'
    return pragma_39_1_0_0(builder_, level_ + 1);
  }

  // = 'directory-name'
  private static boolean pragma_39_1_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_39_1_0_0")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ);
    pinned_ = result_;
    // The value after the pinned = is matched with the String overload of consumeToken, that is,
    // by token text.
    result_ = result_ && SqliteGeneratedParserUtil.consumeToken(builder_, "directory-name");
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // vdbe_listing '=' boolean_literal
  private static boolean pragma_40(PsiBuilder builder_, int level_) {
    // vdbe_listing requires = and a boolean literal. Both are attempted once the name pins.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_40")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "vdbe_listing");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ));
    result_ = pinned_ && SqliteGeneratedParser.boolean_literal(builder_, level_ + 1) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // vdbe_trace '=' boolean_literal
  private static boolean pragma_41(PsiBuilder builder_, int level_) {
    // vdbe_trace has the same required = boolean shape as vdbe_listing.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_41")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "vdbe_trace");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ));
    result_ = pinned_ && SqliteGeneratedParser.boolean_literal(builder_, level_ + 1) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // wal_autocheckpoint '=' number
  private static boolean pragma_42(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_42")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "wal_autocheckpoint");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ));
    result_ = pinned_ && SqliteGeneratedParserUtil.parseNumber(builder_, level_ + 1) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // wal_checkpoint '(' (PASSIVE | FULL | RESTART) ')'
  private static boolean pragma_43(PsiBuilder builder_, int level_) {
    // wal_checkpoint requires a parenthesised mode. Each of (, mode and ) is attempted once the
    // name pins.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_43")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "wal_checkpoint");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_LEFT_PAREN));
    // The mode choice's outcome goes through report_error_, so wal_checkpoint() records a missing
    // mode and still consumes the ).
    result_ = pinned_ && SqliteGeneratedParserUtil.report_error_(builder_, pragma_43_2(builder_, level_ + 1)) && result_;
    result_ = pinned_ && SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RIGHT_PAREN) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // PASSIVE | FULL | RESTART
  private static boolean pragma_43_2(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_43_2")) return false;
    // PASSIVE | FULL | RESTART
    return pragma_43_2_0(builder_, level_ + 1);
  }

  // PASSIVE | FULL | RESTART
  private static boolean pragma_43_2_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_43_2_0")) return false;
    boolean result_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    // PASSIVE, FULL and RESTART are tried in order, and the first match wins.
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_PASSIVE);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_FULL);
    if (!result_) result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RESTART);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // writable_schema '=' boolean_literal
  private static boolean pragma_44(PsiBuilder builder_, int level_) {
    // writable_schema requires = and a boolean literal, with the same pinned_ chaining as
    // vdbe_trace.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_44")) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, "writable_schema");
    pinned_ = result_;
    result_ = result_ && SqliteGeneratedParserUtil.report_error_(builder_, SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_OP_EQ));
    result_ = pinned_ && SqliteGeneratedParser.boolean_literal(builder_, level_ + 1) && result_;
    if (!result_ && !pinned_) marker_.rollbackTo();
    else marker_.drop();
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  static final GeneratedParserUtilBase.Parser pragma_parser_ = new GeneratedParserUtilBase.Parser() {
    @Override
    public boolean parse(PsiBuilder builder_, int level_) {
      return SqliteOtherParsing.pragma(builder_, level_ + 1);
    }
  };

  // PRAGMA [schema_name '.'] pragma
  public static boolean pragma_statement(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "pragma_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_PRAGMA)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_PRAGMA);
    result_ = result_ && SqliteGeneratedParserUtil.parseOptReferenceDotTail(builder_, level_ + 1, SqlCompositeElementTypes.SQL_SCHEMA_REFERENCE, pragma_parser_);
    pinned_ = result_;
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_PRAGMA_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_PRAGMA_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // REINDEX COLLATE_NAME | TABLE_NAME | SCHEMA_OBJECT_NAME
  public static boolean reindex_statement(PsiBuilder builder_, int level_) {
    // REINDEX requires one name, parsed as a generic SQL_REFERENCE. The pin follows the name, so
    // REINDEX alone rewinds and returns false.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "reindex_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_REINDEX)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_REINDEX);
    result_ = result_ && SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_REFERENCE);
    // Because pinning only happens after a full match, this rule never keeps a partial node.
    pinned_ = result_;
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_REINDEX_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_REINDEX_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // RELEASE [SAVEPOINT] SAVEPOINT_NAME
  public static boolean release_savepoint_statement(PsiBuilder builder_, int level_) {
    // Parses RELEASE, an optional SAVEPOINT and a savepoint name. The pin comes before the name,
    // so RELEASE alone still yields a node, with the missing name recorded as an error.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "release_savepoint_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_RELEASE)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_RELEASE);
    result_ = result_ && release_savepoint_statement_1(builder_, level_ + 1);
    pinned_ = result_;
    // The name runs only when pinned. Its failure clears result_ but not pinned_, so the marker is
    // still finished as a release node.
    result_ = result_ && SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_SAVEPOINT_REFERENCE);
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_RELEASE_SAVEPOINT_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_RELEASE_SAVEPOINT_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [SAVEPOINT]
  private static boolean release_savepoint_statement_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "release_savepoint_statement_1")) return false;
    // [SAVEPOINT]
    SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_SAVEPOINT);
    // The SAVEPOINT keyword's result is discarded, so RELEASE x and RELEASE SAVEPOINT x both reach
    // the name step.
    return true;
  }

  // ROLLBACK [TRANSACTION] [TO [SAVEPOINT] SAVEPOINT_NAME]?
  public static boolean rollback_transaction_statement(PsiBuilder builder_, int level_) {
    // ROLLBACK pins after the optional TRANSACTION, so ROLLBACK alone is a complete statement. The
    // TO clause that follows is optional as well.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "rollback_transaction_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_ROLLBACK)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_ROLLBACK);
    result_ = result_ && rollback_transaction_statement_1(builder_, level_ + 1);
    pinned_ = result_;
    // The TO clause wrapper succeeds whenever the guard allows it, so result_ stays equal to
    // pinned_ here.
    result_ = result_ && rollback_transaction_statement_2(builder_, level_ + 1);
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_ROLLBACK_TRANSACTION_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_ROLLBACK_TRANSACTION_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    return result_ || pinned_;
  }

  // [TRANSACTION]
  private static boolean rollback_transaction_statement_1(PsiBuilder builder_, int level_) {
    // TRANSACTION is optional and its consume result is ignored.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "rollback_transaction_statement_1")) return false;
    // [TRANSACTION]
    SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_TRANSACTION);
    return true;
  }

  // [TO [SAVEPOINT] SAVEPOINT_NAME]?
  private static boolean rollback_transaction_statement_2(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "rollback_transaction_statement_2")) return false;
    // [TO [SAVEPOINT] SAVEPOINT_NAME]?
    rollback_transaction_statement_2_0(builder_, level_ + 1);
    // The clause's result is discarded, which makes TO [SAVEPOINT] name optional as a whole.
    return true;
  }

  // TO [SAVEPOINT] SAVEPOINT_NAME
  private static boolean rollback_transaction_statement_2_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "rollback_transaction_statement_2_0")) return false;
    // TO [SAVEPOINT] SAVEPOINT_NAME
    return rollback_transaction_statement_2_0_0(builder_, level_ + 1);
  }

  // TO [SAVEPOINT] SAVEPOINT_NAME
  private static boolean rollback_transaction_statement_2_0_0(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "rollback_transaction_statement_2_0_0")) return false;
    boolean result_ = false;
    // TO, the optional SAVEPOINT and the name form one sequence. If the name fails, the rollback
    // gives back TO and SAVEPOINT too, so for ROLLBACK TO; the statement ends after ROLLBACK and
    // TO is left for the caller.
    PsiBuilder.Marker marker_ = builder_.mark();
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_TO);
    result_ = result_ && rollback_transaction_statement_2_0_0_1(builder_, level_ + 1);
    // The name is tagged as a savepoint reference, the same type SAVEPOINT and RELEASE use.
    result_ = result_ && SqliteGeneratedParserUtil.parseReference(builder_, level_ + 1, SqlCompositeElementTypes.SQL_SAVEPOINT_REFERENCE);
    if (!result_) marker_.rollbackTo();
    else marker_.drop();
    return result_;
  }

  // [SAVEPOINT]
  private static boolean rollback_transaction_statement_2_0_0_1(PsiBuilder builder_, int level_) {
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "rollback_transaction_statement_2_0_0_1")) return false;
    // [SAVEPOINT]
    SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_SAVEPOINT);
    // Ignoring the consume result lets ROLLBACK TO SAVEPOINT x and ROLLBACK TO x both reach the
    // name.
    return true;
  }

  // VACUUM
  public static boolean vacuum_statement(PsiBuilder builder_, int level_) {
    // VACUUM has no operands, so the rule pins nowhere and pinned_ stays false throughout. The
    // look-ahead has already confirmed the keyword, so consumeToken normally succeeds and the node
    // is finished. The rewind branch is reached only if that consume fails.
    if (!SqliteGeneratedParserUtil.recursion_guard_(builder_, level_, "vacuum_statement")) return false;
    if (!SqliteGeneratedParserUtil.nextTokenIs(builder_, SqliteTypes.SQLITE_VACUUM)) return false;
    boolean result_ = false;
    boolean pinned_ = false;
    int start_ = builder_.getCurrentOffset();
    PsiBuilder.Marker marker_ = builder_.mark();
    SqliteGeneratedParserUtil.enterErrorRecordingSection(builder_, level_, "_SECTION_GENERAL_");
    result_ = SqliteGeneratedParserUtil.consumeToken(builder_, SqliteTypes.SQLITE_VACUUM);
    // The latest-done check still applies: a finished node of an extending type starting at start_
    // would replace this marker.
    LighterASTNode last_ = result_ ? builder_.getLatestDoneMarker() : null;
    if (last_ != null && last_.getStartOffset() == start_  && SqliteGeneratedParser.type_extends_(last_.getTokenType(), SqliteTypes.SQLITE_VACUUM_STATEMENT)) marker_.drop();
    else if(!result_ && !pinned_) marker_.rollbackTo();
    else marker_.done(SqliteTypes.SQLITE_VACUUM_STATEMENT);
    result_ = SqliteGeneratedParserUtil.exitErrorRecordingSection(builder_, result_, level_, pinned_, "_SECTION_GENERAL_", null);
    // With pinned_ always false, the return value is exactly the exit call's result.
    return result_ || pinned_;
  }

}
