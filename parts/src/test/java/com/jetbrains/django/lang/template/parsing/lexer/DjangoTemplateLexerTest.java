/*
 * Checks the Django template lexer two ways. The first runs the open command and cuts the printed
 * token list out between the tokens: and tree: headings. The second drives the flex lexer class
 * directly over a string. The tokens helper resets the lexer to its initial state over the whole
 * text and collects each token's type and text, skipping WHITESPACE tokens.
 */
package com.jetbrains.django.lang.template.parsing.lexer;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DjangoTemplateLexerTest {
  private static List<String> tokens(String text) throws Exception {
    // The reader is null because reset supplies the text directly.
    _DjangoTemplateFlexLexer lexer = new _DjangoTemplateFlexLexer((Reader)null);
    lexer.reset(text, 0, text.length(), _DjangoTemplateFlexLexer.YYINITIAL);
    List<String> result = new ArrayList<>();
    // advance returns null at the end of input, which ends the loop.
    for (IElementType type; (type = lexer.advance()) != null; ) {
      if (type == _DjangoTemplateFlexLexer.WHITESPACE) continue;
      result.add(type + " " + text.substring(lexer.getTokenStart(), lexer.getTokenEnd()));
    }
    return result;
  }

  @Test
  void theStartOpensATemplateAndPrintsItsTokens(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("page.html"), "<p>{% if a.b >= 2 and not c %}{{ x|default:_('none') }}{# note #}</p>");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "page.html"});
    String printed = output.toString();
    assertTrue(printed.contains("file page.html: file type DjangoTemplate, language DjangoTemplate"), printed);
    // Lines holding a single-space WHITE_SPACE token are removed, so the expected list holds only
    // the other tokens.
    String tokens = printed.substring(printed.indexOf("tokens:"), printed.indexOf("tree:")).replace("  WHITE_SPACE ' '\n", "");
    assertEquals(String.join("\n", "tokens:", "  TEMPLATE_CHARACTERS '<p>'", "  TAG_START '{%'", "  DJANGO_TAG_NAME 'if'", "  ID 'a'", "  . '.'",
                             "  ID 'b'", "  >= '>='", "  INT_LITERAL '2'", "  and 'and'", "  not 'not'", "  ID 'c'", "  TAG_END '%}'", "  EXPR_START '{{'",
                             "  ID 'x'", "  | '|'", "  ID 'default'", "  : ':'", "  I18N_STRING_LITERAL '_('none')'", "  EXPR_END '}}'",
                             "  COMMENT_START '{#'", "  DJANGO_COMMENTS ' note '", "  COMMENT_END '#}'", "  TEMPLATE_CHARACTERS '</p>'", ""), tokens);
  }

  @Test
  void blocksAndUnpairedDelimiters() throws Exception {
    // A comment block becomes one DJANGO_COMMENTS token and a verbatim block one
    // TEMPLATE_CHARACTERS token, contents included. A lone #} or {# becomes an error token, and a
    // comment block never closed runs to the end of the text as DJANGO_UNCLOSED_BLOCK_COMMENT.
    assertEquals(List.of("DJANGO_COMMENTS {% comment %}{{ x }}{% endcomment %}", "TEMPLATE_CHARACTERS {% verbatim %}{{ y }}{% endverbatim %}",
                         "COMMENT_END_WITHOUT_START #}", "COMMENT_START_WITHOUT_END {#", "TEMPLATE_CHARACTERS  open\n",
                         "DJANGO_UNCLOSED_BLOCK_COMMENT {% comment %} to the end"),
                 tokens("{% comment %}{{ x }}{% endcomment %}{% verbatim %}{{ y }}{% endverbatim %}#}{# open\n{% comment %} to the end"));
  }

  @Test
  void aLineEndClosesAnOpenTagAndWhitespaceBeforeADotIsAnError() throws Exception {
    // The space before .b is a WHITESPACE_ERROR. The newline ends the tag with an empty
    // DJANGO_LINE_END_INSIDE_TAG token and stays at the start of the following text.
    assertEquals(List.of("TAG_START {%", "DJANGO_TAG_NAME url", "ID a", "WHITESPACE_ERROR  ", ". .", "ID b", "DJANGO_LINE_END_INSIDE_TAG ",
                         "TEMPLATE_CHARACTERS \ntext"),
                 tokens("{% url a .b\ntext"));
  }
}
