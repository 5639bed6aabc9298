package com.intellij.lang.javascript.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.ListTable;
import com.intellij.codeInspection.ui.ListWrappingTableModel;
import com.intellij.codeInspection.ui.RemoveAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.VariableAccessUtil;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.util.Icons;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSMismatchedCollectionQueryUpdateInspection extends JSInspection {
    @NonNls
    public String queries = "trace,write";
    @NonNls
    public String updates = "pop,push,shift,splice,unshift";
    private final List<String> myQueryNames = new ArrayList();
    private final List<String> myUpdateNames = new ArrayList();

    /**
     * The lists start from the default strings so that matching works before any settings are
     * read.
     */
    public JSMismatchedCollectionQueryUpdateInspection() {
        parseString(this.queries, this.myQueryNames);
        parseString(this.updates, this.myUpdateNames);
    }

    /**
     * The previous contents are cleared, so reparsing replaces the list rather than appending to
     * it.
     */
    private static void parseString(String string, Collection<String> out) {
        out.clear();
        out.addAll(StringUtil.split(string, ","));
    }

    /**
     * Joins with commas and drops the trailing one: [pop, push] becomes "pop,push". An empty
     * collection gives "".
     */
    private static String formatString(Collection<String> collection) {
        int count = collection.size();
        if (count > 0) {
            StringBuilder line = new StringBuilder();
            for (String aList : collection) line.append(aList).append(',');
            return line.toString().substring(0, line.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * super.readSettings fills the public comma-separated strings. The working lists must be
     * reparsed after it, or they would keep the old entries.
     */
    public void readSettings(Element node) throws InvalidDataException {
        super.readSettings(node);
        parseString(this.queries, this.myQueryNames);
        parseString(this.updates, this.myUpdateNames);
    }

    /**
     * The lists are flattened into the public strings before super writes them. Reversing the
     * order would save the previous strings.
     */
    public void writeSettings(Element node) throws WriteExternalException {
        this.queries = formatString(this.myQueryNames);
        this.updates = formatString(this.myUpdateNames);
        super.writeSettings(node);
    }

    public boolean isEnabledByDefault() {
        return true;
    }

    @Nls
    @NotNull
    public String getDisplayName() {
        String message = JSBundle.message("js.mismatched.update.collection.inspection.name", new Object[0]);
        if (message == null) {
            throw new IllegalStateException("@NotNull method com/intellij/lang/javascript/inspections/JSMismatchedCollectionQueryUpdateInspection.getDisplayName must not return null");
        } else {
            return message;
        }
    }

    @NotNull
    public String getShortName() {
        if ("JSMismatchedCollectionQueryUpdateInspection" == null) {
            throw new IllegalStateException("@NotNull method com/intellij/lang/javascript/inspections/JSMismatchedCollectionQueryUpdateInspection.getShortName must not return null");
        } else {
            return "JSMismatchedCollectionQueryUpdateInspection";
        }
    }

    protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
        return new MismatchedCollectionQueryUpdateVisitor(holder);
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        HighlightDisplayLevel level = HighlightDisplayLevel.WARNING;
        if (level == null) {
            throw new IllegalStateException("@NotNull method com/intellij/lang/javascript/inspections/JSMismatchedCollectionQueryUpdateInspection.getDefaultLevel must not return null");
        } else {
            return level;
        }
    }

    /**
     * Array is matched on the full type text, Vector on its short type name.
     */
    private static boolean isCollectionType(JSType type) {
        return "Array".equals(type.getTypeText()) || isVector(type);
    }

    private static boolean isVector(JSType type) {
        String shortName = JSResolveUtil.getShortTypeName(type.getTypeText(), false);
        return "Vector".equals(shortName);
    }

    private class MismatchedCollectionQueryUpdateVisitor extends JSElementVisitor {
        private ProblemsHolder myHolder;
        private JSType myType;

        public MismatchedCollectionQueryUpdateVisitor(ProblemsHolder holder) {
            this.myHolder = holder;
        }

        /**
         * The name identifier is highlighted when present; otherwise the whole variable is.
         */
        private void registerError(JSVariable variable, boolean updated) {
            PsiElement target = variable.getNameIdentifier();
            if (target == null) {
                target = variable;
            }

            this.myHolder.registerProblem((PsiElement) target, JSBundle.message(updated ? "collection.updated.but.not.queried" : "collection.queried.but.not.update"), new LocalQuickFix[0]);
        }

        public void visitJSVarStatement(JSVarStatement varStatement) {
            super.visitJSVarStatement(varStatement);
            // The scope searched is the nearest enclosing block. Without one, only declarations
            // placed directly in a class body are checked. Other top-level declarations are
            // ignored.
            PsiElement parent = PsiTreeUtil.getParentOfType(varStatement, JSBlockStatement.class);
            if (parent == null) {
                parent = varStatement.getParent();
                if (!(parent instanceof JSClass)) {
                    return;
                }
            }

            JSVariable[] variables = varStatement.getVariables();
            int count = variables.length;

            for (int i = 0; i < count; ++i) {
                JSVariable variable = variables[i];
                this.process(variable, (JSElement) parent);
            }

        }

        private void process(@NotNull JSVariable variable, @NotNull JSElement parent) {
            if (variable == null) {
                throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/intellij/lang/javascript/inspections/JSMismatchedCollectionQueryUpdateInspection$MismatchedCollectionQueryUpdateVisitor.process must not be null");
            } else if (parent == null) {
                throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/intellij/lang/javascript/inspections/JSMismatchedCollectionQueryUpdateInspection$MismatchedCollectionQueryUpdateVisitor.process must not be null");
            } else {
                // Inside a class body only private fields are checked. Fields that are not
                // private, or that have no attribute list, are skipped.
                if (parent instanceof JSClass) {
                    JSAttributeList attributes = variable.getAttributeList();
                    if (attributes == null || attributes.getAccessType() != JSAttributeList.AccessType.PRIVATE) {
                        return;
                    }
                }

                // The type is kept on the visitor because isEmptyInitializer reads it through
                // isVector. It must therefore be set before collectionContentsAreUpdated runs.
                this.myType = variable.getType();
                if (!JSMismatchedCollectionQueryUpdateInspection.isCollectionType(this.myType)) {
                    return;
                }

                boolean updateCalled = this.collectionContentsAreUpdated(variable, parent);
                boolean queryCalled = this.collectionContentsAreQueried(variable, parent);
                // A problem is reported only when exactly one side was found. Both true or both
                // false means a consistent use, so nothing is reported. The flag passed on picks
                // the message: updated true gives "updated but not queried", otherwise "queried
                // but not updated".
                if (queryCalled == updateCalled) {
                    return;
                }

                this.registerError(variable, updateCalled);
            }
        }

        private boolean collectionContentsAreQueried(JSVariable variable, JSElement parent) {
            if (this.collectionQueryCalled(variable, parent)) {
                return true;
            } else if (VariableAccessUtil.variableIsAssignedFrom(variable, parent)) {
                return true;
            } else if (VariableAccessUtil.variableIsReturned(variable, parent)) {
                return true;
            } else if (VariableAccessUtil.variableIsPassedAsMethodArgument(variable, parent)) {
                return true;
            } else {
                return VariableAccessUtil.variableIsUsedInArrayLiteral(variable, parent);
            }
        }

        /**
         * Being returned, passed as an argument, or placed in an array literal counts as an update
         * here and also as a query below. Such a variable therefore always ends up with both flags
         * true and is never reported.
         */
        private boolean collectionContentsAreUpdated(JSVariable variable, JSElement parent) {
            if (this.collectionUpdateCalled(variable, parent)) {
                return true;
            } else {
                JSExpression initializer = variable.getInitializer();
                // A non-empty initializer counts as an update: var a = [1, 2] is filled, var a =
                // [] is not.
                if (initializer != null && !this.isEmptyInitializer(initializer)) {
                    return true;
                } else if (VariableAccessUtil.variableIsAssigned(variable, parent)) {
                    return true;
                } else if (VariableAccessUtil.variableIsReturned(variable, parent)) {
                    return true;
                } else if (VariableAccessUtil.variableIsPassedAsMethodArgument(variable, parent)) {
                    return true;
                } else {
                    return VariableAccessUtil.variableIsUsedInArrayLiteral(variable, parent);
                }
            }
        }

        /**
         * Only an empty literal or an argument-free constructor counts as empty. [] and new
         * Array() are empty; [1] and new Array(5) are not. Any other initializer, such as a call
         * or a reference, counts as not empty.
         */
        private boolean isEmptyInitializer(@NotNull JSExpression initializer) {
            if (initializer == null) {
                throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/intellij/lang/javascript/inspections/JSMismatchedCollectionQueryUpdateInspection$MismatchedCollectionQueryUpdateVisitor.isEmptyInitializer must not be null");
            } else {
                if (initializer instanceof JSArrayLiteralExpression) {
                    JSExpression[] expressions = ((JSArrayLiteralExpression) initializer).getExpressions();
                    if (expressions.length != 0) {
                        return false;
                    }
                } else {
                    if (!(initializer instanceof JSNewExpression)) {
                        return false;
                    }

                    JSArgumentList list = ((JSNewExpression) initializer).getArgumentList();
                    // For a Vector, constructor arguments are ignored. Only an array literal that
                    // is a direct child of the new expression makes it non-empty.
                    if (list == null || JSMismatchedCollectionQueryUpdateInspection.isVector(this.myType)) {
                        ASTNode node = initializer.getNode();
                        if (node != null) {
                            ASTNode literalNode = node.findChildByType(JSElementTypes.ARRAY_LITERAL_EXPRESSION);
                            if (literalNode != null) {
                                JSArrayLiteralExpression literal = (JSArrayLiteralExpression) literalNode.getPsi(JSArrayLiteralExpression.class);
                                if (literal != null && literal.getExpressions().length != 0) {
                                    return false;
                                }
                            }
                        }
                        return true;
                    }

                    JSExpression[] arguments = list.getArguments();
                    if (arguments.length != 0) {
                        return false;
                    }
                }

                return true;
            }
        }

        /**
         * The visitor walks the whole scope element, so a use anywhere in it counts, before or
         * after the declaration.
         */
        private boolean collectionQueryCalled(JSVariable variable, JSElement statement) {
            JSMismatchedCollectionQueryUpdateInspection.CollectionQueryCalledVisitor visitor = new JSMismatchedCollectionQueryUpdateInspection.CollectionQueryCalledVisitor(variable);
            statement.accept(visitor);
            return visitor.isQueryCalled();
        }

        private boolean collectionUpdateCalled(@NotNull JSVariable variable, @NotNull JSElement statement) {
            if (variable == null) {
                throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/intellij/lang/javascript/inspections/JSMismatchedCollectionQueryUpdateInspection$MismatchedCollectionQueryUpdateVisitor.collectionUpdateCalled must not be null");
            } else if (statement == null) {
                throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/intellij/lang/javascript/inspections/JSMismatchedCollectionQueryUpdateInspection$MismatchedCollectionQueryUpdateVisitor.collectionUpdateCalled must not be null");
            } else {
                JSMismatchedCollectionQueryUpdateInspection.CollectionUpdateCalledVisitor visitor = new JSMismatchedCollectionQueryUpdateInspection.CollectionUpdateCalledVisitor(variable);
                statement.accept(visitor);
                return visitor.isUpdateCalled();
            }
        }
    }

    private abstract static class Visitor extends JSRecursiveElementVisitor {
        protected final JSVariable myVariable;

        public Visitor(JSVariable variable) {
            this.myVariable = variable;
        }

        /**
         * The callee must resolve to a function, otherwise there is no match. The name matches if
         * it begins with any configured entry, so an entry push also matches pushAll. An exact
         * match is the same case as a prefix match.
         */
        protected static boolean checkMethodName(JSExpression expression, Collection<String> names) {
            PsiReference reference = expression.getReference();
            if (reference == null) {
                return false;
            } else {
                PsiElement function = reference.resolve();
                if (!(function instanceof JSFunction)) {
                    return false;
                } else {
                    String name = ((JSFunction) function).getName();
                    if (name == null) {
                        return false;
                    } else if (names.contains(name)) {
                        return true;
                    } else {
                        boolean result = false;
                        Iterator<String> iterator = names.iterator();

                        while (iterator.hasNext()) {
                            String name2 = (String) iterator.next();
                            if (name.startsWith(name2)) {
                                result = true;
                                break;
                            }
                        }

                        return !result ? false : true;
                    }
                }
            }
        }

        /**
         * Parentheses are unwrapped, so (a).push(1) is still recognised. A missing qualifier, as
         * in an unqualified call, is not a reference and gives false.
         */
        protected boolean checkReference(PsiElement element) {
            if (element instanceof JSReferenceExpression) {
                element = ((JSReferenceExpression) element).resolve();
                return this.myVariable.equals(element);
            } else {
                return element instanceof JSParenthesizedExpression ? this.checkReference(((JSParenthesizedExpression) element).getInnerExpression()) : false;
            }
        }
    }

    private class CollectionUpdateCalledVisitor extends Visitor {
        private boolean updated;

        public CollectionUpdateCalledVisitor(JSVariable variable) {
            super(variable);
        }

        /**
         * The tree walk stops as soon as an update has been found. The query visitor walks
         * everything but guards each check with its flag.
         */
        public void visitElement(PsiElement element) {
            if (!this.updated) {
                super.visitElement(element);
            }

        }

        public void visitJSCallExpression(JSCallExpression node) {
            super.visitJSCallExpression(node);
            if (!this.updated) {
                JSExpression expression = node.getMethodExpression();
                if (expression instanceof JSReferenceExpression) {
                    if (!Visitor.checkMethodName(expression, JSMismatchedCollectionQueryUpdateInspection.this.myUpdateNames)) {
                        return;
                    }

                    PsiElement qualifier = ((JSReferenceExpression) expression).getQualifier();
                    if (this.checkReference(qualifier)) {
                        this.updated = true;
                    }
                }
            }

        }

        public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression propertyAccess) {
            super.visitJSIndexedPropertyAccessExpression(propertyAccess);
            if (!this.updated) {
                PsiElement parent = propertyAccess.getParent();
                // An indexed access on the left of an assignment, as in a[i] = v, is an update.
                // The query visitor counts every other indexed access as a query.
                if (parent instanceof JSDefinitionExpression) {
                    JSExpression qualifier = propertyAccess.getQualifier();
                    this.updated = this.checkReference(qualifier);
                }
            }

        }

        public boolean isUpdateCalled() {
            return this.updated;
        }
    }

    private class CollectionQueryCalledVisitor extends Visitor {
        private boolean queried;

        public CollectionQueryCalledVisitor(JSVariable variable) {
            super(variable);
        }

        public void visitJSCallExpression(JSCallExpression node) {
            super.visitJSCallExpression(node);
            if (!this.queried) {
                PsiElement parent = node.getParent();
                JSExpression expression = node.getMethodExpression();
                if (expression instanceof JSReferenceExpression) {
                    // A call whose result is used counts as a query whatever its name, so x =
                    // a.pop() is a query. A call standing alone as a statement counts only if its
                    // name matches the query list. So a.push(1); alone is not a query, but
                    // trace(a) style calls on the variable are.
                    if (parent instanceof JSExpressionStatement && !Visitor.checkMethodName(expression, JSMismatchedCollectionQueryUpdateInspection.this.myQueryNames)) {
                        return;
                    }

                    PsiElement qualifier = ((JSReferenceExpression) expression).getQualifier();
                    if (this.checkReference(qualifier)) {
                        this.queried = true;
                    }
                }
            }

        }

        /**
         * Iterating over the variable with for-in counts as a query.
         */
        public void visitJSForInStatement(JSForInStatement statement) {
            super.visitJSForInStatement(statement);
            if (!this.queried) {
                JSExpression collectionExpression = statement.getCollectionExpression();
                this.queried = this.checkReference(collectionExpression);
            }

        }

        public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression propertyAccess) {
            super.visitJSIndexedPropertyAccessExpression(propertyAccess);
            if (!this.queried) {
                PsiElement parent = propertyAccess.getParent();
                if (!(parent instanceof JSDefinitionExpression)) {
                    JSExpression qualifier = propertyAccess.getQualifier();
                    this.queried = this.checkReference(qualifier);
                }
            }

        }

        public boolean isQueryCalled() {
            return this.queried;
        }
    }

    public JComponent createOptionsPanel() {
        GridBagConstraints gc = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());
        ListWrappingTableModel myQueryTableModel = new ListWrappingTableModel(this.myQueryNames, "Query name starts with");
        final ListTable myQueryTable = new ListTable(myQueryTableModel);
        JScrollPane queryScrollPane = ScrollPaneFactory.createScrollPane(myQueryTable);
        ActionToolbar queryToolbar = createAddRemoveToolbar(myQueryTable);
        ListWrappingTableModel myUpdateTableModel = new ListWrappingTableModel(this.myUpdateNames, "Update name starts with");
        final ListTable myUpdateTable = new ListTable(myUpdateTableModel);
        JScrollPane updateScrollPane = ScrollPaneFactory.createScrollPane(myUpdateTable);
        ActionToolbar updateToolbar = createAddRemoveToolbar(myUpdateTable);

        // Toolbars sit in row 0 and fill horizontally. The tables in row 1 take all extra space in
        // both directions, queries in column 0 and updates in column 1.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets.left = 4;
        gc.insets.right = 4;
        gc.fill = GridBagConstraints.HORIZONTAL;

        panel.add(queryToolbar.getComponent(), gc);
        gc.gridx = 1;
        panel.add(updateToolbar.getComponent(), gc);
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;

        panel.add(queryScrollPane, gc);
        gc.gridx = 1;
        panel.add(updateScrollPane, gc);
        return panel;
    }

    private static ActionToolbar createAddRemoveToolbar(final ListTable table) {
        AnAction addAction = new AnAction("add", "", Icons.ADD_ICON) {
            public void actionPerformed(AnActionEvent e) {
                final ListWrappingTableModel tableModel = (ListWrappingTableModel) table.getModel();
                tableModel.addRow();
                // This runs after the current event, so the added row is present before the table
                // scrolls to it and starts editing it. The new row is taken to be the last one.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        int index = tableModel.getRowCount() - 1;
                        Rectangle rect = table.getCellRect(index, 0, true);
                        table.scrollRectToVisible(rect);
                        table.editCellAt(index, 0);
                        ListSelectionModel selectionModel = table.getSelectionModel();
                        selectionModel.setSelectionInterval(index, index);
                        TableCellEditor editor = table.getCellEditor();
                        Component component = editor.getTableCellEditorComponent(table, null, true, index, 0);
                        component.requestFocus();
                    }
                });
            }
        };
        AnAction removeAction = new AnAction("remove", "", Icons.DELETE_ICON) {
            final RemoveAction myRemoveAction = new RemoveAction(table);

            public void actionPerformed(AnActionEvent e) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        // A pending edit is stopped first so that the edited value is committed
                        // before rows are removed.
                        TableCellEditor editor = table.getCellEditor();
                        if (editor != null) {
                            editor.stopCellEditing();
                        }

                        ListSelectionModel selectionModel = table.getSelectionModel();
                        int min = selectionModel.getMinSelectionIndex();
                        int max = selectionModel.getMaxSelectionIndex();
                        // Nothing happens when no row is selected; -1 is the empty-selection value
                        // from Swing.
                        if (min != -1 && max != -1) {
                            ListWrappingTableModel tableModel = (ListWrappingTableModel) table.getModel();

                            for (int i = min; i <= max; ++i) {
                                if (selectionModel.isSelectedIndex(i)) {
                                    tableModel.removeRow(i);
                                }
                            }

                            // Selection after removal: if the remaining row count is at most min,
                            // the last row is selected. If min was 0, row 0 is selected when any
                            // rows remain. Otherwise the row before min is selected. With 5 rows
                            // and row 2 removed, 4 rows remain and row 1 is selected.
                            int count = tableModel.getRowCount();
                            if (count <= min) {
                                selectionModel.setSelectionInterval(count - 1, count - 1);
                            } else if (min <= 0) {
                                if (count > 0) {
                                    selectionModel.setSelectionInterval(0, 0);
                                }
                            } else {
                                selectionModel.setSelectionInterval(min - 1, min - 1);
                            }

                        }
                    }
                });
            }

            // Remove is enabled only while at least one row is selected.
            public void update(final AnActionEvent e) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        ListSelectionModel selectionModel = table.getSelectionModel();
                        e.getPresentation().setEnabled(selectionModel.getMinSelectionIndex() != -1 && selectionModel.getMaxSelectionIndex() != -1);
                    }
                });
            }
        };
        ActionGroup group = new DefaultActionGroup(new AnAction[]{addAction, removeAction});
        ActionManager actionManager = ActionManager.getInstance();
        return actionManager.createActionToolbar("unknown", (ActionGroup) group, true);
    }
}
