/*
 * Shows a read-only, CSS-highlighted copy of the rule that contains a chosen declaration, plus a
 * toolbar action that jumps to that declaration in its source. setDeclaration is the entry point:
 * it finds the enclosing ruleset or XML attribute, copies its text into the viewer and records the
 * navigation target. The viewer is created with the object and is released by dispose.
 */
package com.intellij.psi.css.browse;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.ui.ComponentWithActions;
import com.intellij.openapi.util.IconLoader;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssSourcePreview implements ComponentWithActions, Disposable {

    /**
     * Created during construction and set to null once dispose has released it.
     */
    private Editor myViewer = createEditor();
    private CssDeclaration myDeclaration;
    /**
     * Initialized after myViewer in field order; the action reads myNavigateToElement only when
     * invoked, so it always sees the latest declaration.
     */
    private final ActionGroup myActions = initActions();
    /**
     * Target of the navigate action; it keeps the last non-null declaration passed in.
     */
    private CssDeclaration myNavigateToElement;

    public ActionGroup getToolbarActions() {
        return myActions;
    }

    public JComponent getSearchComponent() {
        return null;
    }

    public String getToolbarPlace() {
        return "unknown";
    }

    public JComponent getToolbarContextComponent() {
        return null;
    }

    @NotNull
    public JComponent getComponent() {
        final JComponent component = myViewer.getComponent();
        return component;
    }

    public boolean isContentBuiltIn() {
        return false;
    }

    @Nullable
    public static Icon getIcon() {
        return CssSupportLoader.CSS_FILE_TYPE.getIcon();
    }

    private ActionGroup initActions() {
        final DefaultActionGroup actions = new DefaultActionGroup();

        actions.add(new AnAction(
                CssBundle.message("css.browser.actions.navigate.to.style.source"),
                CssBundle.message("css.browser.actions.navigate.to.style.source.description"),
                IconLoader.getIcon("/actions/showSource.png")) {
            public void actionPerformed(final AnActionEvent e) {
                // Does nothing until a declaration has been set, or once edits have invalidated
                // its PSI.
                if (myNavigateToElement != null && myNavigateToElement.isValid()) {
                    myNavigateToElement.navigate(true);
                }
            }
        }
        );

        return actions;
    }

    /**
     * Creates a viewer over an empty document, highlighted with the CSS lexer. The caret, line
     * numbers, folding outline, indent guides and marker area are all turned off so that only the
     * text shows.
     */
    private static Editor createEditor() {
        final EditorFactory factory = EditorFactory.getInstance();

        final Editor viewer = factory.createViewer(factory.createDocument(""));

        ((EditorEx) viewer).setHighlighter(new LexerEditorHighlighter(new CssHighlighter(), viewer.getColorsScheme()));
        ((EditorEx) viewer).setEmbeddedIntoDialogWrapper(true);
        ((EditorEx) viewer).setCaretVisible(false);

        final EditorSettings settings = viewer.getSettings();
        settings.setLineMarkerAreaShown(false);
        settings.setIndentGuidesShown(false);
        settings.setLineNumbersShown(false);
        settings.setFoldingOutlineShown(false);
        settings.setAdditionalColumnsCount(0);
        // One extra blank line below the text and no extra columns.
        settings.setAdditionalLinesCount(1);

        return viewer;
    }

    /**
     * A null declaration leaves the viewer text and the navigation target as they were.
     */
    public void setDeclaration(@Nullable final CssDeclaration declaration) {
        myDeclaration = declaration;
        if (declaration != null) {
            PsiElement element;
            element = PsiTreeUtil.getParentOfType(declaration, CssRuleset.class);
            if (element == null) {
                // Falls back to an enclosing XML attribute, such as a style attribute holding
                // inline CSS.
                element = PsiTreeUtil.getParentOfType(declaration, XmlAttribute.class);
            }
            if (element != null) {
                final PsiElement parent = element;
                // Changing the viewer document's text must happen inside a write action.
                new WriteCommandAction(declaration.getProject()) {
                    protected void run(final Result result) throws Throwable {
                        myViewer.getDocument().setText(parent.getText());
                    }
                }.executeSilently();
            }
            // Set even when no enclosing ruleset or attribute was found, so navigation works while
            // the viewer still shows older text.
            myNavigateToElement = declaration;
        }
    }

    /**
     * The null check turns a second call into a no-op.
     */
    public void dispose() {
        if (myViewer != null) {
            EditorFactory.getInstance().releaseEditor(myViewer);
            myViewer = null;
        }
        myDeclaration = null;
    }
}
