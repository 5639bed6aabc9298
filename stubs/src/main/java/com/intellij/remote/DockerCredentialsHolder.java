// Stand-in for the IDE host: a remote SDK in a Docker container (the older remote API's holder).
package com.intellij.remote;

public class DockerCredentialsHolder {
}
