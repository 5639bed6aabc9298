// Stand-in for the IDE host (the Docker plug-in): a volume shared into a compose service.
package com.intellij.docker.compose.service.commands;

public class SharedVolume {
}
