/*
 * Splits Django template text into tokens with a table-driven DFA. Static initializers expand
 * run-length packed strings into a character-class map, a row-offset map, a transition table,
 * per-state attribute flags and a state-to-action table. A caller must call reset with the text
 * and a starting lexical state, then call advance repeatedly. Each advance runs the DFA from
 * markedPos, keeps the longest accepting match, and maps it through ACTION_TABLE to a token type,
 * sometimes switching lexical state or pushing characters back. getTokenStart, getTokenEnd and
 * yytext describe the token just returned, and advance returns null once the input is used up.
 */
package com.jetbrains.django.lang.template.parsing.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/* Table-driven lexer for Django templates */
public class _DjangoTemplateFlexLexer implements FlexLexer, DjangoTemplateTokenTypes {

    private static final int BUFFER_SIZE = 16384;

    /**
     * Lexical states are even numbers so that STATE_MAP can turn each one into a DFA start row;
     * pass one of these to reset or yybegin, since other values index STATE_MAP incorrectly or out
     * of range.
     */
    public static final int IN_DJANGO_TAG_STATE = 6;
    public static final int DJANGO_COMMENT_END_STATE = 12;
    public static final int IN_DJANGO_EXPRESSION_STATE = 8;
    public static final int YYINITIAL = 0;
    public static final int DJANGO_TAG_NAME_STATE = 4;
    public static final int IN_DJANGO_COMMENT_STATE = 10;
    public static final int DJANGO_BLOCK_COMMENT_END_STATE = 14;
    public static final int DJANGO_START_STATE = 2;

    /**
     * Indexed by lexical state, giving the DFA state to start from; indices k and k+1 both map to
     * k/2, so IN_DJANGO_TAG_STATE (6) starts the DFA in state 3.
     */
    private static final int[] STATE_MAP = new int[] {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7};

    private static final String CHAR_MAP_PACKED = "";

    /**
     * Every UTF-16 code unit maps to an equivalence class, which advance adds to a row offset to
     * find a transition.
     */
    private static final char[] CHAR_MAP = buildCharMap(CHAR_MAP_PACKED);

    private static final int[] ACTION_TABLE = buildActionTable();

    /**
     * One action slot per DFA state; advance reads the slot of the last accepting state to pick
     * the switch case.
     */
    private static int[] buildActionTable() {
        int[] actionTable = new int[115];
        unpackActionRuns(ACTION_TABLE_PACKED, 0, actionTable);
        return actionTable;
    }

    /**
     * Reads (count, value) character pairs and writes value count times from index onward,
     * returning the next free index; the do-while writes at least once, so a count of 0 acts like
     * 1, and a pair (2, 7) writes 7 twice.
     */
    private static int unpackActionRuns(String actionTablePacked, int index, int[] actionTable) {
        int i = 0;
        int j = index;
        int l = actionTablePacked.length();
        while (i < l) {
            int count = actionTablePacked.charAt(i++);
            char value = actionTablePacked.charAt(i++);
            do
                actionTable[j++] = value;
            while (--count > 0);
        }
        return j;
    }

    private static final String ACTION_TABLE_PACKED = "";

    private static final int[] ROW_MAP = buildRowMap();

    /**
     * Holds, for each DFA state, the offset of that state's row in TRANSITION_TABLE.
     */
    private static int[] buildRowMap() {
        int[] rowMap = new int[115];
        unpackRowMap(ROW_MAP_PACKED, 0, rowMap);
        return rowMap;
    }

    /**
     * Each entry is built from two chars, the first as the high 16 bits and the second as the low
     * 16 bits, so the pair 0x0001, 0x0002 yields 65538; returns the next free index.
     */
    private static int unpackRowMap(String rowMapPacked, int index, int[] rowMap) {
        int i = 0;
        int j = index;
        int l = rowMapPacked.length();
        while (i < l) {
            int high = rowMapPacked.charAt(i++) << 16;
            rowMap[j++] = high | rowMapPacked.charAt(i++);
        }
        return j;
    }

    private static final String ROW_MAP_PACKED = "";

    private static final int[] TRANSITION_TABLE = buildTransitionTable();

    private static int[] buildTransitionTable() {
        int[] transitionTable = new int[3080];
        unpackTransitions(TRANSITION_TABLE_PACKED, 0, transitionTable);
        return transitionTable;
    }

    /**
     * Like the action runs, but each value is decremented before it is stored, so a stored char 0
     * becomes -1, the dead-state marker that stops the scan loop in advance; the pair (3, 5)
     * writes 4 three times.
     */
    private static int unpackTransitions(String transitionTablePacked, int index, int[] transitionTable) {
        int i = 0;
        int j = index;
        int l = transitionTablePacked.length();
        while (i < l) {
            int count = transitionTablePacked.charAt(i++);
            int value = transitionTablePacked.charAt(i++);
            value--;
            do
                transitionTable[j++] = value;
            while (--count > 0);
        }
        return j;
    }

