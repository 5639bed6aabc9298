/*
 * Recursive-descent parser that turns a stream of cell-marker, magic and source tokens into a
 * tree: an optional stem cell, then cells of marker, optional magic and source. Each rule opens a
 * marker, tries its parts in order, and rolls back on failure; the depth argument l grows by one
 * per nested call.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import static com.intellij.lang.parser.GeneratedParserUtilBase.*;
import static org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes.*;

public class JupyterParser implements PsiParser, LightPsiParser {

  public ASTNode parse(IElementType t, PsiBuilder b) {
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder b) {
    boolean r;
    // Wraps the builder with the state the helper functions rely on, so every later call must use
    // this returned builder.
    b = adapt_builder_(t, b, this, null);
    Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    if (t == CELL) {
      r = cell(b, 0);
    }
    else if (t == CELL_MAGIC) {
      r = cell_magic(b, 0);
    }
    else if (t == CELL_MARKER) {
      r = cell_marker(b, 0);
    }
    else if (t == NOTEBOOK) {
      r = notebook(b, 0);
    }
    else if (t == SOURCE) {
      r = source(b, 0);
    }
    else if (t == STEM_CELL) {
      r = stem_cell(b, 0);
    }
    else {
      r = parse_root_(t, b, 0);
    }
    // Closes the root as type t; because it is passed as pinned, the section is kept even when r
    // is false.
    exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
  }

  protected boolean parse_root_(IElementType t, PsiBuilder b, int l) {
    return notebook_file(b, l + 1);
  }

  // cell_marker cell_magic? source
  public static boolean cell(PsiBuilder b, int l) {
    // recursion_guard_ makes the rule fail once l passes the helper's depth limit, instead of
    // overflowing the stack.
    if (!recursion_guard_(b, l, "cell")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, CELL, "<cell>");
    r = cell_marker(b, l + 1);
    // The && chain skips later parts once one fails; cell_1 and source always return true, so in
    // practice only a missing marker fails a cell.
    r = r && cell_1(b, l + 1);
    r = r && source(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // cell_magic?
  private static boolean cell_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "cell_1")) return false;
    cell_magic(b, l + 1);
    return true;
  }

  // MAGIC
  public static boolean cell_magic(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "cell_magic")) return false;
    if (!nextTokenIs(b, MAGIC)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, MAGIC);
    exit_section_(b, m, CELL_MAGIC, r);
    return r;
  }

  // CODE_MARKER | MARKDOWN_MARKER | RAW_MARKER
  public static boolean cell_marker(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "cell_marker")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, CELL_MARKER, "<cell marker>");
    // Alternatives are tried in order; the first matching token is consumed, and if none matches
    // the section rolls back.
    r = consumeToken(b, CODE_MARKER);
    if (!r) r = consumeToken(b, MARKDOWN_MARKER);
    if (!r) r = consumeToken(b, RAW_MARKER);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // stem_cell? cell*
  public static boolean notebook(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "notebook")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, NOTEBOOK, "<notebook>");
    // Both parts always return true, so notebook succeeds on any input, including one with no
    // tokens.
    r = notebook_0(b, l + 1);
    r = r && notebook_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // stem_cell?
  private static boolean notebook_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "notebook_0")) return false;
    stem_cell(b, l + 1);
    return true;
  }

  // cell*
  private static boolean notebook_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "notebook_1")) return false;
    // Example: CODE_MARKER CODE_SOURCE MARKDOWN_MARKER MAGIC parses as two cells, the second
    // holding a magic and an empty source; the loop then stops because no further marker follows.
    int c = current_position_(b);
    while (true) {
      if (!cell(b, l + 1)) break;
      // Breaks out if a successful cell consumed no tokens, which would otherwise repeat forever
      // at the same position.
      if (!empty_element_parsed_guard_(b, "notebook_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // notebook
  static boolean notebook_file(PsiBuilder b, int l) {
    return notebook(b, l + 1);
  }

  // CODE_SOURCE | MARKDOWN_SOURCE | RAW_SOURCE?
  public static boolean source(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "source")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, SOURCE, "<source>");
    r = consumeToken(b, CODE_SOURCE);
    if (!r) r = consumeToken(b, MARKDOWN_SOURCE);
    // RAW_SOURCE is optional, so this last alternative succeeds even with no matching token, and
    // source never fails.
    if (!r) r = source_2(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // RAW_SOURCE?
  private static boolean source_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "source_2")) return false;
    consumeToken(b, RAW_SOURCE);
    return true;
  }

  // source
  public static boolean stem_cell(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stem_cell")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, STEM_CELL, "<stem cell>");
    r = source(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

}
