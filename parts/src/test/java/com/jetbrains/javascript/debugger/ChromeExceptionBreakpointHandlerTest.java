/*
 * Drives the exception breakpoint handler of a JavaScript debug process built on stub
 * collaborators. The stub VM records each catch mode it is sent, so the first test can check which
 * registrations and unregistrations change the mode, and which breakpoint an exception resolves
 * to. The second test feeds a global object through the global-variables loader and checks the
 * lookup elements and type names it produces. Small factories build breakpoints, exception data,
 * values and objects as lambdas or anonymous classes.
 */
package com.jetbrains.javascript.debugger;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties;
import com.intellij.openapi.project.Project;
import com.intellij.util.ThreeState;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.PromiseKt;
import org.jetbrains.debugger.*;
import org.jetbrains.debugger.values.ObjectValue;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.debugger.values.ValueType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ChromeExceptionBreakpointHandlerTest {
  /**
   * Filled in call order by the stub VM; the test compares the whole sequence.
   */
  private final List<ExceptionCatchMode> myModes = new ArrayList<>();
  private final Vm myVm = new Vm() {
    @Override public AttachStateManager getAttachStateManager() { return null; }
    @Override public BreakpointManager getBreakpointManager() { return null; }
    // Records the mode and resolves at once, so the handler never waits on the VM.
    @Override public Promise<?> setBreakOnException(ExceptionCatchMode mode) { myModes.add(mode); return PromiseKt.resolvedPromise(null); }
  };
  /**
   * The session stub answers only project, run profile and error reporting; the process is given
   * the stub VM through getVm.
   */
  private final JavaScriptDebugProcess<Object> myProcess = new JavaScriptDebugProcess<>(new XDebugSession() {
    @Override public Project getProject() { return null; }
    @Override public RunProfile getRunProfile() { return null; }
    @Override public void reportError(String message) { }
  }, new BaseNodeJsFileFinder(), null, false) {
    @Override public Vm getVm() { return myVm; }
  };

  @Test
  void theCatchModeFollowsTheBreakpointsAndAnExceptionFindsItsBreakpoint() {
    ChromeExceptionBreakpointHandler handler = myProcess.getExceptionBreakpointHandler();
    XBreakpoint<JavaScriptExceptionBreakpointProperties> typeError = breakpoint(true, "TypeError");
    XBreakpoint<JavaScriptExceptionBreakpointProperties> any = breakpoint(false, null);
    handler.registerBreakpoint(typeError);
    handler.registerBreakpoint(any);
    handler.registerBreakpoint(breakpoint(true, "RangeError"));
    handler.unregisterBreakpoint(any, false);
    // Four changes produce three modes: the uncaught-only breakpoint sends UNCAUGHT, the
    // any-exception one raises it to ALL, the uncaught-only RangeError sends nothing while ALL is
    // in force, and removing the any-exception breakpoint drops back to UNCAUGHT.
    assertEquals(List.of(ExceptionCatchMode.UNCAUGHT, ExceptionCatchMode.ALL, ExceptionCatchMode.UNCAUGHT), myModes);

    assertSame(typeError, found(handler.findBreakpoint(exception(object("TypeError", "message"), ThreeState.YES))));
    // an uncaught-only breakpoint passes over a caught exception; an object with a message is an "Error", which none names
    assertNull(found(handler.findBreakpoint(exception(object("TypeError", "message"), ThreeState.NO))));
    assertNull(found(handler.findBreakpoint(exception(object("Foo", "message"), ThreeState.YES))));

    handler.registerBreakpoint(any);
    // Once re-registered, the any-exception breakpoint matches a caught exception of a type that
    // no breakpoint names.
    assertSame(any, found(handler.findBreakpoint(exception(object("Foo", "message"), ThreeState.NO))));
    // A non-object value whose caught state is unknown still matches the any-exception breakpoint.
    assertSame(any, found(handler.findBreakpoint(exception(value(ValueType.NUMBER), ThreeState.UNSURE))));
    // A null exception leaves the promise rejected rather than resolved with null.
    assertEquals(Promise.State.REJECTED, handler.findBreakpoint(null).getState());
  }

  @Test
  void theGlobalObjectsPropertiesBecomeLookupElementsOncePerName() {
    VariablesHolder holder = new VariablesHolder();
    ObjectValue global = object("Window", "a", "b", "a");
    GlobalVariablesHolderVariablesLoader1 loader = new GlobalVariablesHolderVariablesLoader1(holder, () -> myVm);
    new GlobalVariablesHolderVariablesLoaderLoadThenAsync(loader).fun(new EvaluateResult(global, false));
    // The properties arrive as a, b, a; the duplicate a gives no second lookup element, and the
    // order is kept.
    assertEquals(List.of("a", "b"), holder.getLookupElements().stream().map(LookupElement::getObject).toList());
    assertEquals(Map.of("a", "String", "b", "String"), holder.getNameToPsiTypeName());

    VariablesHolder detached = new VariablesHolder();
    // A VM supplier that returns null leaves the holder with no lookup elements.
    new GlobalVariablesHolderVariablesLoaderLoadThenAsync(new GlobalVariablesHolderVariablesLoader1(detached, () -> null)).fun(new EvaluateResult(global, false));
    assertTrue(detached.getLookupElements().isEmpty());
  }

  /**
   * Reads a promise's result synchronously: the callback stores it straight away if the promise is
   * already resolved, and the placeholder stays if it is not, including when it is rejected.
   */
  private static Object found(Promise<XBreakpoint<?>> promise) {
    Object[] result = {"unsettled"};
    promise.then(b -> result[0] = b);
    return result[0];
  }

  private static XBreakpoint<JavaScriptExceptionBreakpointProperties> breakpoint(boolean uncaughtOnly, String exceptionName) {
    JavaScriptExceptionBreakpointProperties properties = new JavaScriptExceptionBreakpointProperties();
    properties.uncaughtOnly = uncaughtOnly;
    properties.exceptionName = exceptionName;
    // The breakpoint is a lambda that only supplies its properties.
    return () -> properties;
  }

  private static ExceptionData exception(Value value, ThreeState uncaught) {
    return new ExceptionData() {
      @Override public Value getExceptionValue() { return value; }
      @Override public ThreeState isUncaught() { return uncaught; }
    };
  }

  private static Value value(ValueType type) {
    return () -> type;
  }

  /**
   * Each named property gets a string-typed value; the object reports its class name and resolves
   * its property list immediately.
   */
  private static ObjectValue object(String className, String... propertyNames) {
    List<Variable> properties = new ArrayList<>();
    for (String name : propertyNames) {
      properties.add(new Variable() {
        @Override public String getName() { return name; }
        @Override public Value getValue() { return value(ValueType.STRING); }
      });
    }
    return new ObjectValue() {
      @Override public ValueType getType() { return ValueType.OBJECT; }
      @Override public String getClassName() { return className; }
      @Override public Promise<List<Variable>> getProperties() { return PromiseKt.resolvedPromise(properties); }
    };
  }
}
