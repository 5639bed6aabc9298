# Stand-in for the IDE host (the Python plug-in's skeleton generator helper), only the two runs that the remote skeleton
# generator makes; it generates no skeletons.
#   -S [-s PATHS]: lists the Python sources below each folder of sys.path and of PATHS (joined by the path separator):
#                  a version line, then "path<TAB>root<TAB>size" lines, then END.
#   -z FOLDER:     reads "path archive-path" lines until a lone "-", packs them into a zip in FOLDER, prints "OK: <zip>".
import os
import sys
import zipfile

VERSION = "1.0"


def list_sources(extra):
    here = os.path.dirname(os.path.abspath(__file__))
    print(VERSION)
    roots = []
    for root in [os.path.abspath(p) for p in sys.path[1:] + extra if p]:
        if root not in roots and os.path.isdir(root) and not root.startswith(here):
            roots.append(root)
    for root in roots:
        for folder, dirs, files in os.walk(root):
            # a folder that is a root of its own is listed under that root
            dirs[:] = sorted(d for d in dirs if d != "__pycache__" and os.path.join(folder, d) not in roots)
            for name in sorted(files):
                if name.endswith((".py", ".pyi")):
                    path = os.path.join(folder, name)
                    print("%s\t%s\t%d" % (path, root, os.path.getsize(path)))
    print("END")


def zip_sources(folder):
    os.makedirs(folder, exist_ok=True)
    archive = os.path.join(folder, "sources.zip")
    with zipfile.ZipFile(archive, "w", zipfile.ZIP_DEFLATED) as zf:
        for line in sys.stdin:
            line = line.strip()
            if line == "-":
                break
            if line:
                path, arc_path = line.split(" ", 1)
                zf.write(path, arc_path)
    print("OK: " + archive)


def main(args):
    if "-z" in args:
        zip_sources(args[args.index("-z") + 1])
    elif "-S" in args:
        extra = args[args.index("-s") + 1].split(os.pathsep) if "-s" in args else []
        list_sources(extra)
    else:
        sys.exit("generator3 stand-in: only -S (list sources) and -z (zip sources) are served")


main(sys.argv[1:])