    private static final String TRANSITION_TABLE_PACKED = "";

    private static final int MSG_INTERNAL_ERROR = 0;
    private static final int MSG_NO_MATCH = 1;
    private static final int MSG_PUSHBACK_TOO_LARGE = 2;

    private static final char[] EMPTY_BUFFER = new char[0];
    private static final int EOF = -1;
    /**
     * Static and set by each constructor; advance never reads it, because scanning uses only the
     * buffer given to reset.
     */
    private static Reader inputReader = null;
    /**
     * Indexed by the MSG_ codes above; throwError falls back to the MSG_INTERNAL_ERROR entry for a
     * code outside this array.
     */
    private static final String[] ERROR_MESSAGES = {
        "", "",
        "",
    };

    /**
     * Per-state flags read by advance: bit value 1 marks an accepting state and bit value 8 ends
     * the match without further lookahead.
     */
    private static final int[] STATE_ATTRIBUTES = buildStateAttributes();

    /**
     * Same run-length scheme as unpackActionRuns: count then value, with at least one write per
     * pair.
     */
    @SuppressWarnings({"SameParameterValue"})
    private static int unpackAttributeRuns(String packed, int index, int[] attributes) {
        int i = 0;
        int j = index;
        int l = packed.length();
        while (i < l) {
            int count = packed.charAt(i++);
            char value = packed.charAt(i++);
            do
                attributes[j++] = value;
            while (--count > 0);
        }
        return j;
    }

    private static final String STATE_ATTRIBUTES_PACKED = "";

    private static int[] buildStateAttributes() {
        int[] stateAttributes = new int[115];
        unpackAttributeRuns(STATE_ATTRIBUTES_PACKED, 0, stateAttributes);
        return stateAttributes;
    }

    /**
     * Current lexical state, one of the even constants above; token actions change it through
     * yybegin, and it survives between advance calls.
     */
    private int lexicalState = YYINITIAL;
    /**
     * DFA state during a single scan inside advance, reset from STATE_MAP at the start of every
     * token.
     */
    private int currentState;

    private CharSequence buffer = "";
    /**
     * Direct array view of buffer when one is available; when it is null, reads go through
     * buffer.charAt instead.
     */
    private char[] charBuffer;
    /**
     * End of the last accepted match, and so the position where the next token begins; yypushback
     * moves it backwards.
     */
    private int markedPos;
    private int offset;
    private int scanPos;
    private int tokenStart;
    /**
     * Exclusive end of the region to scan, taken from reset; reaching it means end of input.
     */
    private int bufferEnd;

    private boolean atBol = true;
    private boolean atEof;

    private boolean eofDone; /* does the lexer even know that there is EOF in the stream? */

    /**
     * Does not set up the text to scan; reset must be called before advance, or advance sees an
     * empty buffer and returns null.
     */
    public _DjangoTemplateFlexLexer(Reader reader) {
        inputReader = reader;
    }

    /**
     * InputStreamReader here decodes bytes with the platform default charset.
     */
    public _DjangoTemplateFlexLexer(InputStream stream) {
        this(new InputStreamReader(stream));
    }

    private static char[] buildCharMap(String charMapPacked) {
        // One entry for each of the 65536 char values; the loop consumes packed (count, value)
        // pairs until index 112 and writes each value count times, at least once.
        char[] map = new char[0x10000];
        int i = 0, j = 0;
        while (i < 112) {
            int  count = charMapPacked.charAt(i++);
            char value = charMapPacked.charAt(i++);
            do
                map[j++] = value;
            while (--count > 0);
        }
        return map;
    }

    public final int getTokenStart() {
        return tokenStart;
    }

    public final int getTokenEnd() {
        // Equals markedPos, because yylength is markedPos minus tokenStart.
        return getTokenStart() + yylength();
    }

    public void reset(CharSequence buf, int start, int end, int initialState) {
        // The text is not copied; charBuffer gets an array view when CharArrayUtil can supply one,
        // otherwise null, and scanning starts at start and stops at the exclusive end.
        buffer = buf;
        charBuffer = CharArrayUtil.fromSequenceWithoutCopying(buf);
        tokenStart = markedPos = scanPos = start;
        offset = 0;
        atEof = false;
        atBol = true;
        bufferEnd = end;
        yybegin(initialState);
    }

    private boolean refill() throws IOException {
        // Always reports end of input, so advance treats bufferEnd as the end of text and never
        // reads more.
        return true;
    }

    public final int yystate() {
        return lexicalState;
    }

    public final void yybegin(int newState) {
        lexicalState = newState;
    }

    /**
     * Returns the text matched by the current regular expression.
     */
    public final CharSequence yytext() {
        return buffer.subSequence(tokenStart, markedPos);
    }

