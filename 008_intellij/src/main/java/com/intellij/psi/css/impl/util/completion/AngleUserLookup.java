/*
 * Completion lookup for angle values. It hooks into MyUserLookupBase and adds a template variable
 * whose default is a unit suffix and whose choices come from getSuffices. Subclasses override
 * getSuffices, getDefaultSuffix and getPresentation to reuse the same variable for other unit
 * kinds. Equality is by type, so instances of one class are interchangeable.
 */
package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.psi.css.CssBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class AngleUserLookup extends MyUserLookupBase {
  @NonNls private static final String[] ANGLE_SUFFIXES = new String[]{"deg", "grad", "rad"};
  @NonNls private static final String DEFAULT_SUFFIX = "deg";

  /**
   * Both the default value and the fixed suffix are empty, so the unit is supplied only through
   * the suffixes variable added after.
   */
  String getDefaultValue() {
    return "";
  }

  String getSuffix() {
    return "";
  }

  String getDefaultSuffix() {
    return DEFAULT_SUFFIX;
  }

  /**
   * Matching is exact and case-sensitive: "deg" matches, "DEG" does not.
   */
  public static boolean isAngleSuffix(@NotNull String suffix){
    return Arrays.asList(ANGLE_SUFFIXES).contains(suffix);
  }

  /**
   * The variable's result is always the default suffix, and its lookup list is built from
   * getSuffices, so a subclass changes both by overriding those two methods. The final true
   * argument is passed as addVariable's always-stop flag.
   */
  void addAdditionalVariablesAfter(Template template) {
    final TextResult defaultValue = new TextResult(getDefaultSuffix());

    final Expression exp = new Expression(){
      public Result calculateResult(ExpressionContext context) {
        return defaultValue;
      }

      // Returning null gives no quick result, so only the full result above supplies the default.
      public Result calculateQuickResult(ExpressionContext context) {
        return null;
      }

      public LookupElement[] calculateLookupItems(ExpressionContext expressionContext) {
        return getLookupItems();
      }
    };

    template.addVariable("suffixes", exp, exp, true);
  }

  String[] getSuffices() {
    return ANGLE_SUFFIXES;
  }

  private LookupElement[] getLookupItems(){
    final List<LookupElement> result = new ArrayList<LookupElement>();

    for (final String suffix : getSuffices()) {
      result.add(LookupElementBuilder.create(suffix));
    }

    return result.toArray(new LookupElement[result.size()]);
  }

  public String getPresentation() {
    return CssBundle.message("angle.in.lookup");
  }

  /**
   * Any AngleUserLookup, subclasses included, passes this check. hashCode is a per-class constant.
   */
  public boolean equals(Object object) {
		return object instanceof AngleUserLookup;
	}

	public int hashCode() {
		return AngleUserLookup.class.hashCode();
	}
}
