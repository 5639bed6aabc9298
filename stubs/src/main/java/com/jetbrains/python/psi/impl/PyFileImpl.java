// Stand-in for the IDE host (the Python plug-in): a Python file, read for its top-level classes (with their bases and
// class attributes), top-level assignments and from-imports, and the string literals in the assigned values (list and
// dict literals with their elements and entries).
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.*;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds its elements from the text with regular expressions, not with a parser. Only top-level
 * classes, simple assignments and from-imports become children, so top-level defs, plain imports
 * and other statements do not appear, unlike the plug-in's full PSI tree.
 */
public class PyFileImpl implements PyFile {
  private static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)\\s*(?:\\((.*)\\))?\\s*:.*", Pattern.DOTALL);
  private static final Pattern ASSIGNMENT = Pattern.compile("(\\w+)\\s*=(?!=)(.*)", Pattern.DOTALL);
  private static final Pattern FROM_IMPORT = Pattern.compile("from\\s+([\\w.]+)\\s+import\\s+\\(?(.*?)\\)?\\s*", Pattern.DOTALL);
  private static final Pattern DEF = Pattern.compile("(?:async\\s+)?def\\s+(\\w+)\\s*(\\(.*\\))\\s*(?:->.*)?:.*", Pattern.DOTALL);
  private static final Pattern SELF_ASSIGNMENT = Pattern.compile("self\\.(\\w+)\\s*=(?!=)(.*)", Pattern.DOTALL);
  private static final Pattern CALL = Pattern.compile("([\\w.]+)\\s*\\((.*)\\)", Pattern.DOTALL);
  private static final Pattern STRING = Pattern.compile("(?i)([rub]{0,2})('''|\"\"\"|'|\")");

  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final String myText;
  private final List<PyClass> myClasses = new ArrayList<>();
  private final List<PyTargetExpression> myAttributes = new ArrayList<>();
  private final List<PyFromImportStatement> myImports = new ArrayList<>();
  private final List<PsiElement> myChildren = new ArrayList<>();

  public PyFileImpl(PsiManager manager, VirtualFile file) {
    myManager = manager;
    myFile = file;
    String text;
    try {
      // The text is always read as UTF-8, whatever encoding the file declares, and an unreadable
      // file becomes empty text.
      text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      text = "";
    }
    myText = text;
    parse();
  }

  private void parse() {
    List<String[]> statements = logicalLines(myText);
    ClassImpl current = null;
    String bodyIndent = null;
    for (String[] statement : statements) {
      String indent = statement[0], line = statement[1];
      if (indent.isEmpty()) {
        current = null;
        Matcher m;
        if ((m = CLASS.matcher(line)).matches()) {
          current = new ClassImpl(this, m.group(1), m.group(2) == null ? List.of() : splitNames(m.group(2)), line);
          bodyIndent = null;
          myClasses.add(current);
          myChildren.add(current);
        }
        else if ((m = ASSIGNMENT.matcher(line)).matches()) {
          AssignmentImpl assignment = new AssignmentImpl(this, m.group(1), m.group(2).trim(), line);
          myAttributes.add(assignment.myTarget);
          myChildren.add(assignment);
        }
        else if ((m = FROM_IMPORT.matcher(line)).matches()) {
          FromImportImpl anImport = new FromImportImpl(this, m.group(1), splitNames(m.group(2)), line);
          myImports.add(anImport);
          myChildren.add(anImport);
        }
      }
      else if (current != null) {
        if (bodyIndent == null) bodyIndent = indent;
        Matcher m;
        // Only name = value at the body's indentation is taken. Annotated targets such as x: int =
        // 1 and tuple targets do not become class attributes here, unlike in the plug-in.
        if (indent.equals(bodyIndent) && (m = ASSIGNMENT.matcher(line)).matches()) {
          AssignmentImpl assignment = new AssignmentImpl(current, m.group(1), m.group(2).trim(), line);
          current.myAttributes.add(assignment.myTarget);
          current.myChildren.add(assignment);
        }
        else if (indent.equals(bodyIndent) && (m = DEF.matcher(line)).matches()) {
          FunctionImpl function = new FunctionImpl(current, m.group(1), m.group(2), line);
          current.myMethods.add(function);
          current.myChildren.add(function);
        }
        else if (indent.length() > bodyIndent.length() && (m = SELF_ASSIGNMENT.matcher(line)).matches() &&
                 current.findInstanceAttribute(m.group(1), false) == null) {
          current.myInstanceAttributes.add(new AssignmentImpl(current, m.group(1), m.group(2).trim(), line).myTarget);
        }
      }
    }
  }

  /** The statements of the text: [indentation, text], a statement going on over brackets, strings and backslashes. */
  private static List<String[]> logicalLines(String text) {
    List<String[]> result = new ArrayList<>();
    StringBuilder line = new StringBuilder();
    int depth = 0;
    String quote = null;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (quote != null) {
        if (c == '\\' && i + 1 < text.length()) {
          line.append(c).append(text.charAt(i + 1));
          i += 2;
          continue;
        }
        if (text.startsWith(quote, i)) {
          line.append(quote);
          i += quote.length();
          quote = null;
          continue;
        }
        line.append(c);
        i++;
        continue;
      }
      if (c == '#') {
        while (i < text.length() && text.charAt(i) != '\n') i++;
        continue;
      }
      if (c == '\'' || c == '"') {
        quote = text.startsWith(String.valueOf(c).repeat(3), i) ? String.valueOf(c).repeat(3) : String.valueOf(c);
        line.append(quote);
        i += quote.length();
        continue;
      }
      if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
        i += 2;
        continue;
      }
      if ("([{".indexOf(c) >= 0) depth++;
      if (")]}".indexOf(c) >= 0) depth = Math.max(0, depth - 1);
      if (c == '\n' && depth == 0) {
        addLine(result, line);
        line.setLength(0);
      }
      else {
        line.append(c);
      }
      i++;
    }
    addLine(result, line);
    return result;
  }

  private static void addLine(List<String[]> result, StringBuilder line) {
    String text = line.toString();
    if (text.isBlank()) return;
    int indent = 0;
    while (indent < text.length() && (text.charAt(indent) == ' ' || text.charAt(indent) == '\t')) indent++;
    result.add(new String[]{text.substring(0, indent), text.substring(indent).trim()});
  }

  private static List<String> splitNames(String text) {
    List<String> names = new ArrayList<>();
    for (String part : text.split(",")) if (!part.isBlank()) names.add(part.trim());
    return names;
  }

  /** The dotted module name of the file under the content root that holds it. */
  String getModuleName() {
    for (Module module : ModuleManager.getInstance(getProject()).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        String path = myFile.getPath();
        if (path.startsWith(root.getPath() + "/")) {
          String relative = path.substring(root.getPath().length() + 1).replaceAll("\\.py$", "").replace('/', '.');
          return relative.endsWith(".__init__") ? relative.substring(0, relative.length() - ".__init__".length()) : relative;
        }
      }
    }
    return myFile.getNameWithoutExtension();
  }

  /** The Python file of a module (absolute, or relative with leading dots), found from this file's folder or the content roots. */
  PyFile resolveModule(String module) {
    List<VirtualFile> starts = new ArrayList<>();
    String name = module;
    if (module.startsWith(".")) {
      VirtualFile dir = myFile.getParent();
      int dots = 0;
      while (dots < module.length() && module.charAt(dots) == '.') dots++;
      for (int i = 1; i < dots && dir != null; i++) dir = dir.getParent();
      if (dir != null) starts.add(dir);
      name = module.substring(dots);
    }
    else {
      for (Module m : ModuleManager.getInstance(getProject()).getModules()) {
        Collections.addAll(starts, ModuleRootManager.getInstance(m).getContentRoots());
      }
      if (myFile.getParent() != null) starts.add(myFile.getParent());
    }
    String path = name.replace('.', '/');
    for (VirtualFile start : starts) {
      VirtualFile found = path.isEmpty() ? start.findChild("__init__.py") : start.findFileByRelativePath(path + ".py");
      if (found == null && !path.isEmpty()) found = start.findFileByRelativePath(path + "/__init__.py");
      if (found != null) {
        PsiFile file = myManager.findFile(found);
        if (file instanceof PyFile) return (PyFile)file;
      }
    }
    return null;
  }

  /** The metaclass named by a class of a parsed file: metaclass= among its bases or its __metaclass__, as a class of the file or an imported one. */
  public static PyClass findMetaClass(PyClass pyClass) {
    if (!(pyClass instanceof ClassImpl)) return null;
    ClassImpl aClass = (ClassImpl)pyClass;
    String name = null;
    for (String base : aClass.myBases) {
      Matcher m = Pattern.compile("metaclass\\s*=\\s*([\\w.]+)").matcher(base);
      if (m.matches()) name = m.group(1);
    }
    PyTargetExpression attribute = aClass.findClassAttribute("__metaclass__", false);
    if (name == null && attribute != null) name = attribute.findAssignedValue().getText();
    return name == null ? null : aClass.file().resolveClassName(aClass, name);
  }

  /** The class a name stands for in the file: a class of the file, else the class a from-import names. */
  PyClass resolveClassName(PsiElement context, String name) {
    ClassImpl local = findLocalClass(name);
    if (local != null) return local;
    String qualifiedName = importedQualifiedName(name);
    return qualifiedName == null ? null : new ImportedClass(context, qualifiedName);
  }

  ClassImpl findLocalClass(String name) {
    for (PyClass cls : myClasses) if (name.equals(cls.getName())) return (ClassImpl)cls;
    return null;
  }

  String importedQualifiedName(String name) {
    String head = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
    String tail = name.contains(".") ? name.substring(name.indexOf('.')) : "";
    for (PyFromImportStatement statement : myImports) {
      FromImportImpl anImport = (FromImportImpl)statement;
      for (String imported : anImport.myNames) {
        String[] parts = imported.split("\\s+as\\s+");
        String alias = parts[parts.length - 1].trim();
        if (alias.equals(head)) return anImport.myModule + "." + parts[0].trim() + tail;
      }
    }
    return null;
  }

  @Override public List<PyClass> getTopLevelClasses() { return myClasses; }
  @Override public List<PyTargetExpression> getTopLevelAttributes() { return myAttributes; }
  @Override public List<PyFromImportStatement> getFromImports() { return myImports; }
  /**
   * Always null, so no top-level function is ever found, where the plug-in returns the file's
   * function of that name.
   */
  @Override public PyFunction findTopLevelFunction(String name) { return null; }

  @Override
  public List<PyStatement> getStatements() {
    List<PyStatement> statements = new ArrayList<>();
    for (PsiElement child : myChildren) if (child instanceof PyStatement) statements.add((PyStatement)child);
    return statements;
  }
  @Override public VirtualFile getVirtualFile() { return myFile; }
  @Override public String getName() { return myFile.getName(); }
  @Override public Project getProject() { return myManager.getProject(); }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public String getText() { return myText; }
  @Override public PsiElement[] getChildren() { return myChildren.toArray(new PsiElement[0]); }
  @Override public com.intellij.psi.PsiDirectory getParent() { return myManager.findDirectory(myFile.getParent()); }
  /**
   * Does nothing, though canNavigate says true, where the plug-in opens the file in an editor.
   */
  @Override public void navigate(boolean requestFocus) { }
  @Override public boolean canNavigate() { return true; }
  @Override public boolean canNavigateToSource() { return true; }
  @Override public String toString() { return "PyFile:" + getName(); }

  /** An element of the file: its text, parent and children. */
  static class Element implements PyElement {
    final PsiElement myParent;
    final String myText;
    final List<PsiElement> myChildren = new ArrayList<>();

    Element(PsiElement parent, String text) {
      myParent = parent;
      myText = text;
    }

    @Override public Project getProject() { return myParent.getProject(); }
    @Override public PsiFile getContainingFile() { return myParent.getContainingFile(); }
    @Override public String getText() { return myText; }
    @Override public PsiElement getParent() { return myParent; }
    @Override public PsiElement[] getChildren() { return myChildren.toArray(new PsiElement[0]); }
    @Override public String toString() { return getClass().getSimpleName() + ":" + myText; }

    PyFileImpl file() {
      return (PyFileImpl)getContainingFile();
    }
  }

  static class ClassImpl extends Element implements PyClass {
    private final String myName;
    private final List<String> myBases;
    final List<PyTargetExpression> myAttributes = new ArrayList<>();
    final List<PyFunction> myMethods = new ArrayList<>();
    final List<PyTargetExpression> myInstanceAttributes = new ArrayList<>();

    ClassImpl(PsiElement parent, String name, List<String> bases, String text) {
      super(parent, text);
      myName = name;
      myBases = bases;
    }

    @Override public String getName() { return myName; }
    @Override public String getQualifiedName() { return file().getModuleName() + "." + myName; }
    @Override public List<PyTargetExpression> getClassAttributes() { return myAttributes; }
    @Override public Property findProperty(String name, boolean inherited) { return null; }
    @Override public PyFunction[] getMethods() { return myMethods.toArray(new PyFunction[0]); }
    @Override public List<PyTargetExpression> getInstanceAttributes() { return myInstanceAttributes; }
    @Override public Iterable<PyClass> iterateAncestorClasses() { return getAncestorClasses(); }

    @Override
    public Iterable<PyClassRef> iterateAncestors() {
      List<PyClassRef> result = new ArrayList<>();
      for (PyClass ancestor : getAncestorClasses()) result.add(new ClassRefImpl(this, ancestor));
      return result;
    }

    @Override
    public PyTargetExpression findInstanceAttribute(String name, boolean inherited) {
      for (PyTargetExpression attribute : myInstanceAttributes) if (name.equals(attribute.getName())) return attribute;
      return null;
    }

    /** The base expressions as written (keyword arguments such as metaclass= left out). */
    @Override
    public PyExpression[] getSuperClassExpressions() {
      List<PyExpression> result = new ArrayList<>();
      for (String base : myBases) if (!base.contains("=")) result.add(new ReferenceImpl(this, base));
      return result.toArray(new PyExpression[0]);
    }

    /** The direct bases that resolve: classes of this file, else the classes named by the file's from-imports. */
    @Override
    public PyClass[] getSuperClasses() {
      List<PyClass> result = new ArrayList<>();
      for (String base : myBases) {
        if (base.contains("=")) continue;
        ClassImpl local = file().findLocalClass(base);
        if (local != null && local != this) result.add(local);
        else if (file().importedQualifiedName(base) != null) result.add(new ImportedClass(this, file().importedQualifiedName(base)));
      }
      return result.toArray(new PyClass[0]);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof ClassImpl && ((ClassImpl)o).getQualifiedName().equals(getQualifiedName());
    }

    @Override
    public int hashCode() {
      return getQualifiedName().hashCode();
    }

    /** The bases: classes of this file with their own bases, else the classes named by the file's from-imports. */
    @Override
    public List<PyClass> getAncestorClasses() {
      List<PyClass> result = new ArrayList<>();
      for (String base : myBases) {
        if (base.contains("=")) continue;
        ClassImpl local = file().findLocalClass(base);
        if (local != null && local != this) {
          result.add(local);
          result.addAll(local.getAncestorClasses());
          continue;
        }
        String qualifiedName = file().importedQualifiedName(base);
        if (qualifiedName != null) result.add(new ImportedClass(this, qualifiedName));
      }
      return result;
    }
  }

  /** A class known only by the qualified name a from-import gives it. */
  static class ImportedClass extends Element implements PyClass {
    private final QualifiedName myQualifiedName;

    ImportedClass(PsiElement context, String qualifiedName) {
      super(context, qualifiedName);
      myQualifiedName = QualifiedName.fromDottedString(qualifiedName);
    }

    @Override public String getName() { return myQualifiedName.getLastComponent(); }
    @Override public String getQualifiedName() { return myQualifiedName.toString(); }
    /**
     * An imported class shows no ancestors and no attributes because its module file is never read
     * here, where the plug-in resolves the import and gives the real ones.
     */
    @Override public List<PyClass> getAncestorClasses() { return List.of(); }
    @Override public List<PyTargetExpression> getClassAttributes() { return List.of(); }
    @Override public Property findProperty(String name, boolean inherited) { return null; }

    @Override
    public boolean equals(Object o) {
      return o instanceof ImportedClass && ((ImportedClass)o).myQualifiedName.equals(myQualifiedName);
    }

    @Override
    public int hashCode() {
      return myQualifiedName.hashCode();
    }
  }

  /** An ancestor of a class as the class refers to it. */
  static class ClassRefImpl extends Element implements PyClassRef {
    private final PyClass myClass;

    ClassRefImpl(ClassImpl parent, PyClass ancestor) {
      super(parent, ancestor.getQualifiedName());
      myClass = ancestor;
    }

    @Override public String getQualifiedName() { return myClass.getQualifiedName(); }
    @Override public PyClass getPyClass() { return myClass; }
  }

  /** A method of a class: its name and parameter list. */
  static class FunctionImpl extends Element implements PyFunction {
    private final String myName;
    private final ParameterListImpl myParameters;

    FunctionImpl(ClassImpl parent, String name, String parameters, String text) {
      super(parent, text);
      myName = name;
      myParameters = new ParameterListImpl(this, parameters);
    }

    @Override public String getName() { return myName; }
    /**
     * Always null, even for a decorated method, whose decorator lines this reading skips, where
     * the plug-in gives the decorators.
     */
    @Override public PyDecoratorList getDecoratorList() { return null; }
    @Override public PyClass getContainingClass() { return (PyClass)myParent; }
    @Override public String getQualifiedName() { return getContainingClass().getQualifiedName() + "." + myName; }
    @Override public PyParameterList getParameterList() { return myParameters; }
    @Override public void navigate(boolean requestFocus) { }
    @Override public boolean canNavigate() { return false; }
  }

  static class ParameterListImpl extends Element implements PyParameterList {
    ParameterListImpl(FunctionImpl parent, String text) {
      super(parent, text);
    }
  }

  /** A name, maybe dotted. */
  static class ReferenceImpl extends ExpressionImpl implements PyReferenceExpression {
    ReferenceImpl(PsiElement parent, String text) {
      super(parent, text);
    }

    @Override public String getName() { return myText.substring(myText.lastIndexOf('.') + 1); }
    @Override public String getReferencedName() { return getName(); }
    @Override public PyExpression getQualifier() { return myText.contains(".") ? new ReferenceImpl(this, myText.substring(0, myText.lastIndexOf('.'))) : null; }
    /**
     * No reference is given, so these names never resolve through getReference, unlike the
     * plug-in's reference expressions.
     */
    @Override public PsiReference getReference() { return null; }
    @Override public PsiPolyVariantReference getReference(PyResolveContext context) { return null; }

    /** The class the name stands for, as the class's type, when it names one. */
    @Override
    public com.jetbrains.python.psi.types.PyType getType(com.jetbrains.python.psi.types.TypeEvalContext context) {
      PyClass pyClass = file().resolveClassName(this, myText);
      return pyClass == null ? context.getType(this) : new com.jetbrains.python.psi.types.PyClassTypeImpl(pyClass, true);
    }
  }

  /** A call: its callee and its arguments, split at the top-level commas. */
  static class CallImpl extends ExpressionImpl implements PyCallExpression {
    private final ReferenceImpl myCallee;
    private final List<PyExpression> myArguments = new ArrayList<>();

    CallImpl(PsiElement parent, String text, String callee, String arguments) {
      super(parent, text);
      myCallee = new ReferenceImpl(this, callee);
      for (String argument : splitArguments(arguments)) myArguments.add(expression(this, argument));
    }

    @Override public PyExpression getCallee() { return myCallee; }
    @Override public boolean isCalleeText(String name) { return myCallee.myText.equals(name); }
    @Override public PyExpression[] getArguments() { return myArguments.toArray(new PyExpression[0]); }
    /**
     * Always null here, where the plug-in resolves the callee to the function or class that it
     * calls.
     */
    @Override public PyMarkedCallee resolveCallee(PyResolveContext resolveContext) { return null; }

    @Override
    public PyExpression getKeywordArgument(String keyword) {
      for (PyExpression argument : myArguments) {
        if (argument instanceof PyKeywordArgument && keyword.equals(((PyKeywordArgument)argument).getKeyword())) {
          return ((PyKeywordArgument)argument).getValueExpression();
        }
      }
      return null;
    }

    /** The positional argument at that index (keyword arguments are not counted), when it is of that class. */
    @Override
    public <T extends PsiElement> T getArgument(int index, Class<T> argClass) {
      List<PyExpression> positional = new ArrayList<>();
      for (PyExpression argument : myArguments) if (!(argument instanceof PyKeywordArgument)) positional.add(argument);
      return index < positional.size() && argClass.isInstance(positional.get(index)) ? argClass.cast(positional.get(index)) : null;
    }
  }

  static class KeywordArgumentImpl extends ExpressionImpl implements PyKeywordArgument {
    private final String myKeyword;
    private final PyExpression myValue;

    KeywordArgumentImpl(PsiElement parent, String text, String keyword, String value) {
      super(parent, text);
      myKeyword = keyword;
      myValue = expression(this, value);
    }

    @Override public String getKeyword() { return myKeyword; }
    @Override public PyExpression getValueExpression() { return myValue; }
  }

  /** The expression of that text: a keyword argument, a string, a call, a name, or another expression. */
  static PyExpression expression(PsiElement parent, String text) {
    text = text.trim();
    Matcher m;
    if ((m = Pattern.compile("(\\w+)\\s*=(?!=)(.*)", Pattern.DOTALL).matcher(text)).matches()) {
      return new KeywordArgumentImpl(parent, text, m.group(1), m.group(2));
    }
    if ((m = STRING.matcher(text)).lookingAt() && m.start() == 0) {
      String quote = m.group(2);
      if (text.endsWith(quote) && text.length() >= m.end() + quote.length()) {
        return new StringImpl(parent, text, m.group(1).toLowerCase().contains("r"), quote);
      }
    }
    if ((m = CALL.matcher(text)).matches() && splitArguments(m.group(2)) != null && balanced(m.group(2))) {
      return new CallImpl(parent, text, m.group(1), m.group(2));
    }
    if (text.matches("[A-Za-z_][\\w.]*")) return new ReferenceImpl(parent, text);
    if (text.length() > 1 && balanced(text.substring(1, text.length() - 1))) {
      if (text.startsWith("[") && text.endsWith("]")) return new ListImpl(parent, text);
      if (text.startsWith("{") && text.endsWith("}")) return new DictImpl(parent, text);
    }
    return new ExpressionImpl(parent, text);
  }

  /** A list literal; its children are its elements. */
  static class ListImpl extends Element implements PyListLiteralExpression {
    ListImpl(PsiElement parent, String text) {
      super(parent, text);
      for (String element : splitArguments(text.substring(1, text.length() - 1))) myChildren.add(expression(this, element));
    }

    @Override
    public PyExpression[] getElements() {
      return myChildren.toArray(PyExpression.EMPTY_ARRAY);
    }
  }

  /** A dict literal; its children are its "key: value" entries. */
  static class DictImpl extends Element implements PyDictLiteralExpression {
    DictImpl(PsiElement parent, String text) {
      super(parent, text);
      for (String entry : splitArguments(text.substring(1, text.length() - 1))) {
        int colon = topLevelColon(entry);
        if (colon > 0) myChildren.add(new KeyValueImpl(this, entry, entry.substring(0, colon), entry.substring(colon + 1)));
      }
    }

    @Override
    public PyKeyValueExpression[] getElements() {
      return myChildren.toArray(new PyKeyValueExpression[0]);
    }

    /** The first colon outside brackets and strings, or -1. */
    private static int topLevelColon(String text) {
      int depth = 0;
      String quote = null;
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (quote != null) {
          if (c == '\\') i++;
          else if (text.startsWith(quote, i)) { i += quote.length() - 1; quote = null; }
        }
        else if (c == '\'' || c == '"') quote = text.startsWith(String.valueOf(c).repeat(3), i) ? String.valueOf(c).repeat(3) : String.valueOf(c);
        else if ("([{".indexOf(c) >= 0) depth++;
        else if (")]}".indexOf(c) >= 0) depth--;
        else if (c == ':' && depth == 0) return i;
      }
      return -1;
    }
  }

  static class KeyValueImpl extends Element implements PyKeyValueExpression {
    private final PyExpression myKey;
    private final PyExpression myValue;

    KeyValueImpl(PsiElement parent, String text, String key, String value) {
      super(parent, text.trim());
      myKey = expression(this, key);
      myValue = expression(this, value);
      myChildren.add(myKey);
      myChildren.add(myValue);
    }

    @Override public PyExpression getKey() { return myKey; }
    @Override public PyExpression getValue() { return myValue; }
  }

  private static boolean balanced(String text) {
    int depth = 0;
    for (char c : text.toCharArray()) {
      if ("([{".indexOf(c) >= 0) depth++;
      if (")]}".indexOf(c) >= 0 && --depth < 0) return false;
    }
    return depth == 0;
  }

  /** The text split at the commas outside brackets and strings. */
  static List<String> splitArguments(String text) {
    List<String> result = new ArrayList<>();
    int depth = 0, start = 0;
    String quote = null;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote != null) {
        if (c == '\\') i++;
        else if (text.startsWith(quote, i)) { i += quote.length() - 1; quote = null; }
        continue;
      }
      if (c == '\'' || c == '"') quote = text.startsWith(String.valueOf(c).repeat(3), i) ? String.valueOf(c).repeat(3) : String.valueOf(c);
      else if ("([{".indexOf(c) >= 0) depth++;
      else if (")]}".indexOf(c) >= 0) depth--;
      else if (c == ',' && depth == 0) {
        if (!text.substring(start, i).isBlank()) result.add(text.substring(start, i).trim());
        start = i + 1;
      }
    }
    if (!text.substring(start).isBlank()) result.add(text.substring(start).trim());
    return result;
  }

  static class AssignmentImpl extends Element implements PyAssignmentStatement {
    final TargetImpl myTarget;
    final PyExpression myValue;

    AssignmentImpl(PsiElement parent, String name, String value, String text) {
      super(parent, text);
      myTarget = new TargetImpl(this, name);
      PyExpression call = expression(this, value);
      // A string or a name on the right is wrapped as a plain expression that holds the string
      // only as a child, where the plug-in's assigned value is the string literal or reference
      // itself.
      myValue = call instanceof CallImpl || call instanceof ListImpl || call instanceof DictImpl ? call : new ExpressionImpl(this, value);
      myChildren.add(myTarget);
      myChildren.add(myValue);
    }

    @Override public PyExpression getAssignedValue() { return myValue; }
    @Override public PyExpression getLeftHandSideExpression() { return myTarget; }
  }

  static class TargetImpl extends Element implements PyTargetExpression {
    TargetImpl(AssignmentImpl parent, String name) {
      super(parent, name);
    }

    @Override public String getName() { return myText; }
    @Override public PyExpression findAssignedValue() { return ((AssignmentImpl)myParent).myValue; }

    @Override
    public QualifiedName getCalleeName() {
      Matcher m = Pattern.compile("([\\w.]+)\\s*\\(.*", Pattern.DOTALL).matcher(findAssignedValue().getText());
      return m.matches() ? QualifiedName.fromDottedString(m.group(1)) : null;
    }
  }

  /** An expression; its children are the string literals in it. */
  static class ExpressionImpl extends Element implements PyExpression {
    ExpressionImpl(PsiElement parent, String text) {
      super(parent, text);
      Matcher m = STRING.matcher(text);
      int from = 0;
      while (m.find(from)) {
        if (m.start() > 0 && Character.isLetterOrDigit(text.charAt(m.start() - 1)) && m.group(1).isEmpty()) {
          from = m.end();
          continue;
        }
        String quote = m.group(2);
        int end = m.end();
        while (end < text.length() && !text.startsWith(quote, end)) end += text.charAt(end) == '\\' ? 2 : 1;
        end = Math.min(text.length(), end + quote.length());
        myChildren.add(new StringImpl(this, text.substring(m.start(), end), m.group(1).toLowerCase().contains("r"), quote));
        from = end;
      }
    }
  }

  static class StringImpl extends Element implements PyStringLiteralExpression {
    private final boolean myRaw;
    private final String myQuote;

    StringImpl(PsiElement parent, String text, boolean raw, String quote) {
      super(parent, text);
      myRaw = raw;
      myQuote = quote;
    }

    @Override
    public String getStringValue() {
      int start = myText.indexOf(myQuote) + myQuote.length();
      int end = Math.max(start, myText.endsWith(myQuote) && myText.length() - myQuote.length() >= start ? myText.length() - myQuote.length() : myText.length());
      String body = myText.substring(start, end);
      if (myRaw) return body;
      StringBuilder value = new StringBuilder();
      for (int i = 0; i < body.length(); i++) {
        char c = body.charAt(i);
        if (c == '\\' && i + 1 < body.length()) {
          char n = body.charAt(++i);
          value.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
        }
        else {
          value.append(c);
        }
      }
      return value.toString();
    }
  }

  static class FromImportImpl extends Element implements PyFromImportStatement {
    final String myModule;
    final List<String> myNames;

    FromImportImpl(PsiElement parent, String module, List<String> names, String text) {
      super(parent, text);
      myModule = module;
      myNames = names;
    }

    @Override
    public PyReferenceExpression getImportSource() {
      FromImportImpl statement = this;
      return new ImportSource(statement);
    }
  }

  /** The module a from-import names; it resolves to the module's file in the project. */
  static class ImportSource extends Element implements PyReferenceExpression {
    ImportSource(FromImportImpl statement) {
      super(statement, statement.myModule);
    }

    @Override
    public PsiReference getReference() {
      ImportSource source = this;
      return new PsiReference() {
        @Override public PsiElement getElement() { return source; }
        @Override public com.intellij.openapi.util.TextRange getRangeInElement() { return new com.intellij.openapi.util.TextRange(0, source.myText.length()); }
        @Override public PsiElement resolve() { return source.file().resolveModule(source.myText); }
        @Override public String getCanonicalText() { return source.myText; }
        // Neither renaming nor binding changes the import's text here, unlike in the plug-in,
        // which rewrites the reference.
        @Override public PsiElement handleElementRename(String newElementName) { return source; }
        @Override public PsiElement bindToElement(PsiElement element) { return source; }
        @Override public boolean isReferenceTo(PsiElement element) { return element != null && element.equals(resolve()); }
        @Override public Object[] getVariants() { return new Object[0]; }
        @Override public boolean isSoft() { return false; }
      };
    }

    @Override
    public PsiPolyVariantReference getReference(PyResolveContext context) {
      return null;
    }

    @Override
    public com.jetbrains.python.psi.PyExpression getQualifier() {
      // Gives no qualifier even for a dotted module such as a.b, where the plug-in gives the a
      // part.
      return null;
    }

    @Override
    public String getReferencedName() {
      return myText.substring(myText.lastIndexOf('.') + 1);
    }
  }
}
