/*
 * Splits a Django template held in a CharSequence into IntelliJ token types using a table-driven
 * finite automaton. At class load, packed static strings are expanded into a character-class map,
 * a row-offset table, a transition table, a state-attribute table and an action table. advance()
 * walks these tables from the start row chosen by the current lexical state and keeps the longest
 * accepting match. It then runs the action bound to that match, which returns a token, switches
 * lexical state, or pushes characters back to be scanned again. reset() must run before the first
 * advance(); each advance() returns one token, or null once the range is used up.
 */
package com.jetbrains.django.lang.template.parsing.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

@SuppressWarnings({"ALL"})
public class _DjangoTemplateFlexLexer implements FlexLexer, DjangoTemplateTokenTypes {
    private static final int BUFFER_SIZE = 16384;
    // Every lexical state value is even; yybegin stores the value as given and advance() uses it
    // directly as an index into LEXICAL_STATE_MAP, so only these constants are valid states.
    public static final int DJANGO_START_STATE = 2;
    public static final int DJANGO_COMMENT_END_STATE = 12;
    public static final int DJANGO_TAG_NAME_STATE = 4;
    public static final int IN_DJANGO_TAG_STATE = 6;
    public static final int IN_DJANGO_EXPRESSION_STATE = 8;
    public static final int ID_EXPRESSION_STATE = 18;
    public static final int YYINITIAL = 0;
    public static final int AFTER_STRING_IN_TAG = 22;
    public static final int AFTER_STRING_IN_EXPRESSION = 20;
    public static final int IN_DJANGO_COMMENT_STATE = 10;
    public static final int ID_TAG_STATE = 16;
    public static final int DJANGO_BLOCK_COMMENT_END_STATE = 14;
    // Maps a lexical state value to its DFA start state; entries come in equal pairs, so values 2k
    // and 2k+1 both give k. For example, IN_DJANGO_TAG_STATE 6 starts at DFA state 3 and
    // AFTER_STRING_IN_TAG 22 starts at state 11.
    private static final int[] LEXICAL_STATE_MAP = {
            0, 0,
            1, 1,
            2, 2,
            3, 3,
            4, 4,
            5, 5,
            6, 6,
            7, 7,
            8, 8,
            9, 9,
            10, 10,
            11, 11
    };
    // Run-length encoded as pairs of chars: a repeat count, then the character class to repeat;
    // unpackCharMap expands it.
    private static final String CHAR_MAP_PACKED = "\11\3\1\1\1\6\1\0\1\1\1\6\16\3\4\0\1\1\1\41\1\10\1\14\1\2\1\16\1\0\1\5"
            + "\1\12\1\13\2\0\1\37\1\0\1\34\1\46\12\4\1\45\1\0\1\43\1\40\1\42\2\0\32\2\1\0"
            + "\1\7\2\0\1\11\1\0\1\32\1\31\1\20\1\26\1\23\3\2\1\33\3\2\1\22\1\24\1\21\2\2"
            + "\1\30\1\36\1\25\1\2\1\27\2\2\1\35\1\2\1\15\1\44\1\17\1\0\41\3\2\0\4\2\4\0"
            + "\1\2\2\0\1\3\7\0\1\2\4\0\1\2\5\0\27\2\1\0\37\2\1\0\u01ca\2\4\0\14\2\16\0"
            + "\5\2\7\0\1\2\1\0\1\2\21\0\160\3\5\2\1\0\2\2\2\0\4\2\1\0\1\2\6\0\1\2"
            + "\1\0\3\2\1\0\1\2\1\0\24\2\1\0\123\2\1\0\213\2\1\0\5\3\2\0\246\2\1\0\46\2"
            + "\2\0\1\2\6\0\51\2\6\0\1\2\1\0\55\3\1\0\1\3\1\0\2\3\1\0\2\3\1\0\1\3"
            + "\10\0\33\2\4\0\4\2\15\0\6\3\5\0\1\2\4\0\13\3\1\0\1\3\3\0\53\2\37\3\4\0"
            + "\2\2\1\3\143\2\1\0\1\2\10\3\1\0\6\3\2\2\2\3\1\0\4\3\2\2\12\3\3\2\2\0"
            + "\1\2\17\0\1\3\1\2\1\3\36\2\33\3\2\0\131\2\13\3\1\2\16\0\12\3\41\2\11\3\2\2"
            + "\4\0\1\2\2\0\1\3\30\2\4\3\1\2\11\3\1\2\3\3\1\2\5\3\22\0\31\2\3\3\4\0"
            + "\13\2\65\0\25\2\1\0\22\2\13\0\61\3\66\2\3\3\1\2\22\3\1\2\7\3\12\2\2\3\2\0"
            + "\12\3\1\0\20\2\3\3\1\0\10\2\2\0\2\2\2\0\26\2\1\0\7\2\1\0\1\2\3\0\4\2"
            + "\2\0\1\3\1\2\7\3\2\0\2\3\2\0\3\3\1\2\10\0\1\3\4\0\2\2\1\0\3\2\2\3"
            + "\2\0\12\3\4\2\7\0\2\2\1\0\1\3\2\0\3\3\1\0\6\2\4\0\2\2\2\0\26\2\1\0"
            + "\7\2\1\0\2\2\1\0\2\2\1\0\2\2\2\0\1\3\1\0\5\3\4\0\2\3\2\0\3\3\3\0"
            + "\1\3\7\0\4\2\1\0\1\2\7\0\14\3\3\2\1\3\13\0\3\3\1\0\11\2\1\0\3\2\1\0"
            + "\26\2\1\0\7\2\1\0\2\2\1\0\5\2\2\0\1\3\1\2\10\3\1\0\3\3\1\0\3\3\2\0"
            + "\1\2\17\0\2\2\2\3\2\0\12\3\1\0\1\2\7\0\1\2\6\3\1\0\3\3\1\0\10\2\2\0"
            + "\2\2\2\0\26\2\1\0\7\2\1\0\2\2\1\0\5\2\2\0\1\3\1\2\7\3\2\0\2\3\2\0"
            + "\3\3\7\0\3\3\4\0\2\2\1\0\3\2\2\3\2\0\12\3\1\0\1\2\20\0\1\3\1\2\1\0"
            + "\6\2\3\0\3\2\1\0\4\2\3\0\2\2\1\0\1\2\1\0\2\2\3\0\2\2\3\0\3\2\3\0"
            + "\14\2\4\0\5\3\3\0\3\3\1\0\4\3\2\0\1\2\6\0\1\3\16\0\12\3\11\0\1\2\6\0"
            + "\5\3\10\2\1\0\3\2\1\0\27\2\1\0\20\2\3\0\1\2\7\3\1\0\3\3\1\0\4\3\7\0"
            + "\2\3\1\0\3\2\5\0\2\2\2\3\2\0\12\3\20\0\1\2\3\3\1\0\10\2\1\0\3\2\1\0"
            + "\27\2\1\0\12\2\1\0\5\2\2\0\1\3\1\2\7\3\1\0\3\3\1\0\4\3\7\0\2\3\7\0"
            + "\1\2\1\0\2\2\2\3\2\0\12\3\1\0\2\2\15\0\4\3\11\2\1\0\3\2\1\0\51\2\2\3"
            + "\1\2\7\3\1\0\3\3\1\0\4\3\1\2\5\0\3\2\1\3\7\0\3\2\2\3\2\0\12\3\12\0"
            + "\6\2\1\0\3\3\1\0\22\2\3\0\30\2\1\0\11\2\1\0\1\2\2\0\7\2\3\0\1\3\4\0"
            + "\6\3\1\0\1\3\1\0\10\3\6\0\12\3\2\0\2\3\15\0\60\2\1\3\2\2\7\3\4\0\10\2"
            + "\10\3\1\0\12\3\47\0\2\2\1\0\1\2\1\0\5\2\1\0\30\2\1\0\1\2\1\0\12\2\1\3"
            + "\2\2\11\3\1\2\2\0\5\2\1\0\1\2\1\0\6\3\2\0\12\3\2\0\4\2\40\0\1\2\27\0"
            + "\2\3\6\0\12\3\13\0\1\3\1\0\1\3\1\0\1\3\4\0\2\3\10\2\1\0\44\2\4\0\24\3"
            + "\1\0\2\3\5\2\13\3\1\0\44\3\11\0\1\3\71\0\53\2\24\3\1\2\12\3\6\0\6\2\4\3"
            + "\4\2\3\3\1\2\3\3\2\2\7\3\3\2\4\3\15\2\14\3\1\2\17\3\2\0\46\2\1\0\1\2"
            + "\5\0\1\2\2\0\53\2\1\0\u014d\2\1\0\4\2\2\0\7\2\1\0\1\2\1\0\4\2\2\0\51\2"
            + "\1\0\4\2\2\0\41\2\1\0\4\2\2\0\7\2\1\0\1\2\1\0\4\2\2\0\17\2\1\0\71\2"
            + "\1\0\4\2\2\0\103\2\2\0\3\3\40\0\20\2\20\0\126\2\2\0\6\2\3\0\u026c\2\2\0\21\2"
            + "\1\0\32\2\5\0\113\2\3\0\13\2\7\0\15\2\1\0\4\2\3\3\13\0\22\2\3\3\13\0\22\2"
            + "\2\3\14\0\15\2\1\0\3\2\1\0\2\3\14\0\64\2\40\3\3\0\1\2\3\0\2\2\1\3\2\0"
            + "\12\3\41\0\4\3\1\0\12\3\6\0\131\2\7\0\5\2\2\3\42\2\1\3\1\2\5\0\106\2\12\0"
            + "\37\2\1\0\14\3\4\0\14\3\12\0\12\3\36\2\2\0\5\2\13\0\54\2\4\0\32\2\6\0\12\3"
            + "\46\0\27\2\5\3\4\0\65\2\12\3\1\0\35\3\2\0\13\3\6\0\12\3\15\0\1\2\10\0\16\3"
            + "\1\0\2\3\77\0\5\3\57\2\21\3\7\2\4\0\12\3\21\0\11\3\14\0\3\3\36\2\15\3\2\2"
            + "\12\3\54\2\16\3\14\0\44\2\24\3\10\0\12\3\3\0\3\2\12\3\44\2\2\0\11\2\7\0\53\2"
            + "\2\0\3\2\20\0\3\3\1\0\25\3\4\2\1\3\6\2\1\3\2\2\3\3\1\2\5\0\300\2\72\3"
            + "\1\0\5\3\u0116\2\2\0\6\2\2\0\46\2\2\0\6\2\2\0\10\2\1\0\1\2\1\0\1\2\1\0"
            + "\1\2\1\0\37\2\2\0\65\2\1\0\7\2\1\0\1\2\3\0\3\2\1\0\7\2\3\0\4\2\2\0"
            + "\6\2\4\0\15\2\5\0\3\2\1\0\7\2\16\0\5\3\32\0\5\3\20\0\2\2\23\0\1\2\13\0"
            + "\5\3\1\0\12\3\1\0\1\2\15\0\1\2\20\0\15\2\3\0\40\2\20\0\15\3\4\0\1\3\3\0"
            + "\14\3\21\0\1\2\4\0\1\2\2\0\12\2\1\0\1\2\3\0\5\2\6\0\1\2\1\0\1\2\1\0"
            + "\1\2\1\0\4\2\1\0\13\2\2\0\4\2\5\0\5\2\4\0\1\2\21\0\51\2\u0a77\0\57\2\1\0"
            + "\57\2\1\0\205\2\6\0\4\2\3\3\2\2\14\0\46\2\1\0\1\2\5\0\1\2\2\0\70\2\7\0"
            + "\1\2\17\0\1\3\27\2\11\0\7\2\1\0\7\2\1\0\7\2\1\0\7\2\1\0\7\2\1\0\7\2"
            + "\1\0\7\2\1\0\7\2\1\0\40\3\57\0\1\2\u01d5\0\3\2\31\0\11\2\6\3\1\0\5\2\2\0"
            + "\5\2\4\0\126\2\2\0\2\3\2\0\3\2\1\0\132\2\1\0\4\2\5\0\53\2\1\0\136\2\21\0"
            + "\40\2\60\0\20\2\u0200\0\u19c0\2\100\0\u51fd\2\3\0\u048d\2\103\0\56\2\2\0\u010d\2\3\0\20\2\12\3"
            + "\2\2\24\0\57\2\1\3\4\0\12\3\1\0\37\2\2\3\120\2\2\3\45\0\11\2\2\0\147\2\2\0"
            + "\65\2\2\0\11\2\52\0\15\2\1\3\3\2\1\3\4\2\1\3\27\2\5\3\4\0\1\3\13\0\1\2"
            + "\7\0\64\2\14\0\2\3\62\2\22\3\12\0\12\3\6\0\22\3\6\2\3\0\1\2\1\0\2\2\13\3"
            + "\34\2\10\3\2\0\27\2\15\3\14\0\35\2\3\0\4\3\57\2\16\3\16\0\1\2\12\3\6\0\5\2"
            + "\1\3\12\2\12\3\5\2\1\0\51\2\16\3\11\0\3\2\1\3\10\2\2\3\2\0\12\3\6\0\27\2"
            + "\3\0\1\2\3\3\62\2\1\3\1\2\3\3\2\2\2\3\5\2\2\3\1\2\1\3\1\2\30\0\3\2"
            + "\2\0\13\2\5\3\2\0\3\2\2\3\12\0\6\2\2\0\6\2\2\0\6\2\11\0\7\2\1\0\7\2"
            + "\1\0\53\2\1\0\16\2\6\0\163\2\10\3\1\0\2\3\2\0\12\3\6\0\u2ba4\2\14\0\27\2\4\0"
            + "\61\2\u2104\0\u016e\2\2\0\152\2\46\0\7\2\14\0\5\2\5\0\1\2\1\3\12\2\1\0\15\2\1\0"
            + "\5\2\1\0\1\2\1\0\2\2\1\0\2\2\1\0\154\2\41\0\u016b\2\22\0\100\2\2\0\66\2\50\0"
            + "\15\2\3\0\20\3\20\0\20\3\3\0\2\2\30\0\3\2\31\0\1\2\6\0\5\2\1\0\207\2\2\0"
            + "\1\3\4\0\1\2\13\0\12\3\7\0\32\2\4\0\1\2\1\0\32\2\13\0\131\2\3\0\6\2\2\0"
            + "\6\2\2\0\6\2\2\0\3\2\3\0\2\2\3\0\2\2\22\0\3\3\4\0";
    // Indexed directly by a char value, so it holds one class per UTF-16 code unit; the class is
    // the column added to a ROW_MAP offset.
    private static final char[] CHAR_MAP = unpackCharMap(CHAR_MAP_PACKED);
    // Each table here is built from a packed string declared below it. This works because those
    // strings are compile-time constants, set before any other static field runs its initializer;
    // a packed string computed at runtime would still be null when its table is built.
    private static final int[] ACTIONS = unpackActionTable();
    // Same count/value pairs as the char map; the expanded value for a DFA state is the case
    // number that advance() switches on when that state ends a match.
    private static final String ACTIONS_PACKED = "\14\0\3\1\2\2\1\3\1\5\1\4\2\2\1\6\1\7\1\12\1\13\1\14\1\7\2\6\5\7\1\10"
            + "\1\11\1\15\1\6\1\16\1\17\1\20\1\21\1\22\1\23\1\24\1\25\1\23\1\6\3\2\1\26\1\27"
            + "\1\30\1\32\1\33\1\34\1\36\1\37\1\40\1\41\1\42\1\43\2\0\1\50\1\44\1\47\1\45\1\46"
            + "\1\51\1\53\1\13\2\0\1\14\1\0\1\52\1\54\1\7\1\55\1\7\1\56\1\57\1\60\1\61\1\62"
            + "\1\63\1\24\2\0\1\25\1\0\1\64\2\0\1\65\1\66\1\31\1\35\1\47\5\0\1\67\1\70\2\0"
            + "\1\71\4\0\1\72\1\0\1\72\2\0\1\73\1\0\1\73\2\0\1\72\1\73\13\0\1\74\2\0\1\74"
            + "\1\75\1\74\1\75\1\74\1\75\1\74\1\75\1\74\1\75\1\74\1\75\1\74\1\75\1\74\1\75\1\74"
            + "\1\75\1\74\1\75\1\74\1\75\1\74\1\75\1\74\1\75\1\76\4\75\1\77\1\75";

