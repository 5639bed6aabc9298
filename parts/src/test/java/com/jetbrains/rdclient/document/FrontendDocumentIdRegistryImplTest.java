/*
 * Starts the program and takes the application's FrontendDocumentIdRegistry service, which must be
 * the Impl. One id is registered twice with different dispose callbacks and then unregistered
 * twice; only the second callback runs, and only once. A registration with a null callback is
 * accepted, and the service's companion instance has no document left for the unregistered id.
 */
package com.jetbrains.rdclient.document;

import com.intellij.ide.rpc.FrontendDocumentId;
import com.intellij.ide.rpc.FrontendDocumentIdRegistry;
import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import kotlin.Unit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The frontend's document registry as the start registers it: unregistering an id disposes its binding once. */
class FrontendDocumentIdRegistryImplTest {
  @Test
  void unregisteringDisposesTheBindingOnce(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    FrontendDocumentIdRegistry registry = ApplicationManager.getApplication().getService(FrontendDocumentIdRegistry.class);
    assertInstanceOf(FrontendDocumentIdRegistryImpl.class, registry);

    List<String> disposed = new ArrayList<>();
    FrontendDocumentId id = new FrontendDocumentId();
    Document document = new Document("print(1)\n");
    // The callbacks are Kotlin functions, so the lambdas return Unit.INSTANCE; disposed records
    // which binding was disposed and how often.
    registry.registerFrontendDocumentId(id, document, () -> { disposed.add("first"); return Unit.INSTANCE; }, true);
    // registering the id again replaces the entry; the replaced binding is not disposed
    registry.registerFrontendDocumentId(id, document, () -> { disposed.add("second"); return Unit.INSTANCE; }, false);
    registry.unregisterFrontendDocumentId(id);
    // A second unregister of the same id must dispose nothing more.
    registry.unregisterFrontendDocumentId(id);
    assertEquals(List.of("second"), disposed);

    registry.registerFrontendDocumentId(new FrontendDocumentId(), document, null, true);
    assertNull(FrontendDocumentIdRegistryService.Companion.getInstance().getAndUnregisterDocument(id));
  }
}
