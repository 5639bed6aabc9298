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
    private static final String CHAR_MAP_PACKED = "";
    private static final char[] CHAR_MAP = unpackCharMap(CHAR_MAP_PACKED);
    private static final int[] ACTIONS = unpackActionTable();
    private static final String ACTIONS_PACKED = "";

    private static int[] unpackActionTable() {
    final int[] result = new int[214];
    unpackActionRuns(ACTIONS_PACKED, 0, result);
    return result;
}

    private static int unpackActionRuns(final String packed, int p, final int[] into) {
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
    private static final int[] ROW_MAP = unpackRowMapTable();
    private static final String ROW_MAP_PACKED = "";

    private static int[] unpackRowMapTable() {
        final int[] result = new int[214];
        unpackRowMapPairs(ROW_MAP_PACKED, 0, result);
        return result;
    }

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

    private static final String TRANSITIONS_PACKED = "";

    private static int[] unpackTransitionTable() {
        final int[] result = new int[6150];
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
            value--;
            do
                into[j++] = value; while (--count > 0);
        }
        return j;
    }

    private static final char[] EMPTY_CHARS = new char[0];

    private static final int EOF = -1;

    private static Reader inputReader = null;



    private static char[] unpackCharMap(final String packed) {
        final int N = 116;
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
    public final int getTokenStart() {
        return tokenStart;
    }

    public final int getTokenEnd() {
        return getTokenStart() + yylength();
    }

    public void reset(CharSequence buffer, int start, int end, int initialState) {
        this.buffer = buffer;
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

    private int dfaStart;

    private static final String ERROR_MESSAGES[] = {
            "",
            "",
            ""
    };

    private static final int[] STATE_ATTRIBUTES = unpackAttributeTable();

    /**
     * The attributes of the DFA states
     */

    private static final String STATE_ATTRIBUTES_PACKED = "";
    private static int[] unpackAttributeTable() {
        final int[] result = new int[214];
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

    private int lexicalState = YYINITIAL;

    private CharSequence buffer = "";

    private char[] charBuffer;
    private int markedPos;
    private int offset;
    private int currentPos;
    private int tokenStart;
    private int endPos;
    private boolean atLineStart = true;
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

    private boolean refill() throws IOException {
        return true;
    }

    public final void yybegin(int newLexicalState) {
        lexicalState = newLexicalState;
    }

    public final CharSequence yytext() {
        return buffer.subSequence(tokenStart, markedPos);
    }

    public final char yycharat(int pos) {
        return charBuffer != null ? charBuffer[this.tokenStart + pos] : buffer.charAt(this.tokenStart + pos);
    }

    public final int yylength() {
        return markedPos - tokenStart;
    }

    private void throwErrorMessage(int errorCode) {
        String message;
        try {
            message = ERROR_MESSAGES[errorCode];
        } catch (ArrayIndexOutOfBoundsException e) {
            message = ERROR_MESSAGES[0];
        }

        throw new Error(message);
    }

    public void yypushback(int number) {
        if (number > yylength())
            throwErrorMessage(2);
        markedPos -= number;
    }


    private void markFinished() {
        if (finished) return;
        finished = true;
    }

    @Override
    public IElementType advance() throws IOException {
        int currentAction;
        int currentState;
        int lastPosition;
        int currentChar;

        int endReadAheadPos;
        CharSequence textBuffer;
        char[] charBuffer;

        final char[] CHAR_MAP = _DjangoTemplateFlexLexer.CHAR_MAP;
        final int[] TRANSITIONS = _DjangoTemplateFlexLexer.TRANSITIONS;
        final int[] ROW_MAP = _DjangoTemplateFlexLexer.ROW_MAP;
        final int[] STATE_ATTRIBUTES = _DjangoTemplateFlexLexer.STATE_ATTRIBUTES;

        textBuffer = buffer;
        charBuffer = this.charBuffer;
        endReadAheadPos = endPos;

        while (true) {
            lastPosition = markedPos;
            currentAction = -1;
            tokenStart = lastPosition;
            currentPos = lastPosition;
            int readPos = lastPosition;
            currentState = dfaStart = LEXICAL_STATE_MAP[lexicalState];
            while (true) {
                if (readPos < endReadAheadPos) {
                    currentChar = charBuffer != null ? charBuffer[readPos++] : textBuffer.charAt(readPos++);
                } else if (atEof) {
                    currentChar = EOF;
                    break;
                } else {
                    currentPos = readPos;
                    markedPos = lastPosition;
                    final boolean eof = refill();

                    readPos = currentPos;
                    lastPosition = markedPos;
                    textBuffer = buffer;
                    endReadAheadPos = endPos;
                    if (eof) {
                        currentChar = EOF;
                        break;
                    } else {
                        currentChar = charBuffer != null ? charBuffer[readPos++] : textBuffer.charAt(readPos++);
                    }
                }

                final int transitionIndex = ROW_MAP[currentState] + CHAR_MAP[currentChar];
                final int next = TRANSITIONS[transitionIndex];
                if (next == -1) break;
                currentState = dfaStart = next;
                // Remember the latest position which had attributes
                // suggesting an action; perform it at the end.
                final int attributes = STATE_ATTRIBUTES[dfaStart];
                if ((attributes & 1) == 1) {
                    currentAction = dfaStart;
                    lastPosition = readPos;
                    if ((attributes & 8) == 8) {
                        break;
                    }
                }
            }
            markedPos = lastPosition;
            switch (currentAction < 0 ? currentAction : ACTIONS[currentAction]) {
                case 1:
                    return TEMPLATE_CHARACTERS;
                case 2:
                    return TokenType.BAD_CHARACTER;
                case 3:
                    return WHITESPACE;
                case 4:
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
                    return DOT;
                case 9:
                    return COMMA;
                case 10:
                    return INT_LITERAL;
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
                    yypushback(yylength() - 2);
                    return DJANGO_COMMENT_START_WITHOUT_END;
                case 40:
                    yybegin(YYINITIAL);
                    return DJANGO_COMMENT_END_WITHOUT_START;
                case 41:
                    yybegin(DJANGO_START_STATE);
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
                    break;
                default:
                    if (currentChar == EOF && tokenStart == currentPos) {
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
