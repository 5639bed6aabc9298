// Stand-in for the IDE host: the runtime of generated recursive-descent parsers (sections, token checks, guards).
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.IdentityHashMap;
import java.util.Map;

public class GeneratedParserUtilBase {
  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  private static final int MAX_RECURSION_LEVEL = 1000;
  private static final Key<Map<PsiBuilder.Marker, IElementType>> SECTION_TYPES = Key.create("GeneratedParserUtilBase.SECTION_TYPES");

  /**
   * Returns the builder itself, ignoring the other arguments; the platform returns a stateful
   * wrapper.
   */
  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    builder.putUserData(SECTION_TYPES, new IdentityHashMap<>());
    return builder;
  }

  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level <= MAX_RECURSION_LEVEL) return true;
    builder.mark().error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
    return false;
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
    return builder.getTokenType() == token;
  }

  /**
   * Records nothing on a miss; the platform notes the token for its expected-token errors.
   */
  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    if (builder.getTokenType() != token) return false;
    builder.advanceLexer();
    return true;
  }

  public static int current_position_(PsiBuilder builder) {
    return builder.rawTokenIndex();
  }

  public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int position) {
    if (position != current_position_(builder)) return true;
    builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
    return false;
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder) {
    return builder.mark();
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
    return enter_section_(builder, level, modifiers, null, frameName);
  }

  /**
   * level and modifiers are ignored; the platform uses modifiers for lookahead, left-binding and
   * collapsing sections.
   */
  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
    PsiBuilder.Marker marker = builder.mark();
    Map<PsiBuilder.Marker, IElementType> types = builder.getUserData(SECTION_TYPES);
    if (types != null && elementType != null) types.put(marker, elementType);
    return marker;
  }

  public static void exit_section_(PsiBuilder builder, PsiBuilder.Marker marker, IElementType elementType, boolean result) {
    if (!result) marker.rollbackTo();
    else if (elementType != null) marker.done(elementType);
    else marker.drop();
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, boolean result, boolean pinned, Parser eatMore) {
    Map<PsiBuilder.Marker, IElementType> types = builder.getUserData(SECTION_TYPES);
    exit_section_(builder, level, marker, types == null ? null : types.get(marker), result, pinned, eatMore);
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, IElementType elementType, boolean result,
                                   boolean pinned, Parser eatMore) {
    Map<PsiBuilder.Marker, IElementType> types = builder.getUserData(SECTION_TYPES);
    if (types != null) types.remove(marker);
    // After eatMore accepts, everything to end of file becomes one error; the platform skips only
    // while it holds.
    if ((result || pinned) && eatMore != null && !builder.eof() && eatMore.parse(builder, level + 1)) {
      // what no rule took stays in the section, as one error
      PsiBuilder.Marker rest = builder.mark();
      while (!builder.eof()) builder.advanceLexer();
      rest.error("Unexpected tokens");
    }
    if (result || pinned) {
      if (elementType != null) marker.done(elementType);
      else marker.drop();
    }
    else {
      marker.rollbackTo();
    }
  }
}
