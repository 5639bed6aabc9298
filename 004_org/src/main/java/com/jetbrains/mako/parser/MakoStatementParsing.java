package com.jetbrains.mako.parser;

import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;

/**
 * The statement parser of Mako's Python (namespace imports, call expressions): Python's statements.
 */
public class MakoStatementParsing extends StatementParsing {
  public MakoStatementParsing(ParsingContext context) {
    super(context);
  }
}
