/*
 * Hands the inspection framework a fixed list of fourteen CSS inspection classes.
 */
package com.intellij.psi.css;

import com.intellij.codeInspection.InspectionToolProvider;
import com.intellij.psi.css.inspections.CssConvertColorToHexInspection;
import com.intellij.psi.css.inspections.CssConvertColorToRgbInspection;
import com.intellij.psi.css.inspections.CssInvalidElementInspection;
import com.intellij.psi.css.inspections.CssInvalidHtmlTagReferenceInspection;
import com.intellij.psi.css.inspections.CssInvalidImportInspection;
import com.intellij.psi.css.inspections.CssNegativeValueInspection;
import com.intellij.psi.css.inspections.CssNoGenericFontNameInspection;
import com.intellij.psi.css.inspections.CssOptimizeSimilarPropertiesInspection;
import com.intellij.psi.css.inspections.CssOverwrittenPropertiesInspection;
import com.intellij.psi.css.inspections.CssRgbFunctionInspection;
import com.intellij.psi.css.inspections.CssShorthandPropertyValueInspection;
import com.intellij.psi.css.inspections.CssUnitlessNumberInspection;
import com.intellij.psi.css.inspections.CssUnknownPropertyInspection;
import com.intellij.psi.css.inspections.CssUnusedSymbolInspection;

public class CssInspectionsLoader implements InspectionToolProvider
{
  /**
   * A new array is built on each call, so a caller that changes it does not affect later calls. An
   * inspection class that is not listed here is not offered by this provider.
   */
  public Class[] getInspectionClasses() {
    return new Class[] {
      CssOverwrittenPropertiesInspection.class,
      CssNoGenericFontNameInspection.class,
      CssUnitlessNumberInspection.class,
      CssUnknownPropertyInspection.class,
      CssInvalidHtmlTagReferenceInspection.class,
      CssNegativeValueInspection.class,
      CssInvalidElementInspection.class,
      CssRgbFunctionInspection.class,
      CssShorthandPropertyValueInspection.class,
      CssUnusedSymbolInspection.class,
      CssInvalidImportInspection.class,
      CssOptimizeSimilarPropertiesInspection.class,
      CssConvertColorToRgbInspection.class,
      CssConvertColorToHexInspection.class
    };
  }
}