    // One slot per DFA state, the same length as ROW_MAP and STATE_ATTRIBUTES, since advance()
    // indexes all three with the same state number.
    private static int[] unpackActionTable() {
    final int[] result = new int[175];
    unpackActionRuns(ACTIONS_PACKED, 0, result);
    return result;
}

    // Expands (count, value) pairs into the array from index p and returns the index after the
    // last slot written; for example, the pair (3, 7) writes 7 three times. Data that expands past
    // the array's end throws ArrayIndexOutOfBoundsException.
    private static int unpackActionRuns(final String packed, int p, final int[] into) {
        int i = 0;
        int j = p;
        final int N = packed.length();
        while (i < N) {
            int count = packed.charAt(i++);
            final char value = packed.charAt(i++);
            // The do/while writes before testing, so a count of 0 still writes one copy, the same
            // as a count of 1.
            do
                into[j++] = value; while (--count > 0);
        }
        return j;
    }
    // One entry per DFA state, giving where that state's row starts in TRANSITIONS.
    private static final int[] ROW_MAP = unpackRowMapTable();
    // Unlike the run-length tables, each entry here is a plain int spread over two chars: high
    // half first, then low half.
    private static final String ROW_MAP_PACKED = "\0\0\0\47\0\116\0\165\0\234\0\303\0\352\0\u0111\0\u0138\0\u015f\0\u0186\0\u01ad\0\u01d4\0\u01fb\0\u0222\0\u0249"
            + "\0\u0270\0\u0297\0\u02be\0\u0249\0\u02e5\0\u030c\0\u0249\0\u0333\0\u035a\0\u0381\0\u03a8\0\u03cf\0\u02e5\0\u03f6\0\u041d\0\u0444"
            + "\0\u046b\0\u0492\0\u04b9\0\u0249\0\u0249\0\u04e0\0\u0507\0\u052e\0\u0555\0\u0249\0\u0249\0\u0249\0\u057c\0\u05a3\0\u05ca\0\u05f1"
            + "\0\u0618\0\u063f\0\u0666\0\u068d\0\u0249\0\u06b4\0\u0249\0\u0249\0\u06db\0\u0249\0\u0249\0\u0702\0\u0249\0\u0249\0\u0729\0\u0249"
            + "\0\u0750\0\u0222\0\u0249\0\u0249\0\u0777\0\u0249\0\u079e\0\u0249\0\u0249\0\u0249\0\u07c5\0\u07ec\0\u0249\0\u0813\0\u0249\0\u0333"
            + "\0\u083a\0\u0333\0\u0861\0\u0333\0\u0333\0\u0249\0\u0249\0\u0249\0\u0249\0\u0249\0\u0888\0\u08af\0\u0249\0\u08d6\0\u0249\0\u063f"
            + "\0\u0666\0\u0249\0\u0249\0\u0249\0\u0249\0\u08fd\0\u079e\0\u0924\0\u094b\0\u0972\0\u0999\0\u0333\0\u0333\0\u09c0\0\u09e7\0\u0249"
            + "\0\u0a0e\0\u0a35\0\u0a5c\0\u0a83\0\u0972\0\u0aaa\0\u0999\0\u0ad1\0\u0af8\0\u09c0\0\u0b1f\0\u09e7\0\u0b46\0\u0b6d\0\u0249\0\u0249"
            + "\0\u0b94\0\u0bbb\0\u0be2\0\u0c09\0\u0c30\0\u0c57\0\u0c7e\0\u0ca5\0\u0ccc\0\u0cf3\0\u0d1a\0\u0d41\0\u0d68\0\u0d8f\0\u0db6\0\u0ddd"
            + "\0\u0e04\0\u0e2b\0\u0e52\0\u0e79\0\u0ea0\0\u0ec7\0\u0eee\0\u0f15\0\u0f3c\0\u0f63\0\u0f8a\0\u0fb1\0\u0fd8\0\u0fff\0\u1026\0\u104d"
            + "\0\u1074\0\u109b\0\u10c2\0\u10e9\0\u1110\0\u1137\0\u115e\0\u1185\0\u0249\0\u11ac\0\u11d3\0\u11fa\0\u1221\0\u0249\0\u1248";

