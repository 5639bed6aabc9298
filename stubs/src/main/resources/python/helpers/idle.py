# Stand-in for the IDE host (the Python plug-in's helpers): prints the marker it is given, then idles until it is stopped.
import sys
import time

print(sys.argv[1] if len(sys.argv) > 1 else "")
sys.stdout.flush()
while True:
    time.sleep(60)
