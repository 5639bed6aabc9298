package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.CssTerm;
import com.intellij.util.Processor;
import com.intellij.xml.util.ColorSampleLookupValue;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;

/**
 * Helpers of the CSS support.
 */
public final class CssUtil {
  private static final Pattern RGB_FUNCTION = Pattern.compile("(?i)rgb\\(([^,]+),([^,]+),([^,)]+)\\)");

  private CssUtil() {
  }

  /** Puts the text in place of the token's. */
  public static void replaceToken(XmlToken token, String text) {
    ((LeafElement)token.getNode()).replaceWithText(text);
  }

  /** True for the property name of a declaration. */
  public static boolean isCssDeclaration(PsiElement place) {
    return place != null && place.getNode() != null && place.getNode().getElementType() == CssElementTypes.CSS_IDENT
           && place.getParent() instanceof CssDeclaration && place.getPrevSibling() == null;
  }

  /** True for a declaration of an @font-face rule. */
  public static boolean isInsideFontFace(PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      if (e.getNode() != null && e.getNode().getElementType() == CssElementTypes.CSS_FONTFACE) return true;
    }
    return false;
  }

  /** True for an identifier token. */
  public static boolean isIdent(PsiElement element) {
    return element != null && element.getNode() != null && element.getNode().getElementType() == CssElementTypes.CSS_IDENT;
  }

  /**
   * Hands the file to the processor, then each file its imports name (and theirs), each once, until the processor
   * says stop.
   */
  public static boolean processFileWithImports(CssFile file, Processor<CssFile> processor) {
    return processFileWithImports(file, processor, new HashSet<CssFile>());
  }

  private static boolean processFileWithImports(CssFile file, Processor<CssFile> processor, Set<CssFile> processed) {
    if (file == null || !processed.add(file)) return true;
    if (!processor.process(file)) return false;
    CssStylesheet stylesheet = file.getStylesheet();
    if (stylesheet == null) return true;
    for (CssImport cssImport : stylesheet.getImports()) {
      PsiElement target = cssImport.resolve();
      if (target instanceof CssFile && !processFileWithImports((CssFile)target, processor, processed)) return false;
    }
    return true;
  }

  /** The declaration the element is in. */
  public static CssDeclaration getDeclaration(PsiElement place) {
    return PsiTreeUtil.getParentOfType(place, CssDeclaration.class);
  }

  /**
   * The colour a term stands for: #rgb or #rrggbb, rgb(r, g, b) with numbers from 0 to 255 or percentages, or a colour name;
   * null for any other text or for a component out of range.
   */
  public static Color getColor(PsiElement element) {
    final String text = element.getText().trim();
    if (text.startsWith("#")) {
      String hex = text.substring(1);
      if (hex.length() == 3) {
        hex = new String(new char[]{hex.charAt(0), hex.charAt(0), hex.charAt(1), hex.charAt(1), hex.charAt(2), hex.charAt(2)});
      }
      if (!hex.matches("[0-9a-fA-F]{6}")) return null;
      return new Color(Integer.parseInt(hex, 16));
    }
    final Matcher rgb = RGB_FUNCTION.matcher(text);
    if (rgb.matches()) {
      final int[] components = new int[3];
      for (int i = 0; i < 3; i++) {
        final String component = rgb.group(i + 1).trim();
        final double value;
        try {
          value = component.endsWith("%")
                  ? Double.parseDouble(component.substring(0, component.length() - 1)) * 255 / 100
                  : Double.parseDouble(component);
        }
        catch (NumberFormatException e) {
          return null;
        }
        if (value < 0 || value > 255) return null;
        components[i] = (int)Math.round(value);
      }
      return new Color(components[0], components[1], components[2]);
    }
    final String hexCode = ColorSampleLookupValue.getHexCodeForColorName(text.toLowerCase());
    return hexCode == null || !hexCode.startsWith("#") ? null : new Color(Integer.parseInt(hexCode.substring(1), 16));
  }

  /** The colour as #rrggbb. */
  public static String toHexColor(Color color) {
    return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  /** The media of the nearest @media rule around the element; null outside any. */
  public static CssMediumList getMediumList(PsiElement element) {
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent.getNode() != null && parent.getNode().getElementType() == CssElementTypes.CSS_MEDIA) {
        return PsiTreeUtil.getChildOfType(parent, CssMediumList.class);
      }
    }
    return null;
  }

  /** The term that holds a colour value: the element itself, or the first term under it. */
  public static CssTerm getColorTerm(PsiElement element) {
    return element instanceof CssTerm ? (CssTerm)element : PsiTreeUtil.findChildOfType(element, CssTerm.class);
  }

  /** The colour as rgb(r, g, b). */
  public static String toRgbColor(Color color) {
    return "rgb(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ")";
  }

  /** The colour as hsl(h, s%, l%). */
  public static String toHslColor(Color color) {
    final float r = color.getRed() / 255f, g = color.getGreen() / 255f, b = color.getBlue() / 255f;
    final float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
    final float l = (max + min) / 2, d = max - min;
    float h = 0, s = 0;
    if (d != 0) {
      s = d / (1 - Math.abs(2 * l - 1));
      h = max == r ? ((g - b) / d + 6) % 6 : max == g ? (b - r) / d + 2 : (r - g) / d + 4;
    }
    return "hsl(" + Math.round(h * 60) + ", " + Math.round(s * 100) + "%, " + Math.round(l * 100) + "%)";
  }
}