    private static int[] unpackRowMapTable() {
        final int[] result = new int[175];
        unpackRowMapPairs(ROW_MAP_PACKED, 0, result);
        return result;
    }

    // Rebuilds each int as (first char << 16) | second char; for example, chars 0x0001 and 0x0002
    // give 65538.
    private static int unpackRowMapPairs(final String packed, int p, final int[] into) {
        int i = 0;
        int j = p;
        final int N = packed.length();
        while (i < N) {
            int value = packed.charAt(i++) << 16;
            into[j++] = value | packed.charAt(i++);
        }
        return j;
    }

    // The transition table of the DFA
    private static final int[] TRANSITIONS = unpackTransitionTable();

    // Run-length pairs that expand into the flattened transition rows, read at ROW_MAP[state] +
    // class. Each stored value is one higher than the real target, so that -1 (no transition) can
    // be encoded as 0.
    private static final String TRANSITIONS_PACKED = "\14\15\1\16\1\17\31\15\15\20\1\21\32\20\1\22\1\23\3\20\1\24\2\20\1\23\3\20\1\25\1\26"
            + "\1\20\14\23\1\20\2\23\10\20\1\27\1\22\1\30\1\27\1\31\1\32\1\24\1\27\1\33\1\34\3\27"
            + "\1\35\1\36\1\27\1\30\1\37\2\30\1\40\4\30\1\41\1\42\1\43\1\44\2\30\1\45\1\46\1\47"
            + "\1\50\1\51\1\52\1\53\1\54\1\27\1\22\1\55\1\27\1\31\1\56\1\24\1\27\1\57\1\60\3\27"
            + "\1\35\1\27\1\61\14\55\1\44\2\55\1\45\1\46\1\47\1\50\1\51\1\52\1\53\1\54\6\62\1\20"
            + "\5\62\1\63\32\62\14\20\1\64\101\20\1\65\1\66\32\65\1\67\12\65\1\70\1\71\32\70\1\72\12\70"
            + "\1\73\1\74\4\75\2\73\2\75\6\73\14\75\1\73\2\75\10\73\1\76\1\77\4\100\2\76\2\100\6\76"
            + "\14\100\1\76\2\100\10\76\14\15\1\101\1\102\45\15\1\101\2\15\1\103\43\15\3\104\30\15\63\0\1\105"
            + "\1\106\1\107\31\0\1\22\4\0\1\24\42\0\3\23\4\0\1\23\6\0\14\23\1\0\2\23\24\0\3\110"
            + "\47\0\1\111\31\0\3\30\4\0\1\30\6\0\14\30\1\0\2\30\14\0\1\31\42\0\5\32\1\112\1\0"
            + "\1\113\37\32\6\33\1\0\1\114\1\115\36\33\2\0\3\30\4\0\1\30\1\116\5\0\14\30\1\0\2\30"
            + "\27\0\1\117\31\0\3\30\4\0\1\30\6\0\10\30\1\120\3\30\1\0\2\30\12\0\3\30\4\0\1\30"
            + "\6\0\1\30\1\121\12\30\1\0\2\30\12\0\3\30\4\0\1\30\6\0\14\30\1\0\1\122\1\30\12\0"
            + "\3\30\4\0\1\30\6\0\4\30\1\123\7\30\1\0\1\30\1\124\12\0\3\30\4\0\1\30\6\0\4\30"
            + "\1\125\7\30\1\0\2\30\50\0\1\126\46\0\1\127\46\0\1\130\46\0\1\131\10\0\3\55\4\0\1\55"
            + "\6\0\14\55\1\0\2\55\10\0\5\56\1\132\1\0\1\133\37\56\6\57\1\0\1\134\1\135\36\57\2\0"
            + "\3\55\4\0\1\55\1\136\5\0\14\55\1\0\2\55\27\0\1\137\27\0\6\140\1\0\5\140\1\141\40\140"
            + "\1\0\5\140\1\141\2\140\1\142\27\140\17\0\1\143\30\0\1\66\32\0\1\144\13\0\1\71\32\0\1\145"
            + "\13\0\1\74\46\0\1\77\45\0\14\15\1\101\2\15\1\0\27\15\6\105\1\0\5\105\1\146\32\105\1\0"
            + "\1\147\16\0\1\150\6\0\1\151\17\0\6\32\1\0\40\32\6\33\1\0\40\33\1\0\1\116\3\0\1\152"
            + "\2\0\1\153\40\0\3\30\4\0\1\30\6\0\5\30\1\154\6\30\1\0\2\30\12\0\3\30\4\0\1\30"
            + "\6\0\6\30\1\155\5\30\1\0\2\30\10\0\6\56\1\0\40\56\6\57\1\0\40\57\1\0\1\136\3\0"
            + "\1\156\2\0\1\157\36\0\6\105\1\0\5\105\1\146\2\105\1\160\27\105\21\0\1\161\50\0\1\162\23\0"
            + "\5\152\1\163\1\0\1\164\3\152\1\165\33\152\6\153\1\0\1\166\1\163\2\153\1\167\33\153\5\156\1\170"
            + "\1\0\1\171\3\156\1\172\33\156\6\157\1\0\1\173\1\170\2\157\1\174\33\157\22\0\1\175\54\0\1\176"
            + "\17\0\1\163\11\0\1\177\33\0\6\152\1\0\40\152\6\153\1\0\40\153\1\0\1\170\11\0\1\200\33\0"
            + "\6\156\1\0\40\156\6\157\1\0\40\157\22\0\1\201\55\0\1\202\40\0\1\203\55\0\1\204\40\0\1\205"
            + "\47\0\1\206\46\0\1\207\54\0\1\210\14\0\1\211\14\0\1\212\52\0\1\213\24\0\6\211\1\0\7\211"
            + "\1\212\30\211\17\0\1\214\30\0\1\215\14\0\1\216\30\0\15\214\1\217\31\214\6\215\1\0\7\215\1\216"
            + "\30\215\17\0\1\220\27\0\15\214\1\217\1\221\30\214\15\220\1\222\31\220\1\214\1\221\13\214\1\217\5\214"
            + "\1\223\23\214\15\220\1\222\1\224\30\220\15\214\1\217\6\214\1\225\22\214\1\220\1\224\13\220\1\222\5\220"
            + "\1\226\23\220\15\214\1\217\10\214\1\227\20\214\15\220\1\222\6\220\1\230\22\220\15\214\1\217\2\214\1\231"
            + "\26\214\15\220\1\222\10\220\1\232\20\220\15\214\1\217\3\214\1\233\25\214\15\220\1\222\11\220\1\234\17\220"
            + "\15\214\1\217\4\214\1\235\24\214\15\220\1\222\5\220\1\236\23\220\15\214\1\217\4\214\1\237\24\214\15\220"
            + "\1\222\12\220\1\240\16\220\15\214\1\217\5\214\1\241\23\214\15\220\1\222\13\220\1\242\15\220\15\214\1\217"
            + "\6\214\1\243\22\214\15\220\1\222\14\220\1\244\14\220\15\214\1\217\7\214\1\245\21\214\15\220\1\222\7\220"
            + "\1\246\21\220\1\214\1\245\13\214\1\217\1\247\30\214\15\220\1\222\15\220\1\250\13\220\15\214\1\217\1\214"
            + "\1\251\27\214\15\220\1\222\4\220\1\252\25\220\1\253\13\220\1\222\1\254\30\220\6\253\1\220\6\253\1\255"
            + "\1\254\30\253\15\220\1\222\1\220\1\256\27\220\6\253\1\220\6\253\1\255\1\257\30\253\1\220\1\224\13\220"
            + "\1\222\1\220\1\256\3\220\1\226\23\220";