    /**
     * Returns the character at position 'pos' from the
     * matched text.
     * It is equivalent to yytext().charAt(pos), but faster
     *
     * @param pos the position of the character to fetch.
     *            A value from 0 to yylength()-1.
     * @return the character at position pos
     */
    public final char yycharat(int pos) {
        return charBuffer != null ? charBuffer[tokenStart + pos] : buffer.charAt(tokenStart + pos);
    }

    /**
     * Returns the length of the matched text region.
     */
    public final int yylength() {
        return markedPos - tokenStart;
    }

    /**
     * Reports an error that occurred while scanning.
     * <p/>
     * In a wellformed scanner (no or only correct usage of
     * yypushback(int) and a match-all fallback rule) this method
     * will only be called with things that "Can't Possibly Happen".
     * <p/>
     * Usual syntax/scanner level error handling should be done
     * in error fallback rules.
     *
     * @param errorCode the code of the error message to display
     */
    private void throwError(int errorCode) {
        String message;
        try {
            message = ERROR_MESSAGES[errorCode];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            message = ERROR_MESSAGES[MSG_INTERNAL_ERROR];
        }
        // Error is unchecked, so this escapes advance without an IOException declaration and ends
        // lexing.
        throw new Error(message);
    }

    /**
     * Pushes the specified amount of characters back into the input stream.
     * <p/>
     * They will be read again by the next call of the scanning method
     *
     * @param number the number of characters to be read again.
     *               This number must not be greater than yylength()!
     */
    public void yypushback(int number) {
        // Only characters of the current match can be pushed back; asking for more than yylength
        // throws through throwError.
        if (number > yylength()) {
            throwError(MSG_PUSHBACK_TOO_LARGE);
        }
        markedPos -= number;
    }

    private void markEof() {
        if (!eofDone) {
            eofDone = true;
        }
    }

