/*
 * Draws a colored square in the gutter for a SASS color value and lets the user change it.
 * getColor parses three- or six-digit hex literals and named colors, and toHexColor turns a Color
 * back into six hex digits. A click opens a color chooser and, inside a write command, replaces
 * the element with a freshly parsed '#rrggbb' token. It then updates the stored element and color,
 * which the icon and equality use.
 */
package org.jetbrains.plugins.sass.annotator;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.ui.ColorChooser;
import com.intellij.util.ui.ColorIcon;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.xml.util.ColorSampleLookupValue;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSBundle;
import org.jetbrains.plugins.sass.psi.SASSFile;

public class SASSColorGutterRenderer extends GutterIconRenderer {
    /**
     * Used when no color is stored, so the gutter still gets an 8-pixel icon.
     */
    private static final Icon EMPTY_ICON = EmptyIcon.ICON_8;

    /**
     * Both fields change after a successful edit in the click action, so equals and hashCode
     * follow the current element and color.
     */
    private PsiElement myElement;
    private Color      myColor;

    public SASSColorGutterRenderer(@NotNull PsiElement element, Color color) {
        myElement = element;
        myColor = color;
    }

    @Nullable
    public static Color getColor(PsiElement element) {
        // Invalid elements and whitespace or comment leaves have no color, so callers can pass any
        // leaf here.
        if (!element.isValid() || element instanceof PsiWhiteSpace || element instanceof PsiComment) {
            return null;
        }
        return getColor(element.getText());
    }

    public AnAction getClickAction() {
        // No click action is offered without a stored color.
        if (myColor != null) {

            @SuppressWarnings("unchecked") final AnAction action = new AnAction() {
                @SuppressWarnings("ConstantConditions")
                public void actionPerformed(AnActionEvent e) {
                    final Editor editor = PlatformDataKeys.EDITOR.getData(e.getDataContext());
                    if (editor != null) {
                        Color newColor = ColorChooser.chooseColor(editor.getComponent(), SASSBundle.message("sass.annotator.choose.color"), myColor);
                        if (newColor != null) {
                            Project project = editor.getProject();
                            PsiFile file = myElement.getContainingFile();
                            // Stops without changes when the file cannot be prepared for writing.
                            if (!CodeInsightUtilBase.prepareFileForWrite(file)) {
                                return;
                            }
                            final PsiFileFactory factory = PsiFileFactory.getInstance(project);
                            // Parsing '#' plus the hex digits as a throwaway SASS file yields a
                            // real token whose first child becomes the replacement; Color(255, 0,
                            // 170) gives "#ff00aa".
                            final SASSFile dummyFile = (SASSFile) factory.createFileFromText("dummy.sass", '#' + toHexColor(newColor));
                            // The element may have become invalid while the chooser dialog was
                            // open.
                            if (myElement.isValid()) {
                                new WriteCommandAction(project) {
                                    protected void run(Result result) throws Throwable {
                                        // replace returns the inserted element, and keeping it
                                        // lets a later click edit the new token rather than the
                                        // discarded one.
                                        myElement = myElement.replace(dummyFile.getChildren()[0]);
                                        myColor = newColor;
                                    }
                                }.execute();
                            }
                        }
                    }
                }
            };
            return action;
        }

        return null;
    }

    public String getTooltipText() {
        // Reads the color from the current element text each time instead of using myColor.
        Color color = getColor(myElement);
        if (color == null) {
            return null;
        }

        StringBuilder buf = new StringBuilder("<html><body>");
        buf.append("<table style=\"padding: 2px 0;\" cellspacing=\"2\">");
        buf.append("<tr><td valign=\"bottom\">color:</td><td style=\"background-color:");

        @SuppressWarnings("UnnecessaryLocalVariable")
        float hsb[] = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        // The swatch text is black on bright colors and white on dark ones. Yellow (255, 255, 0)
        // has brightness 1.0 and gets black; navy (0, 0, 128) has about 0.5 and gets white.
        String colorName = hsb[2] > 0.7 ? "black" : "white";

        String hexColor = toHexColor(color);
        buf.append('#').append(hexColor);
        buf.append("; color:").append(colorName).append("; font-family: monospaced;\" valign=\"bottom\">#").append(hexColor).append("</td></tr>");
        buf.append("</table>");
        buf.append("</body></html>");

        return buf.toString();
    }

    @NotNull
    public Icon getIcon() {
        Icon icon = EMPTY_ICON;
        if (myColor != null) {
            icon = new ColorIcon(8, myColor);
        }
        assert icon != null;
        return icon;
    }

    public static Color getColor(String value) {
        // Text starting with '#' is used as is. Other text is lowercased and looked up as a color
        // name, and a null lookup result gives null.
        String hexValue = value.charAt(0) == '#' ?
                          value : ColorSampleLookupValue.getHexCodeForColorName(value.toLowerCase());
        if (hexValue != null) {
            String s = hexValue.substring(1);
            // The short form doubles each digit, so "f0a" becomes "ff00aa", which decodes as red
            // 255, green 0, blue 170.
            if (s.length() == 3) {
                StringBuilder buf = new StringBuilder(6);
                buf.append(s.charAt(0)).append(s.charAt(0));
                buf.append(s.charAt(1)).append(s.charAt(1));
                buf.append(s.charAt(2)).append(s.charAt(2));
                s = buf.toString();
            }
            try {
                return Color.decode("0x" + s);
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Alpha is dropped and each channel is padded to two digits, so Color(10, 255, 0) gives
     * "0aff00", with no '#'.
     */
    public static String toHexColor(@NotNull Color color) {
        StringBuffer colorBuffer = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            String hexValue = Integer.toHexString(i == 0 ? color.getRed() : i == 1 ? color.getGreen() : color.getBlue());
            if (hexValue.length() < 2) {
                colorBuffer.append('0');
            }
            colorBuffer.append(hexValue);
        }
        return colorBuffer.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SASSColorGutterRenderer renderer = (SASSColorGutterRenderer) o;

        if (myColor != null ? !myColor.equals(renderer.myColor) : renderer.myColor != null) return false;
        if (myElement != null ? !myElement.equals(renderer.myElement) : renderer.myElement != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = myElement != null ? myElement.hashCode() : 0;
        result = 31 * result + (myColor != null ? myColor.hashCode() : 0);
        return result;
    }
}