    private static int[] unpackTransitionTable() {
        // The size must equal the sum of all counts in TRANSITIONS_PACKED; if it is smaller, class
        // initialization throws, and if it is larger, trailing zeros act as transitions to state
        // 0.
        final int[] result = new int[4719];
        unpackTransitionRuns(TRANSITIONS_PACKED, 0, result);
        return result;
    }

    private static int unpackTransitionRuns(final String packed, int p, final int[] into) {
        int i = 0;
        int j = p;
        final int N = packed.length();
        while (i < N) {
            int count = packed.charAt(i++);
            int value = packed.charAt(i++);
            // Undoes the +1 offset: the pair (2, 1) writes two 0s, meaning state 0, and the pair
            // (1, 0) writes a single -1.
            value--;
            do
                into[j++] = value; while (--count > 0);
        }
        return j;
    }

    private static final char[] EMPTY_CHARS = new char[0];

    // Lies outside the char range, so it can't clash with real input; advance() breaks out before
    // it could index CHAR_MAP.
    private static final int EOF = -1;

    private static Reader inputReader = null;



    // N bounds how many packed chars are read as pairs and has to match CHAR_MAP_PACKED, since
    // reading past its end throws StringIndexOutOfBoundsException. Slots after the last run stay
    // 0, which is class 0.
    private static char[] unpackCharMap(final String packed) {
        final int N = 2264;
        final char[] result = new char[65536];
        int i = 0;
        int j = 0;
        while (i < N) {
            int count = packed.charAt(i++);
            final char value = packed.charAt(i++);
            do
                result[j++] = value; while (--count > 0);
        }

        return result;
    }
    // Set at the start of each pass in advance(), so after a return it is the absolute offset of
    // the token just returned.
    public final int getTokenStart() {
        return tokenStart;
    }

