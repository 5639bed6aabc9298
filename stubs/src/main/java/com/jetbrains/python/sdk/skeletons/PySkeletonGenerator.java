// Stand-in for the IDE host (the Python plug-in): generates the skeletons of an SDK's binary modules.
package com.jetbrains.python.sdk.skeletons;

public class PySkeletonGenerator {
}
