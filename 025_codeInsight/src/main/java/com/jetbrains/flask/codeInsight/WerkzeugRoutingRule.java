package com.jetbrains.flask.codeInsight;

import com.intellij.openapi.util.TextRange;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Werkzeug URL rule as Flask's route decorator takes it, e.g. "/user/&lt;int:id&gt;/&lt;name&gt;": its variable parts.
 */
public class WerkzeugRoutingRule {
  // <name>, <converter:name> or <converter(arguments):name>
  private static final Pattern PARAMETER = Pattern.compile("<(?:(\\w+)(?:\\((.*?)\\))?:)?(\\w+)>");

  public final List<Parameter> parameters;

  private WerkzeugRoutingRule(List<Parameter> parameters) {
    this.parameters = Collections.unmodifiableList(parameters);
  }

  /**
   * The rule written in the literal; the parameters' ranges are in the literal's text.
   */
  @NotNull
  public static WerkzeugRoutingRule parse(@NotNull PyStringLiteralExpression literal) {
    String value = literal.getStringValue();
    String text = literal.getText();
    int shift = text == null ? 0 : Math.max(text.indexOf(value), 0);
    return parse(value, shift);
  }

  @NotNull
  static WerkzeugRoutingRule parse(@NotNull String rule, int shift) {
    List<Parameter> parameters = new ArrayList<Parameter>();
    Matcher matcher = PARAMETER.matcher(rule);
    while (matcher.find()) {
      TextRange range = new TextRange(shift + matcher.start(3), shift + matcher.end(3));
      parameters.add(new Parameter(matcher.group(3), matcher.group(1), range));
    }
    return new WerkzeugRoutingRule(parameters);
  }

  /**
   * A variable part of the rule: its name, its converter (null for the default one) and where its name stands.
   */
  public static class Parameter {
    public final String name;
    @Nullable public final String converter;
    public final TextRange range;

    Parameter(String name, @Nullable String converter, TextRange range) {
      this.name = name;
      this.converter = converter;
      this.range = range;
    }
  }
}
