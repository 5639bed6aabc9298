// Stand-in for the IDE host: the id under which the frontend registers a document of its own for binding to the backend.
package com.intellij.ide.rpc;

public final class FrontendDocumentId {
}
