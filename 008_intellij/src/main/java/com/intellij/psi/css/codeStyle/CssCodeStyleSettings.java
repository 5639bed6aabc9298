/*
 * Stores the two CSS formatting choices as integers whose values are the combo indices used by
 * CssCodeStylePanel; both default to 0.
 */
package com.intellij.psi.css.codeStyle;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class CssCodeStyleSettings extends CustomCodeStyleSettings {

    /**
     * Holds BRACE_ON_LINE_END or BRACE_ON_NEXT_LINE.
     */
    public int BRACE_PLACEMENT = BRACE_ON_LINE_END;
    public int VALUE_ALIGNMENT = VALUE_ALIGN_DO_NOT_ALIGN;

    public static final int BRACE_ON_LINE_END = 0;
    public static final int BRACE_ON_NEXT_LINE = 1;

    public static final int VALUE_ALIGN_DO_NOT_ALIGN = 0;
    public static final int VALUE_ALIGN_ON_COLON = 1;
    public static final int VALUE_ALIGN_ON_VALUE = 2;

    public CssCodeStyleSettings(final CodeStyleSettings container) {
        super("CssCodeStyleSettings", container);
    }


}
