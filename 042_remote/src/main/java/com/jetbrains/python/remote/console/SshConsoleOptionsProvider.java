/*
 * Project service that keeps the SSH terminal's encoding, default connection kind and connection
 * id as plain strings. It persists them to the workspace file through the PersistentStateComponent
 * contract. Its getters turn the strings back into a RemoteConnectionType and a Charset for
 * callers such as RunSshConsoleAction.
 */
package com.jetbrains.python.remote.console;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.jetbrains.plugins.remotesdk.RemoteConnectionType;

import java.nio.charset.Charset;

@com.intellij.openapi.components.State(name = "SshConsoleOptionsProvider", storages = {@Storage(file = "$WORKSPACE_FILE$") })
public class SshConsoleOptionsProvider implements PersistentStateComponent<SshConsoleOptionsProvider.State> {

	// The fields hold names rather than objects, so the state serializes as simple strings; null
	// means not set.
	private State myState = new State();

	public static SshConsoleOptionsProvider getInstance(final Project project) {
		return ServiceManager.getService(project, SshConsoleOptionsProvider.class);
	}

	public static class State {
    public String myEncoding;
    public String myConnectionType;
    public String myConnectionId;
	}

	public State getState() {
		return myState;
	}

	// Copies the loaded values into the existing State instead of replacing it, so the object
	// returned by getState stays the same instance.
	public void loadState(final State state) {
    myState.myEncoding = state.myEncoding;
    myState.myConnectionType = state.myConnectionType;
    myState.myConnectionId = state.myConnectionId;
	}

  public void setCharset(Charset charset) {
    // Stores the charset's canonical name; passing null clears the setting.
    myState.myEncoding = charset != null? charset.name() : null;
  }

  public void setConnectByDefaultType(RemoteConnectionType connectionType) {
    myState.myConnectionType = connectionType.name();
  }

  // findByName converts the enum name written by setConnectByDefaultType back into a
  // RemoteConnectionType.
  public RemoteConnectionType getConnectionType() {
    return RemoteConnectionType.findByName(myState.myConnectionType);
  }

  public String getConnectionId() {
    return myState.myConnectionId;
  }

  public void setConnectionId(String id) {
    myState.myConnectionId = id;
  }

  public Charset getCharset() {
    // Falls back to the JVM default charset when no encoding is stored or when the lookup returns
    // null.
    Charset charset = myState.myEncoding != null? CharsetToolkit.forName(myState.myEncoding) : null;
    return charset != null? charset : Charset.defaultCharset();
  }

}
