#!/usr/bin/env python3
"""Fills the packed tables of _DjangoTemplateFlexLexer from DjangoTemplate.flex.

Usage: fill_tables.py <jflex-1.4.3.jar>   (de.jflex:jflex:1.4.3 from Maven Central)
JFlex writes a lexer from the spec; its tables (character map, actions, row map, transitions, attributes) and
their sizes are copied into the lexer, whose own advance() and switch stay. Each rule's action in the spec is a
marker naming the lexer's case ("/*A37*/"): the action table is mapped from JFlex's numbers to those cases.
"""
import os
import re
import subprocess
import sys
import tempfile

HERE = os.path.dirname(os.path.abspath(__file__))
LEXER = os.path.join(HERE, "../java/com/jetbrains/django/lang/template/parsing/lexer/_DjangoTemplateFlexLexer.java")


def java_string(literal_source):
    """The value of a Java expression made of string literals joined with +."""
    value = []
    for lit in re.findall(r'"((?:[^"\\]|\\.)*)"', literal_source, re.S):
        i = 0
        while i < len(lit):
            c = lit[i]
            if c != "\\":
                value.append(c)
                i += 1
                continue
            n = lit[i + 1]
            if n == "u":
                value.append(chr(int(lit[i + 2:i + 6], 16)))
                i += 6
            elif n in "01234567":
                m = re.match(r"[0-7]{1,3}", lit[i + 1:])
                digits = m.group(0)
                if len(digits) == 3 and digits[0] > "3":
                    digits = digits[:2]
                value.append(chr(int(digits, 8)))
                i += 1 + len(digits)
            else:
                value.append({"n": "\n", "t": "\t", "r": "\r", "b": "\b", "f": "\f"}.get(n, n))
                i += 2
    return "".join(value)


def java_literal(value):
    """value as string literals of at most 32 characters joined with +, each character escaped
    (octal below 256: a unicode escape of a quote or line end would end the literal)."""
    def escape(c):
        return "\\%o" % ord(c) if ord(c) < 256 else "\\u%04x" % ord(c)
    chunks = [value[i:i + 32] for i in range(0, len(value), 32)] or [""]
    return "\n            + ".join('"' + "".join(escape(c) for c in chunk) + '"' for chunk in chunks)


def generated_field(source, name):
    m = re.search(r"private static final String %s\s*=(.*?);" % name, source, re.S)
    return java_string(m.group(1))


def main():
    jar = sys.argv[1]
    out = tempfile.mkdtemp()
    subprocess.run(["java", "-jar", jar, "-q", "--nobak", "-d", out, os.path.join(HERE, "DjangoTemplate.flex")], check=True)
    gen = open(os.path.join(out, "_DjangoTemplateFlexLexer.java"), encoding="utf-8").read()

    lexstate = re.search(r"ZZ_LEXSTATE\[\] = \{(.*?)\};", gen, re.S).group(1).split(",")
    assert [int(x) for x in lexstate] == [i // 2 for i in range(24)], "the lexical states must keep their numbers"

    case_of = {int(n): int(a) for n, a in re.findall(r"case (\d+):\s*\{\s*/\*A(\d+)\*/", gen)}
    states = int(re.search(r"int \[\] result = new int\[(\d+)\];\s*int offset = 0;\s*offset = zzUnpackAction", gen).group(1))
    transitions = int(re.search(r"int \[\] result = new int\[(\d+)\];\s*int offset = 0;\s*offset = zzUnpackTrans", gen).group(1))

    actions = generated_field(gen, "ZZ_ACTION_PACKED_0")
    remapped = []
    for i in range(0, len(actions), 2):
        remapped.append(actions[i])
        value = ord(actions[i + 1])
        remapped.append(chr(case_of[value] if value else 0))
    cmap = generated_field(gen, "ZZ_CMAP_PACKED")

    lexer = open(LEXER, encoding="utf-8").read()

    def put(name, value):
        nonlocal lexer
        lexer, n = re.subn(r'(private static final String %s = ).*?;' % name,
                           lambda m: m.group(1) + java_literal(value) + ";", lexer, count=1, flags=re.S)
        assert n == 1, name

    put("CHAR_MAP_PACKED", cmap)
    put("ACTIONS_PACKED", "".join(remapped))
    put("ROW_MAP_PACKED", generated_field(gen, "ZZ_ROWMAP_PACKED_0"))
    put("TRANSITIONS_PACKED", generated_field(gen, "ZZ_TRANS_PACKED_0"))
    put("STATE_ATTRIBUTES_PACKED", generated_field(gen, "ZZ_ATTRIBUTE_PACKED_0"))
    lexer = re.sub(r"(final int N = )\d+;", r"\g<1>%d;" % len(cmap), lexer, count=1)
    for function in ("unpackActionTable", "unpackRowMapTable", "unpackAttributeTable"):
        lexer = re.sub(r"(%s\(\) \{\s*final int\[\] result = new int\[)\d+\]" % function, r"\g<1>%d]" % states, lexer, count=1)
    lexer = re.sub(r"(unpackTransitionTable\(\) \{\s*final int\[\] result = new int\[)\d+\]", r"\g<1>%d]" % transitions, lexer, count=1)
    open(LEXER, "w", encoding="utf-8").write(lexer)
    print("filled: %d states, %d transitions, %d actions" % (states, transitions, len(case_of)))


if __name__ == "__main__":
    main()
