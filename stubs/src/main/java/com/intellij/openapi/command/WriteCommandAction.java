// Stand-in for the IDE host: a command that changes files; here it runs at once.
package com.intellij.openapi.command;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class WriteCommandAction<T> {
  protected WriteCommandAction(Project project, PsiFile... files) {
  }

  protected abstract void run(Result<T> result) throws Throwable;

  /** A command of the files, run at once when built. */
  public static Builder writeCommandAction(Project project, PsiFile... files) {
    return new Builder();
  }

  public static final class Builder {
    public Builder withName(String name) {
      return this;
    }

    public Builder withGroupId(String groupId) {
      return this;
    }

    /**
     * Runs the action at once, outside write access and any command, unlike IntelliJ, which runs
     * it as an undoable write command.
     */
    public <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E {
      action.run();
    }
  }

  /**
   * Likewise runs directly, outside write access and any command.
   */
  public static void runWriteCommandAction(Project project, Runnable runnable) {
    runnable.run();
  }

  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, PsiFile... files) {
    runnable.run();
  }

  public Result<T> executeSilently() {
    return execute();
  }

  public Result<T> execute() {
    Result<T> result = new Result<>();
    try {
      run(result);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Throwable t) {
      throw new RuntimeException(t);
    }
    return result;
  }
}