    // Equals markedPos; for example, a token at offset 10 with length 3 ends at 13, exclusive.
    public final int getTokenEnd() {
        return getTokenStart() + yylength();
    }

    // Offsets start and end are absolute positions in buffer, with end exclusive; every token
    // position reported later is in that same coordinate space. initialState must be one of the
    // state constants, because it indexes LEXICAL_STATE_MAP.
    public void reset(CharSequence buffer, int start, int end, int initialState) {
        this.buffer = buffer;
        // When this is non-null, reads index the array directly; otherwise every read goes through
        // buffer.charAt, as the null checks in advance() and yycharat show.
        this.charBuffer = CharArrayUtil.fromSequenceWithoutCopying(buffer);
        this.tokenStart = start;
        this.markedPos = start;
        this.currentPos = start;
        this.offset = 0;
        this.atEof = false;
        this.atLineStart = true;
        this.endPos = end;

        yybegin(initialState);
    }

    // Holds the last DFA state the scan entered; advance() reads STATE_ATTRIBUTES with it and, for
    // accepting states, records it as the action state.
    private int dfaStart;

    // Code 1 is raised when no rule matches away from end of input; code 2 is raised when
    // yypushback asks for more characters than the token has.
    private static final String ERROR_MESSAGES[] = {
            "",
            "",
            ""
    };

