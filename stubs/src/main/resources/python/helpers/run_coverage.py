# Stand-in for the IDE host (the Python plug-in's coverage helper): runs coverage.py's command line with the arguments
# given (run --omit=<helpers>* <script> [args...]), its data going to the file in PYCHARM_COVERAGE_FILE; then writes
# the XML report to <that file>.xml and the script's import path to <that file>.syspath.txt, which the IDE reads back.
# coverage.py is the interpreter's (PYCHARM_HELPERS_ROOT names the helpers when the interpreter's own is to be used;
# no coverage.py is bundled with these helpers).
import os
import sys

coverage_file = os.environ.get('PYCHARM_COVERAGE_FILE')
if coverage_file:
    os.environ['COVERAGE_FILE'] = coverage_file
    os.makedirs(os.path.dirname(os.path.abspath(coverage_file)), exist_ok=True)

helpers = os.path.dirname(os.path.abspath(__file__))
sys.path = [p for p in sys.path if os.path.abspath(p or '.') != helpers]

import coverage
from coverage.cmdline import main

args = sys.argv[1:]
status = main(args)

if coverage_file:
    script = next((a for a in args[1:] if not a.startswith('-')), None)
    with open(coverage_file + '.syspath.txt', 'w') as f:
        roots = [os.path.dirname(os.path.abspath(script))] if script else []
        for root in roots + [os.getcwd()] + sys.path:
            if root:
                f.write(root + '\n')
    cov = coverage.Coverage(data_file=coverage_file)
    cov.load()
    cov.xml_report(outfile=coverage_file + '.xml', ignore_errors=True)

sys.exit(status)
