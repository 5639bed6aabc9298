/*
 * Draws a gutter icon for a CSS color and, when it is clicked, lets the user pick a new color and
 * writes it back into the stylesheet. Subclasses supply the declaration through
 * getCssDeclarationForColorChooser. getClickAction narrows that declaration to one color-bearing
 * PSI element with getSingleColorValue and returns an action only when this succeeds. The action
 * opens a color chooser seeded from the element and formats the chosen color in the notation
 * already used. It then parses the text in a throwaway CSS file and swaps the parsed value into
 * the real tree inside a write command. The icon, tooltip and equality all come from the three
 * constructor values.
 */
package com.intellij.psi.css.browse;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.ui.ColorChooser;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.xml.util.ColorIconCache;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CssColorGutterRenderer extends GutterIconRenderer {

    /**
     * Colors for a multi-color icon; getIcon uses them only when myColor is null.
     */
    private final Color[] myColorValues;
    private final String myTooltip;
    /**
     * Single color for the icon; it takes priority over myColorValues.
     */
    private final Color myColor;

    public CssColorGutterRenderer(final Color[] colorValues, final Color color, final String toolTip) {
        myColorValues = colorValues;
        myTooltip = toolTip;
        myColor = color;
    }

    /**
     * Called on every getClickAction call, so the declaration is read fresh each time; it must not
     * return null, because getSingleColorValue requires a non-null declaration.
     */
    protected abstract CssDeclaration getCssDeclarationForColorChooser();

    /**
     * A null result leaves the icon without a click action; this happens when the declaration is
     * invalid or has no single color value.
     */
    public AnAction getClickAction() {

        final CssDeclaration decl = getCssDeclarationForColorChooser();
        final PsiElement element = getSingleColorValue(decl);

        if (element == null || !element.isValid()) {
            return null;
        }

        return new AnAction() {

            public void actionPerformed(final AnActionEvent e) {
                final DataContext context = e.getDataContext();
                final Editor editor = (Editor) PlatformDataKeys.EDITOR.getData(context);
                if (editor == null) return;

                // The chooser is modal; a null result means the user cancelled, and nothing
                // changes.
                final Color color = ColorChooser.chooseColor(editor.getComponent(), CssBundle.message("css.choose.color.dialog.title"), CssUtil.getColor(element));
                if (color == null) {
                    return;
                }

                final PsiFile file = (PsiFile) e.getData(LangDataKeys.PSI_FILE);
                if (file == null) return;

                final Project project = file.getProject();
                // Gives up if the file cannot be made writable.
                if (!CodeInsightUtilBase.prepareFileForWrite(file)) return;

                final CssTerm term = CssUtil.getColorTerm(element);
                assert term != null;
                final PsiElement child = term.getFirstChild();
                assert child != null;

                // Keeps the existing notation: hsl or hsla functions get HSL text, rgb or rgba get
                // RGB text, and any term that is not a function gets hex. A function with any
                // other name leaves newColor null, so the action does nothing.
                String newColor = null;
                if (child.getNode() instanceof CssFunction) {
                    final CssFunction func = (CssFunction) child.getNode();
                    final String funcName = func.getFunctionName();
                    if ("hsl".equals(funcName) || "hsla".equals(funcName)) {
                        newColor = CssUtil.toHslColor(color);
                    } else if ("rgb".equals(funcName) || "rgba".equals(funcName)) {
                        newColor = CssUtil.toRgbColor(color);
                    }
                } else {
                    newColor = CssUtil.toHexColor(color);
                }

                if (newColor != null) {
                    // The new value is parsed from a tiny stylesheet so that it becomes real CSS
                    // PSI; the first declaration of the first ruleset holds it.
                    final CssFile tempFile = (CssFile) PsiFileFactory.getInstance(project).createFileFromText("dummy.css", ".dummy { color: " + newColor + ";");
                    final CssDeclaration tempDecl = tempFile.getStylesheet().getRulesets()[0].getBlock().getDeclarations()[0];

                    // Checked again because the tree may have changed while the modal chooser was
                    // open.
                    if (element.isValid()) {
                        new WriteCommandAction(project) {
                            protected void run(final Result result) throws Throwable {
                                // A whole term list, which is the plain declaration value, is
                                // replaced by the parsed value; a single term picked out of a
                                // shorthand is replaced only by the parsed value's first child.
                                if (element instanceof CssTermList) {
                                    element.replace(tempDecl.getValue());
                                } else if (element instanceof CssTerm) {
                                    element.replace(tempDecl.getValue().getChildren()[0]);
                                }
                            }
                        }.execute();
                    }
                }
            }

        };
    }

    /**
     * For a longhand declaration, returns its whole value. For a shorthand, takes the first PSI
     * value of every expanded property whose name contains "color" and returns it only if all of
     * them share one element. For example, if border-top-color and border-left-color map to the
     * same term, that term is returned; if they map to different terms, the result is null. The
     * result is also null when no such property has a value.
     */
    @Nullable
    private static PsiElement getSingleColorValue(@NotNull final CssDeclaration decl) {
        if (!decl.isValid()) {
            return null;
        }
        if (decl.isShorthandProperty()) {
            final String[] expanded = decl.expandShorthandProperty();
            PsiElement element = null;
            for (final String s : expanded) {
                if (s.contains("color")) {
                    final PsiElement[] psiValue = decl.getShorthandPsiValue(s);
                    if (psiValue != null) {
                        if (element == null) {
                            element = psiValue[0];
                        } else if (element != psiValue[0]) {
                            element = null;
                            break;
                        }
                    }
                }
            }
            return element;
        }
        return decl.getValue();
    }


    public String getTooltipText() {
        return myTooltip;
    }

    @Nullable
    private Color getColor() {
        return myColor;
    }

    @NotNull
    public Icon getIcon() {
        // Fallback when neither a single color nor a color array was given.
        Icon icon = EmptyIcon.ICON_8;

        final Color color = getColor();
        if (color != null) {
            icon = ColorIconCache.getIconCache().getIcon(color, 8);
        } else if (myColorValues != null) {
            icon = new ColorIconCache.ColorIcon(8, myColorValues);
        }

        return icon;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        // Requires the exact same class, so renderers of two different subclasses are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        final CssColorGutterRenderer that = (CssColorGutterRenderer) o;

        return Comparing.equal(getColor(), that.getColor()) &&
                Arrays.equals(myColorValues, that.myColorValues) &&
                Comparing.strEqual(getTooltipText(), that.getTooltipText());
    }

    /**
     * Leaves out the tooltip, which still agrees with equals, because equal renderers share both
     * color and array.
     */
    public int hashCode() {
        final Color color = getColor();
        int result = color != null ? color.hashCode() : 0;
        result = 31 * result + (myColorValues != null ? Arrays.hashCode(myColorValues) : 0);

        return result;
    }
}