    private static final int[] STATE_ATTRIBUTES = unpackAttributeTable();

    /**
     * The attributes of the DFA states
     */

    private static final String STATE_ATTRIBUTES_PACKED = "\14\0\3\1\1\11\3\1\1\11\2\1\1\11\14\1\2\11\4\1\3\11\10\1\1\11\1\1\2\11\1\1"
            + "\2\11\1\1\2\11\1\1\1\11\2\0\2\11\1\1\1\11\1\1\3\11\2\0\1\11\1\0\1\11\6\1"
            + "\5\11\2\0\1\11\1\0\1\11\2\0\4\11\1\1\5\0\2\1\2\0\1\11\4\0\1\1\1\0\1\1"
            + "\2\0\1\1\1\0\1\1\2\0\2\11\13\0\1\1\2\0\32\1\1\11\4\1\1\11\1\1";
    // Bit flags per DFA state: advance() treats bit 1 as accepting and bit 8 as an instruction to
    // stop at once, without trying a longer match.
    private static int[] unpackAttributeTable() {
        final int[] result = new int[175];
        unpackAttributeRuns(STATE_ATTRIBUTES_PACKED, 0, result);
        return result;
    }

    private static int unpackAttributeRuns(final String packed, int p, final int[] into) {
        int i = 0;
        int j = p;
        final int N = packed.length();
        while (i < N) {
            int count = packed.charAt(i++);
            final char value = packed.charAt(i++);
            do
                into[j++] = value; while (--count > 0);
        }
        return j;
    }
    
    private static final int FLAG_NONE = 0;
    private static final int FLAG_FIRST = 1;
    private static final int FLAG_SECOND = 2;

    // Holds the raw state constant, not the DFA state number; LEXICAL_STATE_MAP turns it into the
    // start row.
    private int lexicalState = YYINITIAL;

    private CharSequence buffer = "";

    private char[] charBuffer;
    // End of the current token and start of the next one; advance() sets it to the end of the
    // longest match, and yypushback moves it back.
    private int markedPos;
    private int offset;
    // Scan position saved around refill(); at end of input, advance() compares it with tokenStart
    // to decide between returning null and throwing.
    private int currentPos;
    private int tokenStart;
    // Exclusive end of the range given to reset; reads stop here.
    private int endPos;
    private boolean atLineStart = true;
    // Set once advance() has returned null, so later calls take the EOF branch at endPos directly.
    private boolean atEof;
    private boolean finished;

    public _DjangoTemplateFlexLexer(Reader in) {
        inputReader = in;
    }

    public _DjangoTemplateFlexLexer(InputStream inputStream) {
        this(new InputStreamReader(inputStream));
    }

    public final int yystate() {
        return lexicalState;
    }

    // Always reports end of input, so reaching endPos always ends the current match; all text has
    // to be in the buffer given to reset.
    private boolean refill() throws IOException {
        return true;
    }

    public final void yybegin(int newLexicalState) {
        lexicalState = newLexicalState;
    }

    // Spans tokenStart to markedPos, so it shrinks after yypushback.
    public final CharSequence yytext() {
        return buffer.subSequence(tokenStart, markedPos);
    }

    // pos is relative to the token start, so yycharat(0) is the token's first character; there is
    // no check against yylength().
    public final char yycharat(int pos) {
        return charBuffer != null ? charBuffer[this.tokenStart + pos] : buffer.charAt(this.tokenStart + pos);
    }

    public final int yylength() {
        return markedPos - tokenStart;
    }

