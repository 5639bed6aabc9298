// Stand-in for the IDE host: builds name matchers. The stand-in's matcher finds the pattern's words (split at spaces
// and '*') in the name in their order, ignoring case.
package com.intellij.psi.codeStyle;

import java.util.Locale;

public final class NameUtil {
  private NameUtil() {
  }

  public static MatcherBuilder buildMatcher(String pattern) {
    return new MatcherBuilder(pattern);
  }

  public static final class MatcherBuilder {
    private final String myPattern;

    public MatcherBuilder(String pattern) {
      myPattern = pattern;
    }

    public MinusculeMatcher build() {
      String pattern = myPattern;
      return new MinusculeMatcher() {
        @Override
        public String getPattern() {
          return pattern;
        }

        @Override
        public boolean matches(String name) {
          if (name == null) return false;
          String lower = name.toLowerCase(Locale.ROOT);
          int from = 0;
          for (String word : pattern.toLowerCase(Locale.ROOT).split("[\\s*]+")) {
            if (word.isEmpty()) continue;
            int at = lower.indexOf(word, from);
            if (at < 0) return false;
            from = at + word.length();
          }
          return true;
        }
      };
    }
  }
}
