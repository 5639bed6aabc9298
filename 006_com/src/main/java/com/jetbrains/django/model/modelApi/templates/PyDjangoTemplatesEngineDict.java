/*
 * Turns each Django template-engine dict literal found in a module's settings into a read-only
 * snapshot of its backend, optional NAME, DIRS resolved to virtual files, and APP_DIRS flag.
 * getDicts builds the list through createDict and caches it per module until the next PSI change,
 * dropping any entry without a backend. createDict reads the key/value pairs one by one and
 * ignores keys it cannot evaluate to a string or does not recognise. The NAME expression is only
 * weakly referenced, so a cached snapshot does not keep that PSI element reachable.
 */
package com.jetbrains.django.model.modelApi.templates;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyPathEvaluator;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyDjangoTemplatesEngineDict {

  @Nullable private final String myBackend;
  /**
   * Holds the NAME string together with the expression it came from. Because the expression is
   * weakly referenced, getNameStringAndExpression can return null after collection even when NAME
   * was set.
   */
  @Nullable private final Pair<String, WeakReference<PyExpression>> myNameStringAndExpression;
  @NotNull private final List<VirtualFile> myDirs;
  private final boolean myIsAppDirs;

  private PyDjangoTemplatesEngineDict(@Nullable final String backend,
                                      @Nullable final Pair<String, PyExpression> nameStringAndExpression,
                                      @NotNull List<VirtualFile> dirs,
                                      final boolean appDirs) {
    myBackend = backend;
    myDirs = Collections.unmodifiableList(dirs);
    myIsAppDirs = appDirs;
    myNameStringAndExpression = nameStringAndExpression != null
                                ? Pair.create(nameStringAndExpression.first, new WeakReference<>(nameStringAndExpression.second))
                                : null;
  }

  @NotNull
  public static List<PyDjangoTemplatesEngineDict> getDicts(@NotNull Module module) {
    // The module is the cache key, and the value is recomputed after any PSI modification count
    // change. A dict whose backend is null or empty, such as one holding only DIRS, is filtered
    // out here.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> new CachedValueProvider.Result<>(
      DjangoSettingsPy
        .getTemplateDicts(module)
        .stream()
        .map(PyDjangoTemplatesEngineDict::createDict)
        .filter(engineDict -> StringUtil.isNotEmpty(engineDict.myBackend))
        .collect(Collectors.toList()),
      PsiModificationTracker.MODIFICATION_COUNT));
  }

  @NotNull
  private static PyDjangoTemplatesEngineDict createDict(@NotNull final PyDictLiteralExpression dict) {
    // These defaults stand when a key is absent: no backend, no name, no dirs and APP_DIRS off.
    String backend = null;
    Pair<String, PyExpression> nameStringAndExpression = null;
    List<VirtualFile> dirs = Collections.emptyList();
    boolean appDirs = false;
    for (final PyKeyValueExpression expression : dict.getElements()) {
      // A key that is not a statically evaluable string, such as a variable, is skipped.
      final String keyString = PyEvaluator.evaluate(expression.getKey(), String.class);
      if (keyString == null) continue;

      // Keys that the enum does not recognise are ignored.
      final DjangoTemplateEngineKey key = DjangoTemplateEngineKey.fromString(keyString);
      if (key == null) continue;

      final PyExpression value = expression.getValue();
      switch (key) {
        case BACKEND:
          // If a key appears twice, the later value wins. A backend that does not evaluate to a
          // string becomes null, which makes getDicts discard the dict.
          backend = PyEvaluator.evaluate(value, String.class);
          break;
        case DIRS:
          // DIRS is read only when it is a sequence literal. Any other value leaves dirs empty.
          final PySequenceExpression sequence = PyUtil.as(value, PySequenceExpression.class);
          if (sequence == null) break;

          // Paths are resolved on the same file system as the settings file.
          final VirtualFileSystem fileSystem = dict.getContainingFile().getVirtualFile().getFileSystem();
          // Each element is evaluated as a path and looked up, giving one entry per element in
          // literal order.
          dirs = Arrays
            .stream(sequence.getElements())
            .map(PyPathEvaluator::evaluatePath)
            .map(fileSystem::findFileByPath)
            .collect(Collectors.toList());
          break;
        case APP_DIRS:
          final Boolean appDirsObject = PyEvaluator.evaluate(value, Boolean.class);
          // A value that is not a constant boolean counts as false.
          appDirs = appDirsObject != null && appDirsObject;
          break;
        case NAME:
          final String name = PyEvaluator.evaluate(value, String.class);
          // NAME is kept only when it evaluates to a constant string.
          if (name != null) {
            nameStringAndExpression = Pair.create(name, value);
          }
          break;
      }
    }
    return new PyDjangoTemplatesEngineDict(backend, nameStringAndExpression, dirs, appDirs);
  }

  @Nullable
  public String getBackend() {
    return myBackend;
  }

  @Nullable
  Pair<String, PyExpression> getNameStringAndExpression() {
    if (myNameStringAndExpression == null) return null;
    // The expression is only weakly held and may have been collected
    final PyExpression expression = myNameStringAndExpression.second.get();
    if (expression == null) return null;
    // A fresh pair is returned with a strong reference to the expression.
    return Pair.create(myNameStringAndExpression.first, expression);
  }

  @NotNull
  public List<VirtualFile> getDirs() {
    return Collections.unmodifiableList(myDirs);
  }

  public boolean isAppDirs() {
    return myIsAppDirs;
  }

  @Override
  public String toString() {
    final String name;
    if (myNameStringAndExpression != null) {
      name = myNameStringAndExpression.first;
    }
    else {
      name = null;
    }
    // Produces output like "x: (name :null, apps:true), dirs: []".
    return String.format("%s: (name :%s, apps:%s), dirs: %s", myBackend, name, myIsAppDirs, myDirs);
  }
}