    // Never returns; an out-of-range code falls back to entry 0. It throws Error, which callers
    // catching only IOException from advance() will not intercept.
    private void throwErrorMessage(int errorCode) {
        String message;
        try {
            message = ERROR_MESSAGES[errorCode];
        } catch (ArrayIndexOutOfBoundsException e) {
            message = ERROR_MESSAGES[0];
        }

        throw new Error(message);
    }

    // Returns the last number characters of the token to the input, and the next scan starts
    // there; for example, a 5-character token with yypushback(2) keeps 3 characters and rescans 2.
    public void yypushback(int number) {
        if (number > yylength())
            throwErrorMessage(2);
        markedPos -= number;
    }


    // finished is only set here, once advance() reaches end of input.
    private void markFinished() {
        if (finished) return;
        finished = true;
    }

    // Each outer pass scans one candidate match from markedPos and runs its action; the loop
    // repeats only when the action returns no token.
    @Override
    public IElementType advance() throws IOException {
        int currentAction;
        int currentState;
        int lastPosition;
        int currentChar;

        int endReadAheadPos;
        CharSequence textBuffer;
        char[] charBuffer;

        // The static tables are copied to locals because they are read on every character of the
        // inner loop.
        final char[] CHAR_MAP = _DjangoTemplateFlexLexer.CHAR_MAP;
        final int[] TRANSITIONS = _DjangoTemplateFlexLexer.TRANSITIONS;
        final int[] ROW_MAP = _DjangoTemplateFlexLexer.ROW_MAP;
        final int[] STATE_ATTRIBUTES = _DjangoTemplateFlexLexer.STATE_ATTRIBUTES;

        textBuffer = buffer;
        charBuffer = this.charBuffer;
        endReadAheadPos = endPos;

        while (true) {
            // lastPosition starts at the token start; it moves only when an accepting state is
            // entered, so a pass that never accepts leaves the match empty.
            lastPosition = markedPos;
            currentAction = -1;
            tokenStart = lastPosition;
            currentPos = lastPosition;
            int readPos = lastPosition;
            // The start row depends only on the lexical state, so a yybegin in one pass decides
            // how the next pass begins.
            currentState = dfaStart = LEXICAL_STATE_MAP[lexicalState];
            while (true) {
                if (readPos < endReadAheadPos) {
                    currentChar = charBuffer != null ? charBuffer[readPos++] : textBuffer.charAt(readPos++);
                } else if (atEof) {
                    currentChar = EOF;
                    break;
                } else {
                    // Positions are saved before refill() and reloaded after it, so the scan
                    // resumes from the same spot.
                    currentPos = readPos;
                    markedPos = lastPosition;
                    final boolean eof = refill();

                    readPos = currentPos;
                    lastPosition = markedPos;
                    textBuffer = buffer;
                    endReadAheadPos = endPos;
                    // refill() always returns true here, so running out of buffer always ends the
                    // match with EOF.
                    if (eof) {
                        currentChar = EOF;
                        break;
                    } else {
                        currentChar = charBuffer != null ? charBuffer[readPos++] : textBuffer.charAt(readPos++);
                    }
                }

                // For example, a state whose row starts at 100, reading a character of class 5,
                // looks up TRANSITIONS[105].
                final int transitionIndex = ROW_MAP[currentState] + CHAR_MAP[currentChar];
                final int next = TRANSITIONS[transitionIndex];
                // A -1 means no transition: the match ends at the last accepting position, not at
                // readPos.
                if (next == -1) break;
                currentState = dfaStart = next;
                // Remember the latest position which had attributes
                // suggesting an action; perform it at the end.
                final int attributes = STATE_ATTRIBUTES[dfaStart];
                // Records this state as the action and readPos as the match end, so a later failed
                // transition falls back to this longest accepted prefix.
                if ((attributes & 1) == 1) {
                    currentAction = dfaStart;
                    lastPosition = readPos;
                    // Bit 8 stops here even if more input could extend the match.
                    if ((attributes & 8) == 8) {
                        break;
                    }
                }
            }
            // Characters read past the accepted end are not consumed; the next pass scans them
            // again.
            markedPos = lastPosition;
            // With no accepting state, -1 goes to the default branch.
            switch (currentAction < 0 ? currentAction : ACTIONS[currentAction]) {
                case 1:
                    return TEMPLATE_CHARACTERS;
                case 2:
                    return TokenType.BAD_CHARACTER;
                case 3:
                    return WHITESPACE;
                case 4:
                    yybegin(YYINITIAL);
                    // Keeps all but the last character in the token; that character is scanned
                    // again in YYINITIAL.
                    yypushback(1);
                    return DJANGO_LINE_END_INSIDE_TAG;
                case 5:
                    // After the tag name, lexing moves to ID_TAG_STATE, so what directly follows
                    // the name is handled by that state's rules.
                    yybegin(ID_TAG_STATE);
                    return DJANGO_TAG_NAME;
                case 6:
                    return SYMBOL;
                case 7:
                    yybegin(ID_TAG_STATE);
                    return ID;
                case 8:
                    return DOT;
                case 9:
                    return COMMA;
                case 10:
                    return INT_LITERAL;
                case 11:
                    // The tag-string state decides what may follow the literal before lexing
                    // returns to IN_DJANGO_TAG_STATE.
                    yybegin(AFTER_STRING_IN_TAG);
                    return SINGLE_QUOTED_STRING_LITERAL;
                case 12:
                    yybegin(AFTER_STRING_IN_TAG);
                    return DOUBLE_QUOTED_STRING_LITERAL;
                case 13:
                    return ASSIGN;
                case 14:
                    return GREATER;
                case 15:
                    return LESS;
                case 16:
                    return FILTER;
                case 17:
                    return COLON;
                case 18:
                    return SLASH;
                case 19:
                    yybegin(ID_EXPRESSION_STATE);
                    return ID;
                case 20:
                    yybegin(AFTER_STRING_IN_EXPRESSION);
                    return SINGLE_QUOTED_STRING_LITERAL;
                case 21:
                    yybegin(AFTER_STRING_IN_EXPRESSION);
                    return DOUBLE_QUOTED_STRING_LITERAL;
                case 22:
                    // Pushes the whole match back and loops with no token, so the same text is
                    // scanned again from IN_DJANGO_TAG_STATE; cases 26, 30 and 33 do the same for
                    // their own states.
                    yybegin(IN_DJANGO_TAG_STATE);
                    yypushback(yytext().length());
                    break;
                case 23:
                    yybegin(IN_DJANGO_TAG_STATE);
                    return WHITESPACE;
                case 24:
                    yybegin(IN_DJANGO_TAG_STATE);
                    return DOT;
                case 25:
                    yybegin(IN_DJANGO_TAG_STATE);
                    yypushback(1);
                    return WHITESPACE_ERROR;
                case 26:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    yypushback(yytext().length());
                    break;
                case 27:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    return WHITESPACE;
                case 28:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    return DOT;
                case 29:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    yypushback(1);
                    return TokenType.BAD_CHARACTER;
                case 30:
                    yypushback(yytext().length());
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    break;
                case 31:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    return WHITESPACE;
                case 32:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    yypushback(yytext().length());
                    // Unlike case 26, the whole match is pushed back but still returned, so the
                    // token has length zero and the next pass rescans the same text in
                    // IN_DJANGO_EXPRESSION_STATE.
                    return WHITESPACE_ERROR;
                case 33:
                    yypushback(yytext().length());
                    yybegin(IN_DJANGO_TAG_STATE);
                    break;
                case 34:
                    yybegin(IN_DJANGO_TAG_STATE);
                    return WHITESPACE;
                case 35:
                    yybegin(IN_DJANGO_TAG_STATE);
                    yypushback(yytext().length());
                    return WHITESPACE_ERROR;
                case 36:
                    // Keeps everything before the last two matched characters as template text and
                    // rescans those two in DJANGO_START_STATE; when the match was only those two
                    // characters, no empty token is returned and the loop rescans at once.
                    yybegin(DJANGO_START_STATE);
                    yypushback(2);
                    if (yytext().length() == 0) {
                        break;
                    }
                    return TEMPLATE_CHARACTERS;
                case 37:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    return DJANGO_EXPRESSION_START;
                case 38:
                    yybegin(DJANGO_TAG_NAME_STATE);
                    return DJANGO_TAG_START;
                case 39:
                    yybegin(YYINITIAL);
                    // Only the first two characters form the token; for example, a 6-character
                    // match pushes back 4, and they are rescanned in YYINITIAL.
                    yypushback(yylength() - 2);
                    return DJANGO_COMMENT_START_WITHOUT_END;
                case 40:
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT_END_WITHOUT_START;
                case 41:
                    yybegin(DJANGO_START_STATE);
                    // Nothing is returned; the last two characters are rescanned in
                    // DJANGO_START_STATE on the next pass.
                    yypushback(2);
                    break;
                case 42:
                    yybegin(YYINITIAL);
                    return DJANGO_TAG_END;
                case 43:
                    yybegin(YYINITIAL);
                    return DJANGO_TAG_END;
                case 44:
                    return OR;
                case 45:
                    return BY;
                case 46:
                    return AS;
                case 47:
                    return IN;
                case 48:
                    return EQUAL;
                case 49:
                    return NOT_EQUAL;
                case 50:
                    return GREATER_OR_EQUAL;
                case 51:
                    return LESS_OR_EQUAL;
                case 52:
                    yybegin(YYINITIAL);
                    return DJANGO_EXPRESSION_END;
                case 53:
                    yybegin(DJANGO_COMMENT_END_STATE);
                    // The comment token stops two characters short of the match; those two are
                    // rescanned in DJANGO_COMMENT_END_STATE, which yields the end token of case
                    // 54.
                    yypushback(2);
                    return DJANGO_COMMENT;
                case 54:
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT_END;
                case 55:
                    return NOT;
                case 56:
                    return AND;
                case 57:
                    yybegin(IN_DJANGO_COMMENT_STATE);
                    // Keeps the first two characters as the start token; the rest is rescanned in
                    // IN_DJANGO_COMMENT_STATE.
                    yypushback(yylength() - 2);
                    return DJANGO_COMMENT_START;
                case 58:
                    yybegin(AFTER_STRING_IN_TAG);
                    return I18N_STRING_LITERAL;
                case 59:
                    yybegin(AFTER_STRING_IN_EXPRESSION);
                    return I18N_STRING_LITERAL;
                case 60:
                    yybegin(YYINITIAL);
                    return DJANGO_UNCLOSED_BLOCK_COMMENT;
                case 61:
                    yybegin(YYINITIAL);
                    return DJANGO_UNCLOSED_VERBATIM;
                case 62:
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT;
                case 63:
                    yybegin(YYINITIAL);
                    return TEMPLATE_CHARACTERS;
                // Actions without a token: keep scanning
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                case 88:
                case 89:
                case 90:
                case 91:
                case 92:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                case 99:
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                case 110:
                case 111:
                case 112:
                case 113:
                case 114:
                case 115:
                case 116:
                case 117:
                case 118:
                case 119:
                case 120:
                case 121:
                case 122:
                case 123:
                case 124:
                case 125:
                case 126:
                    // markedPos already stands after the match and the lexical state is unchanged,
                    // so the matched text is consumed without belonging to any token.
                    break;
                default:
                    // Only end of input with nothing scanned in this pass returns null; a failed
                    // match anywhere else throws through code 1.
                    if (currentChar == EOF && tokenStart == currentPos) {
                        // Later calls then take the EOF branch immediately and return null again.
                        atEof = true;
                        markFinished();
                        return null; // End of input
                    } else {
                        throwErrorMessage(1);
                    }
            }
        }
    }
}