    /**
     * Resumes scanning until the next regular expression is matched,
     * the end of the input is encountered or an I/O-Error occurs.
     *
     * @return the next token
     * @throws IOException if any I/O-Error occurs
     */
    public IElementType advance() throws IOException {
        // Fields and tables are copied into locals before the loop; refill may replace buffer and
        // bufferEnd, so those locals are reloaded after it.
        int      endRead  = bufferEnd;
        CharSequence  charSequence = buffer;
        char[] buf   = charBuffer;

        char[] lMap             = CHAR_MAP;
        int[]  lTrans           = TRANSITION_TABLE;
        int[]  lRowMap          = ROW_MAP;
        int[]  lAttrib          = STATE_ATTRIBUTES;

        while (true) {

            int markedPosL  = markedPos;
            int action = -1;

            // Each pass starts a new token at markedPos, so text consumed by an action that
            // returns nothing is not part of the next token.
            tokenStart = scanPos = markedPosL;
            int pos = markedPosL;
            currentState = STATE_MAP[lexicalState];

            int input = -1;
            int next;
            int clzAttrs;

            while (true) {

                // Are we at eof?
                if (pos < endRead) {
                    // pos advances past each char read, so after an accept markedPosL points just
                    // past the matched text.
                    input = buf != null ? buf[pos++] : charSequence.charAt(pos++);
                } else if (atEof) {
                    input = EOF;
                    break;
                } else {
                    // refill from input
                    scanPos = pos;
                    markedPos = markedPosL;
                    // Positions are saved to fields before refill and read back afterwards,
                    // because refill is where the buffer could move; here it returns true, so
                    // input becomes EOF.
                    boolean eof = refill();
                    // get translated positions and possibly new buffer
                    pos = scanPos;
                    markedPosL = markedPos;
                    charSequence   = buffer;
                    endRead    = bufferEnd;
                    if (eof) {
                        input = EOF;
                        break;
                    } else {
                        input = buf != null ? buf[pos++] : charSequence.charAt(pos++);
                    }
                }

                // Looks up the char's equivalence class; the next state is at row offset plus
                // class, so row offset 28 with class 5 reads TRANSITION_TABLE[33].
                int eqClzIdx = lMap[input];
                next = lTrans[lRowMap[currentState] + eqClzIdx];
                // If next == -1 the DFA is in a dead state
                if (next == -1) break;
                currentState = next;

                clzAttrs = lAttrib[currentState];
                // bit 1: accepting state, bit 8: no further lookahead needed
                if ((clzAttrs & 1) == 1) {
                    // Records the latest accepting state and its end, so a later dead state still
                    // yields the longest match; if the scan dies without any accept, action stays
                    // -1 and the default case runs.
                    action = currentState;
                    markedPosL = pos;
                    if ((clzAttrs & 8) == 8) break;
                }
            }

            // Commits the end of the longest match before the action runs, so yytext, yylength and
            // yypushback all refer to it.
            markedPos = markedPosL;

            switch (action < 0 ? action : ACTION_TABLE[action]) {
            case 1:
                {
                    return TEMPLATE_CHARACTERS;
                }
            case 2:
                {
                    return FLEX_ERROR;
                }
            case 3:
                {
                    return WHITESPACE;
                }
            case 4:
                {
                    yybegin(IN_DJANGO_TAG_STATE);
                    return DJANGO_TAG_NAME;
                }
            case 5:
                {
                    return SYMBOL;
                }
            case 6:
                {
                    return ID;
                }
            case 7:
                {
                    return DOT;
                }
            case 8:
                {
                    return COMMA;
                }
            case 9:
                {
                    return INT_LITERAL;
                }
            case 10:
                {
                    return SINGLE_QUOTED_STRING_LITERAL;
                }
            case 11:
                {
                    return DOUBLE_QUOTED_STRING_LITERAL;
                }
            case 12:
                {
                    return ASSIGN;
                }
            case 13:
                {
                    return GREATER;
                }
            case 14:
                {
                    return LESS;
                }
            case 15:
                {
                    return FILTER;
                }
            case 16:
                {
                    return COLON;
                }
            case 17:
                {
                    return SLASH;
                }
            case 18:
                {
                    // The last two matched chars are pushed back and rescanned in
                    // DJANGO_START_STATE; for a 6-char match the token is the first 4 chars, and
                    // if no text precedes them the case falls to break and scanning restarts
                    // without a token.
                    yybegin(DJANGO_START_STATE);
                    yypushback(2);
                    if (yytext().length() != 0) {
                        return TEMPLATE_CHARACTERS;
                    }
                }
                break;
            case 19:
                {
                    yybegin(IN_DJANGO_EXPRESSION_STATE);
                    return DJANGO_EXPRESSION_START;
                }
            case 20:
                {
                    yybegin(DJANGO_TAG_NAME_STATE);
                    return DJANGO_TAG_START;
                }
            case 21:
                {
                    yybegin(YYINITIAL);
                    // Keeps only the first two matched chars as the token; for a 10-char match 8
                    // chars go back and are rescanned in YYINITIAL.
                    yypushback(yylength() - 2);
                    return DJANGO_COMMENT_START_WITHOUT_END;
                }
            case 22:
                {
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT_END_WITHOUT_START;
                }
            case 23:
                {
                    // No token is returned here; the loop restarts at the two pushed-back chars in
                    // DJANGO_START_STATE.
                    yybegin(DJANGO_START_STATE);
                    yypushback(2);
                }
                break;
            case 24:
                {
                    yybegin(YYINITIAL);
                    return DJANGO_TAG_END;
                }
            case 25:
                {
                    return OR;
                }
            case 26:
                {
                    return AS;
                }
            case 27:
                {
                    return IN;
                }
            case 28:
                {
                    return BY;
                }
            case 29:
                {
                    return EQUAL;
                }
            case 30:
                {
                    return NOT_EQUAL;
                }
            case 31:
                {
                    return GREATER_OR_EQUAL;
                }
            case 32:
                {
                    return LESS_OR_EQUAL;
                }
            case 33:
                {
                    yybegin(YYINITIAL);
                    return DJANGO_EXPRESSION_END;
                }
            case 34:
                {
                    // The comment body is returned without its last two chars, which are rescanned
                    // in DJANGO_COMMENT_END_STATE to produce DJANGO_COMMENT_END.
                    yybegin(DJANGO_COMMENT_END_STATE);
                    yypushback(2);
                    return DJANGO_COMMENT;
                }
            case 35:
                {
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT_END;
                }
            case 36:
                {
                    return NOT;
                }
            case 37:
                {
                    return AND;
                }
            case 38:
                {
                    yybegin(IN_DJANGO_COMMENT_STATE);
                    // As in case 21, only the first two chars form the token, but the rest is
                    // rescanned in IN_DJANGO_COMMENT_STATE.
                    yypushback(yylength() - 2);
                    return DJANGO_COMMENT_START;
                }
            case 39:
                {
                    return I18N_STRING_LITERAL;
                }
            case 40:
                {
                    yybegin(YYINITIAL);
                    return DJANGO_UNCLOSED_BLOCK_COMMENT;
                }
            case 41:
                {
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT;
                }
            // These actions return nothing: the loop restarts at markedPos, so their matched text
            // produces no token.
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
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
                break;
            default:
                // Reached when no state accepted; at EOF with nothing consumed this ends lexing
                // and sets atEof, so later calls return null at once, while any other unmatched
                // input throws.
                if (input == EOF && tokenStart == scanPos) {
                    atEof = true;
                    markEof();
                    return null;
                } else {
                    throwError(MSG_NO_MATCH);
                }
        }}
    }
}
