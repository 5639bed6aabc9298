/*
 * Parses a Jupyter notebook token stream into a PSI tree by recursive descent. A notebook is an
 * optional stem cell and then any number of cells; a cell is a code, markdown or raw marker, an
 * optional magic, then a source; a source is one code or markdown source token, or else an
 * optional raw source token. Each rule method takes the builder and a nesting level, opens a
 * marker section, calls its sub-rules at level plus one and closes the section as its element
 * type. The level feeds the recursion guard, and a failed unpinned section is rolled back.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;

public class JupyterParser implements PsiParser, LightPsiParser {
    @Override
    public ASTNode parse(IElementType t, PsiBuilder b) {
        parseLight(t, b);
        return b.getTreeBuilt();
    }

    @Override
    public void parseLight(IElementType t, PsiBuilder b) {
        boolean r;
        // The builder is wrapped with this parser's state before any section opens, and the rule
        // helpers below work on that wrapped builder.
        b = GeneratedParserUtilBase.adapt_builder_(t, b, this, null);
        PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(b, 0, 1, null);
        r = parse_root_(t, b);
        // The true condition lets the root section take in any tokens the grammar left unconsumed,
        // so the file element still spans the whole input.
        GeneratedParserUtilBase.exit_section_(b, 0, m, t, r, true, GeneratedParserUtilBase.TRUE_CONDITION);
    }

    protected boolean parse_root_(IElementType t, PsiBuilder b) {
        return parse_root_(t, b, 0);
    }

    static boolean parse_root_(IElementType t, PsiBuilder b, int l) {
        return notebook_file(b, l + 1);
    }

    public static boolean cell(PsiBuilder b, int l) {
        boolean r;
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "cell")) {
            return false;
        }
        PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(b, l, 0, JupyterTypes.CELL, "<cell>");
        // The marker is required and the magic is optional; because source can succeed without
        // consuming anything, a marker followed by no source token still forms a cell.
        r = cell_marker(b, l + 1) && cell_1(b, l + 1);
        boolean r2 = r && source(b, l + 1);
        // When r2 is false, the unpinned section is rolled back, so no partial CELL element
        // remains and the tokens are free for the caller.
        GeneratedParserUtilBase.exit_section_(b, l, m, r2, false, null);
        return r2;
    }

    private static boolean cell_1(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "cell_1")) {
            return false;
        }
        cell_magic(b, l + 1);
        return true;
    }

    public static boolean cell_magic(PsiBuilder b, int l) {
        // The next token is checked before any marker is opened, so the common case of a cell
        // without magic creates no section at all.
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "cell_magic") || !GeneratedParserUtilBase.nextTokenIs(b, JupyterTypes.MAGIC)) {
            return false;
        }
        PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(b);
        boolean r = GeneratedParserUtilBase.consumeToken(b, JupyterTypes.MAGIC);
        GeneratedParserUtilBase.exit_section_(b, m, JupyterTypes.CELL_MAGIC, r);
        return r;
    }

    public static boolean cell_marker(PsiBuilder b, int l) {
        boolean r;
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "cell_marker")) {
            return false;
        }
        PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(b, l, 0, JupyterTypes.CELL_MARKER, "<cell marker>");
        // The three marker kinds are tried in a fixed order, code, then markdown, then raw, and
        // the first token that matches ends the choice.
        boolean r2 = GeneratedParserUtilBase.consumeToken(b, JupyterTypes.CODE_MARKER);
        if (!r2) {
            r = GeneratedParserUtilBase.consumeToken(b, JupyterTypes.MARKDOWN_MARKER);
        } else {
            r = r2;
        }
        if (!r) {
            r = GeneratedParserUtilBase.consumeToken(b, JupyterTypes.RAW_MARKER);
        }
        GeneratedParserUtilBase.exit_section_(b, l, m, r, false, null);
        return r;
    }

    public static boolean notebook(PsiBuilder b, int l) {
        boolean r;
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "notebook")) {
            return false;
        }
        PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(b, l, 0, JupyterTypes.NOTEBOOK, "<notebook>");
        // Both parts report success unless the recursion guard trips, so an empty token stream
        // still yields an empty NOTEBOOK element.
        r = notebook_0(b, l + 1) && notebook_1(b, l + 1);
        GeneratedParserUtilBase.exit_section_(b, l, m, r, false, null);
        return r;
    }

    private static boolean notebook_0(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "notebook_0")) {
            return false;
        }
        stem_cell(b, l + 1);
        return true;
    }

    private static boolean notebook_1(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "notebook_1")) {
            return false;
        }
        while (true) {
            int c = GeneratedParserUtilBase.current_position_(b);
            // The loop stops at the first position that does not start a cell; the position guard
            // also stops it if a cell succeeded without advancing, which would otherwise loop
            // forever.
            if (!cell(b, l + 1) || !GeneratedParserUtilBase.empty_element_parsed_guard_(b, "notebook_1", c)) {
                break;
            }
        }
        return true;
    }

    static boolean notebook_file(PsiBuilder b, int l) {
        return notebook(b, l + 1);
    }

    public static boolean source(PsiBuilder b, int l) {
        boolean r;
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "source")) {
            return false;
        }
        PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(b, l, 0, JupyterTypes.SOURCE, "<source>");
        boolean r2 = GeneratedParserUtilBase.consumeToken(b, JupyterTypes.CODE_SOURCE);
        if (!r2) {
            r = GeneratedParserUtilBase.consumeToken(b, JupyterTypes.MARKDOWN_SOURCE);
        } else {
            r = r2;
        }
        if (!r) {
            // This is reached only when neither code nor markdown source matched, and source_2
            // always succeeds, so source never fails and may close over no tokens.
            r = source_2(b, l + 1);
        }
        GeneratedParserUtilBase.exit_section_(b, l, m, r, false, null);
        return r;
    }

    private static boolean source_2(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "source_2")) {
            return false;
        }
        GeneratedParserUtilBase.consumeToken(b, JupyterTypes.RAW_SOURCE);
        return true;
    }

    public static boolean stem_cell(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "stem_cell")) {
            return false;
        }
        PsiBuilder.Marker m = GeneratedParserUtilBase.enter_section_(b, l, 0, JupyterTypes.STEM_CELL, "<stem cell>");
        // As source never fails, a single leading source token, or none at all, becomes the stem
        // cell before the first marker.
        boolean r = source(b, l + 1);
        GeneratedParserUtilBase.exit_section_(b, l, m, r, false, null);
        return r;
    }
}
