/*
 * The Django template lexer: the spec of the tables in _DjangoTemplateFlexLexer.
 * Each rule's action names the case of _DjangoTemplateFlexLexer.advance() that it runs (fill_tables.py maps them).
 * The states are declared in the order of the lexer's state constants (YYINITIAL = 0, DJANGO_START_STATE = 2, ...).
 */
package com.jetbrains.django.lang.template.parsing.lexer;

%%

%class _DjangoTemplateFlexLexer
%unicode
%function advance
%type int

%state DJANGO_START_STATE
%state DJANGO_TAG_NAME_STATE
%state IN_DJANGO_TAG_STATE
%state IN_DJANGO_EXPRESSION_STATE
%state IN_DJANGO_COMMENT_STATE
%state DJANGO_COMMENT_END_STATE
%state DJANGO_BLOCK_COMMENT_END_STATE
%state ID_TAG_STATE
%state ID_EXPRESSION_STATE
%state AFTER_STRING_IN_EXPRESSION
%state AFTER_STRING_IN_TAG

WHITE_SPACE = [ \t\f]+
IDENTIFIER = [:jletter:] [:jletterdigit:]*
INTEGER = [0-9]+
SINGLE_QUOTED = \' ([^\\\'\r\n] | \\[^\r\n])* \'?
DOUBLE_QUOTED = \" ([^\\\"\r\n] | \\[^\r\n])* \"?
I18N = "_(" {WHITE_SPACE}? ({SINGLE_QUOTED} | {DOUBLE_QUOTED}) {WHITE_SPACE}? ")"

/* template text: anything up to a "{{", "{%", "{#" or "#}" */
TEXT = ([^{#] | "{" [^{%#] | "#"+ [^}#])+
DJANGO_START = "{{" | "{%" | "{#"
/* the rest of a line up to the first "#}" */
LINE_COMMENT_BODY = ([^#\r\n] | "#"+ [^#}\r\n])* "#"*

TAG_OPEN = "{%" {WHITE_SPACE}?
TAG_CLOSE = {WHITE_SPACE}? "%}"
COMMENT_TAG = {TAG_OPEN} "comment" ([ \t\f] [^%\r\n]*)? {TAG_CLOSE}
END_COMMENT_TAG = {TAG_OPEN} "endcomment" {TAG_CLOSE}
VERBATIM_TAG = {TAG_OPEN} "verbatim" ([ \t\f] [^%\r\n]*)? {TAG_CLOSE}
END_VERBATIM_TAG = {TAG_OPEN} "endverbatim" ([ \t\f] [^%\r\n]*)? {TAG_CLOSE}

%%

<YYINITIAL> {
  {TEXT}? {DJANGO_START}                 { /*A36*/ }
  "#}"                                   { /*A40*/ }
  {TEXT} | "{" | "#"                     { /*A1*/ }
}

<DJANGO_START_STATE> {
  "{{"                                   { /*A37*/ }
  "{%"                                   { /*A38*/ }
  "{#" {LINE_COMMENT_BODY} "#}"          { /*A57*/ }
  "{#" {LINE_COMMENT_BODY}               { /*A39*/ }
  {COMMENT_TAG} ~{END_COMMENT_TAG}       { /*A62*/ }
  {COMMENT_TAG} !([^]* {END_COMMENT_TAG} [^]*)     { /*A60*/ }
  {VERBATIM_TAG} ~{END_VERBATIM_TAG}     { /*A63*/ }
  {VERBATIM_TAG} !([^]* {END_VERBATIM_TAG} [^]*)   { /*A61*/ }
  [^]                                    { /*A2*/ }
}

<IN_DJANGO_COMMENT_STATE> {
  {LINE_COMMENT_BODY} "#}"               { /*A53*/ }
}

<DJANGO_COMMENT_END_STATE> {
  "#}"                                   { /*A54*/ }
}

<DJANGO_TAG_NAME_STATE> {
  {IDENTIFIER}                           { /*A5*/ }
}

<ID_TAG_STATE> {
  {WHITE_SPACE} "."                      { /*A25*/ }
  {WHITE_SPACE}                          { /*A23*/ }
  "."                                    { /*A24*/ }
  [^]                                    { /*A22*/ }
}

<ID_EXPRESSION_STATE> {
  {WHITE_SPACE} "."                      { /*A29*/ }
  {WHITE_SPACE}                          { /*A27*/ }
  "."                                    { /*A28*/ }
  [^]                                    { /*A26*/ }
}

<AFTER_STRING_IN_EXPRESSION> {
  {WHITE_SPACE}                          { /*A31*/ }
  [:jletterdigit:] | \' | \"             { /*A32*/ }
  [^]                                    { /*A30*/ }
}

<AFTER_STRING_IN_TAG> {
  {WHITE_SPACE}                          { /*A34*/ }
  [:jletterdigit:] | \' | \"             { /*A35*/ }
  [^]                                    { /*A33*/ }
}

<DJANGO_TAG_NAME_STATE, IN_DJANGO_TAG_STATE, IN_DJANGO_EXPRESSION_STATE> {
  [ \t\f]* [\r\n]                      { /*A4*/ }
  {WHITE_SPACE}                          { /*A3*/ }
  {DJANGO_START}                         { /*A41*/ }
}

<DJANGO_TAG_NAME_STATE> {
  "%}"                                   { /*A43*/ }
  [^]                                    { /*A2*/ }
}

<IN_DJANGO_TAG_STATE> {
  "%}"                                   { /*A42*/ }
  "or"                                   { /*A44*/ }
  "by"                                   { /*A45*/ }
  "as"                                   { /*A46*/ }
  "in"                                   { /*A47*/ }
  "not"                                  { /*A55*/ }
  "and"                                  { /*A56*/ }
  {IDENTIFIER}                           { /*A7*/ }
  {SINGLE_QUOTED}                        { /*A11*/ }
  {DOUBLE_QUOTED}                        { /*A12*/ }
  {I18N}                                 { /*A58*/ }
}

<IN_DJANGO_EXPRESSION_STATE> {
  "}}"                                   { /*A52*/ }
  {IDENTIFIER}                           { /*A19*/ }
  {SINGLE_QUOTED}                        { /*A20*/ }
  {DOUBLE_QUOTED}                        { /*A21*/ }
  {I18N}                                 { /*A59*/ }
}

<IN_DJANGO_TAG_STATE, IN_DJANGO_EXPRESSION_STATE> {
  "."                                    { /*A8*/ }
  ","                                    { /*A9*/ }
  {INTEGER}                              { /*A10*/ }
  "=="                                   { /*A48*/ }
  "!="                                   { /*A49*/ }
  ">="                                   { /*A50*/ }
  "<="                                   { /*A51*/ }
  "="                                    { /*A13*/ }
  ">"                                    { /*A14*/ }
  "<"                                    { /*A15*/ }
  "|"                                    { /*A16*/ }
  ":"                                    { /*A17*/ }
  "/"                                    { /*A18*/ }
  [^]                                    { /*A6*/ }
}

<IN_DJANGO_COMMENT_STATE, DJANGO_COMMENT_END_STATE, DJANGO_BLOCK_COMMENT_END_STATE> {
  [^]                                    { /*A2*/ }
}
