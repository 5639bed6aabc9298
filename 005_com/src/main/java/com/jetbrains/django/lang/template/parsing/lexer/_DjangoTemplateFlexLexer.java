/*
 * Splits Django template text into tokens for the IntelliJ FlexLexer interface. reset sets the
 * text range and the starting lexical state. Each advance call then runs a table-driven automaton
 * from the end of the previous token and keeps the longest prefix that reached an accepting state.
 * It maps that state's action number to a token type, often switching lexical state so plain text,
 * tag names, tag bodies, expressions, comments and the text after identifiers or strings follow
 * different rules. The packed tables are expanded into static arrays once, when the class loads.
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

public class _DjangoTemplateFlexLexer implements FlexLexer, DjangoTemplateTokenTypes {
    private static final int bufferSize = 16384;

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
    /**
     * Maps a lexical state constant to the automaton row where scanning starts; entries come in
     * equal pairs, so the even constants 0 to 22 map to 0 to 11, e.g. IN_DJANGO_TAG_STATE (6) maps
     * to 3.
     */
    private static final int[] stateToLexicalState = {0, 0,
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
    private static final String charMapData = "";
    private static final char[] charMap = createCharMap(charMapData);

    /**
     * Expands (count, value) character pairs into a table indexed by every UTF-16 char, so advance
     * can turn any input char into a column of the transition table with one lookup.
     */
    private static char[] createCharMap(String mapData) {
        char[] charMap = new char[65536];
        int offset = 0;
        int index = 0;
        // the packed map always has a fixed length of 112 chars
        while (index < 112) {
            int count = mapData.charAt(index++);
            char value = mapData.charAt(index++);
            // The do-while writes the value before testing the count, so a run count of 0 still
            // fills one slot.
            do
            {
                charMap[offset++] = value;
            } while (--count > 0);
        }
        return charMap;
    }

    private static final int[] actionTable = createActionTable();
    private static final String actionTableData = "";

    private static int[] createActionTable() {
        int[] actionTable = new int[164];
        unpackActionRuns(actionTableData, 0, actionTable);
        return actionTable;
    }

    /**
     * Uses the same run-length scheme as the char map but stores into an int array; the returned
     * offset is the next unfilled slot, so further packed strings could continue from it.
     */
    private static int unpackActionRuns(String packed, int position, int[] unpacked) {
        int index = 0;
        int offset = position;
        int length = packed.length();
        while (index < length) {
            int count = packed.charAt(index++);
            char value = packed.charAt(index++);
            do
            {
                unpacked[offset++] = value;
            } while (--count > 0);
        }
        return offset;
    }

    private static final int[] rowMap = createRowMap();
    private static final String rowMapData = "";

    private static int[] createRowMap() {
        int[] rowMap = new int[164];
        unpackWideValues(rowMapData, 0, rowMap);
        return rowMap;
    }

    /**
     * Each pair of chars forms one 32-bit value with the first char as the high half, e.g. chars 1
     * and 2 give (1 << 16) | 2 = 65538; there are no repeat counts here.
     */
    private static int unpackWideValues(String packed, int position, int[] unpacked) {
        int index = 0;
        int offset = position;
        int length = packed.length();
        while (index < length) {
            int count = packed.charAt(index++) << 16;
            int value = packed.charAt(index++) | count;
            unpacked[offset++] = value;
        }
        return offset;
    }

    private static final int[] transitionTable = createTransitionTable();
    private static final String transitionTableData = "";

    private static int[] createTransitionTable() {
        int[] transitionTable = new int[4120];
        unpackShiftedRuns(transitionTableData, 0, transitionTable);
        return transitionTable;
    }

    private static int unpackShiftedRuns(String packed, int position, int[] unpacked) {
        int index = 0;
        int offset = position;
        int length = packed.length();
        while (index < length) {
            int count = packed.charAt(index++);
            int value = packed.charAt(index++);
            // Stored values are one higher than their meaning, so a packed 0 becomes -1, the
            // no-transition marker that advance tests for; e.g. the run (3, 0) writes three -1
            // entries.
            value--;
            do
            {
                unpacked[offset++] = value;
            } while (--count > 0);
        }
        return offset;
    }

    private static final int[] stateAttributes = createAttributeTable();
    private static final String stateAttributesData = "";

    private static int[] createAttributeTable() {
        int[] stateAttributes = new int[164];
        unpackAttributeRuns(stateAttributesData, 0, stateAttributes);
        return stateAttributes;
    }

    /**
     * Each entry is a bit set tested in advance: bit 1 marks an accepting state and bit 8 marks a
     * state after which the scan stops without trying a longer match.
     */
    private static int unpackAttributeRuns(String packed, int position, int[] unpacked) {
        int index = 0;
        int offset = position;
        int length = packed.length();
        while (index < length) {
            int count = packed.charAt(index++);
            char value = packed.charAt(index++);
            do
            {
                unpacked[offset++] = value;
            } while (--count > 0);
        }
        return offset;
    }

    private static final char[] emptyChars = new char[0];

    /**
     * Holds one of the even state constants, never the automaton row; advance converts it through
     * stateToLexicalState on every token.
     */
    private int lexicalState = 0;
    private CharSequence buffer = "";
    /**
     * Char array view of buffer used for fast access; when it is null, reads go through
     * buffer.charAt instead.
     */
    private char[] charBuffer;
    /**
     * End (exclusive) of the current token; the next advance starts scanning here, and yypushback
     * moves it backwards.
     */
    private int markedPosition;
    private int currentState;
    private int loadCount;
    /**
     * How far the scan got before the current token was chosen; advance compares it with
     * tokenStart to detect an empty token at end of input.
     */
    private int scanPosition;
    private int tokenStart;
    /**
     * Exclusive upper bound of the range given to reset; scanning never reads at or past it.
     */
    private int bufferEnd;
    private boolean atLineStart = true;
    private boolean atEof;

    private boolean eofDone;

    /**
     * Indexed by the constantZero, constantOne and constantTwo codes passed to reportError.
     */
    private static final String[] errorMessages = {
            "",
            "",
            "",
    };
    private static final int constantZero = 0;
    private static final int constantOne = 1;
    private static final int constantTwo = 2;
    private static final int eofValue = -1;
    private static Reader reader = null;

    /**
     * The stored reader is never read by advance; all scanned text comes from the sequence passed
     * to reset, so reset must be called before scanning.
     */
    public _DjangoTemplateFlexLexer(Reader reader) {
        _DjangoTemplateFlexLexer.reader = reader;
    }

    /**
     * The InputStreamReader decodes with the platform default charset.
     */
    public _DjangoTemplateFlexLexer(InputStream inputStream) {
        this(new InputStreamReader(inputStream));
    }

    public final int getTokenStart() {
        return tokenStart;
    }


    public final int getTokenEnd() {
        // Equals markedPosition, since yylength is markedPosition minus tokenStart.
        return getTokenStart() + yylength();
    }


    /**
     * Token start, mark and scan position all begin at start so the first advance begins there;
     * initialState must be one of the state constants because advance uses it to index
     * stateToLexicalState.
     */
    public void reset(CharSequence sequence, int start, int end, int initialState) {
        buffer = sequence;
        // This may give null when the sequence has no backing array; yycharat and advance then
        // fall back to charAt.
        charBuffer = CharArrayUtil.fromSequenceWithoutCopying(sequence);
        tokenStart = start;
        markedPosition = start;
        scanPosition = start;
        loadCount = 0;
        atEof = false;
        atLineStart = true;
        bufferEnd = end;
        yybegin(initialState);
    }


    /**
     * Always reports end of input, so reaching bufferEnd finishes the current scan instead of
     * loading more text.
     */
    private boolean refillBuffer()
            throws IOException {
        return true;
    }


    public final int yystate() {
        return lexicalState;
    }


    public final void yybegin(int newState) {
        lexicalState = newState;
    }


    public final CharSequence yytext() {
        // Reflects any yypushback, since the end is markedPosition rather than the scan position.
        return buffer.subSequence(tokenStart, markedPosition);
    }


    public final char yycharat(int pos) {
        // pos is relative to the token start and is not checked against yylength.
        return charBuffer != null ? charBuffer[tokenStart + pos] : buffer.charAt(tokenStart + pos);
    }


    public final int yylength() {
        return markedPosition - tokenStart;
    }


    /**
     * Always throws an Error; a code outside errorMessages falls back to the message at index 0.
     */
    private void reportError(int code) {
        String message;
        try {
            message = errorMessages[code];
        } catch (ArrayIndexOutOfBoundsException e) {
            message = errorMessages[constantZero];
        }
        throw new Error(message);
    }


    public void yypushback(int number) {
        // Pushing back more chars than the token holds throws via reportError with code 2; pushing
        // back exactly yylength leaves an empty token.
        if (number > yylength()) {
            reportError(constantTwo);
        }
        // The pushed-back chars are scanned again by the next advance, which starts at
        // markedPosition.
        markedPosition -= number;
    }


    private void setEofDone() {
        if (!eofDone) {
            eofDone = true;
        }
    }


    public IElementType advance()
            throws IOException {
        // Fields and tables are copied into locals for the inner loop; the refill branch reloads
        // them because a refill could change them.
        int bufferEnd = this.bufferEnd;
        CharSequence text = this.buffer;
        char[] charBuffer = this.charBuffer;
        char[] map = _DjangoTemplateFlexLexer.charMap;
        int[] transitions = _DjangoTemplateFlexLexer.transitionTable;
        int[] rowMap = _DjangoTemplateFlexLexer.rowMap;
        int[] attr = _DjangoTemplateFlexLexer.stateAttributes;
        do {
            // Every pass starts a new token at the previous token's end; the continue cases
            // re-enter here after changing state so pushed-back text is rescanned under new rules.
            int markedPos = markedPosition;
            int action = -1;
            tokenStart = markedPos;
            scanPosition = markedPos;
            int curPos = markedPos;
            currentState = stateToLexicalState[lexicalState];
            int input;

            while (true) {
                if (curPos < bufferEnd) {
                    input = charBuffer != null ? charBuffer[curPos++] : text.charAt(curPos++);
                } else {
                    // Once atEof is set, the end of the range yields the end marker at once
                    // instead of calling refillBuffer again.
                    if (atEof) {
                        input = eofValue;
                        break;
                    }

                    // Positions are written to fields before the refill and read back after it, so
                    // a refill that shifts the text keeps them consistent.
                    scanPosition = curPos;
                    markedPosition = markedPos;
                    boolean eof = refillBuffer();
                    curPos = scanPosition;
                    markedPos = markedPosition;
                    text = buffer;
                    bufferEnd = this.bufferEnd;
                    if (eof) {
                        input = eofValue;
                        break;
                    }

                    input = charBuffer != null ? charBuffer[curPos++] : text.charAt(curPos++);
                }

                // Next state is the row start of the current state plus the column of the input
                // char's class; -1 means no transition, so the scan stops and the last accepted
                // prefix wins.
                int next = transitions[rowMap[currentState] + map[input]];
                if (next == -1) {
                    break;
                }

                currentState = next;
                int attributes = attr[currentState];
                // Non-accepting states keep going without moving markedPos, so a failed longer
                // attempt falls back to the last accepting position.
                if ((attributes & 1) != 1) {
                    continue;
                }
                // Records the latest accepting state; e.g. if "ab" is accepted but "abc" has no
                // transition, action stays at the state reached after "b".
                action = currentState;
                markedPos = curPos;
                if ((attributes & 8) == 8) {
                    break;
                }
            }

            // Commits the longest accepted match as the token end; if no state accepted, action is
            // still -1 and the switch goes to default.
            markedPosition = markedPos;
            // Accepting states are translated to case numbers through actionTable; -1 is passed
            // through unchanged so it reaches default.
            switch (action < 0 ? action : _DjangoTemplateFlexLexer.actionTable[action]) {
                case 1:
                    return TEMPLATE_CHARACTERS;
                case 2:
                    return TokenType.BAD_CHARACTER;
                case 3:
                    return WHITESPACE;
                case 4:
                    // The last matched char is pushed back, so the returned token excludes it and
                    // it is rescanned as template text.
                    yybegin(YYINITIAL);
                    yypushback(1);
                    return DJANGO_LINE_END_INSIDE_TAG;
                case 5:
                    yybegin(ID_TAG_STATE);
                    return DJANGO_TAG_NAME;
                case 6:
                    return SYMBOL;
                case 7:
                    yybegin(ID_TAG_STATE);
                    return ID;
                case 8:
                    return INT_LITERAL;
                case 9:
                    return DOT;
                case 10:
                    return COMMA;
                case 11:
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
                    // No token is returned here: all but the last char are consumed silently and
                    // the last char is rescanned in IN_DJANGO_TAG_STATE; with a one-char match the
                    // token is simply empty.
                    yybegin(IN_DJANGO_TAG_STATE);
                    yypushback(1);
                    continue;
                case 23:
                    yybegin(IN_DJANGO_TAG_STATE);
                    return DOT;
                case 24:
                    yybegin(IN_DJANGO_TAG_STATE);
                    yypushback(1);
                    // The error token covers all of the match except its last char, which starts
                    // the next scan in the tag state.
                    return DjangoTemplateTokenTypes.WHITESPACE_ERROR;
                case 25:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    yypushback(1);
                    continue;
                case 26:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    return DOT;
                case 27:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    yypushback(1);
                    return TokenType.BAD_CHARACTER;
                case 28:
                    yypushback(1);
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    continue;
                case 29:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    return DjangoTemplateTokenTypes.WHITESPACE_ERROR;
                case 30:
                    yypushback(1);
                    yybegin(IN_DJANGO_TAG_STATE);
                    continue;
                case 31:
                    yybegin(IN_DJANGO_TAG_STATE);
                    return DjangoTemplateTokenTypes.WHITESPACE_ERROR;
                case 32:
                    // The last two chars are left for DJANGO_START_STATE; the text before them
                    // becomes TEMPLATE_CHARACTERS, or, when nothing precedes them, the scan
                    // restarts without returning a token.
                    yybegin(DJANGO_START_STATE);
                    yypushback(2);
                    if (yytext().length() == 0) {
                        continue;
                    } else {
                        return TEMPLATE_CHARACTERS;
                    }
                case 33:
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    return DJANGO_EXPRESSION_START;
                case 34:
                    yybegin(DJANGO_TAG_NAME_STATE);
                    return DJANGO_TAG_START;
                case 35:
                    yybegin(YYINITIAL);
                    // Keeps only the first two chars as the token and rescans the rest as ordinary
                    // text; e.g. a 10-char match pushes back 8, leaving a 2-char token.
                    yypushback(yylength() - 2);
                    return DJANGO_COMMENT_START_WITHOUT_END;
                case 36:
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT_END_WITHOUT_START;
                case 37:
                    // Like case 32 but never returns text: the two chars are rescanned in
                    // DJANGO_START_STATE and anything before them is dropped.
                    yybegin(DJANGO_START_STATE);
                    yypushback(2);
                    continue;
                case 38:
                    yybegin(YYINITIAL);
                    return DJANGO_TAG_END;
                case 39:
                    // Word and comparison operators keep the current lexical state, so the
                    // expression or tag continues.
                    return OR;
                case 40:
                    return AS;
                case 41:
                    return IN;
                case 42:
                    return BY;
                case 43:
                    return EQUAL;
                case 44:
                    return NOT_EQUAL;
                case 45:
                    return GREATER_OR_EQUAL;
                case 46:
                    return LESS_OR_EQUAL;
                case 47:
                    yybegin(YYINITIAL);
                    return DJANGO_EXPRESSION_END;
                case 48:
                    // Returns the comment body without its last two chars, which are rescanned in
                    // DJANGO_COMMENT_END_STATE.
                    yybegin(DJANGO_COMMENT_END_STATE);
                    yypushback(2);
                    return DJANGO_COMMENT;
                case 49:
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT_END;
                case 50:
                    return NOT;
                case 51:
                    return AND;
                case 52:
                    yybegin(IN_DJANGO_COMMENT_STATE);
                    // Same trimming as case 35, but the remainder is scanned as comment text in
                    // IN_DJANGO_COMMENT_STATE.
                    yypushback(yylength() - 2);
                    return DJANGO_COMMENT_START;
                case 53:
                    yybegin(AFTER_STRING_IN_TAG);
                    return I18N_STRING_LITERAL;
                case 54:
                    yybegin(AFTER_STRING_IN_EXPRESSION);
                    return I18N_STRING_LITERAL;
                case 55:
                    yybegin(YYINITIAL);
                    return DJANGO_UNCLOSED_BLOCK_COMMENT;
                case 56:
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT;
                // These actions consume the match without returning a token; scanning restarts at
                // its end in the same lexical state.
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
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
                    continue;
                default:
                    // An empty token at end of input returns null, which ends tokenizing; atEof
                    // makes later calls return null straight away. Any other failure to match
                    // throws through reportError with code 1.
                    if (input == eofValue && tokenStart == scanPosition) {
                        atEof = true;
                        setEofDone();
                        return null;
                    }
                    reportError(constantOne);
            }
        } while (true);
    }
}
