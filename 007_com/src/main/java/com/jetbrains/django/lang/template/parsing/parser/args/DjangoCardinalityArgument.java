/*
 * Parses a wrapped tag argument over and over, stopping at the first failure or at the maximum,
 * and succeeds when the number of successful parses reaches the minimum.
 */
package com.jetbrains.django.lang.template.parsing.parser.args;

import com.intellij.jinja.template.parsing.parser.DjangoTemplateParsing;
import com.intellij.lang.PsiBuilder;

public class DjangoCardinalityArgument extends DjangoTagArgument {
  private final int myMin;
  private final int myMax;
  private final DjangoTagArgument myArgument;

  public DjangoCardinalityArgument(DjangoTagArgument argument, int min, int max) {
    myMin = min;
    // A max of -1 means there is no upper bound, so the loop runs until the wrapped argument
    // fails.
    if (max == -1) max = Integer.MAX_VALUE;
    myMax = max;
    myArgument = argument;
  }

  @Override
  public boolean parse(PsiBuilder builder, DjangoTemplateParsing templateParser) {
    int i;
    for (i=0; i<myMax;i++) {
      final boolean res = myArgument.parse(builder, templateParser);
      if (!res) break;
    }
    // Example: with min 1, if the first inner parse fails then i is 0, so the inner error is
    // reported and false is returned; with min 0 the same input succeeds.
    if (i<myMin) {
      final String error = myArgument.getError();
      if (error != null) {
        builder.error(error);
      }
      return false;
    }

    return true;
  }
}
