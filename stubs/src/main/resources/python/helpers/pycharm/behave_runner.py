# Stand-in for the IDE host (the Python plug-in's helper): runs behave on the feature files and folders of a BDD run.
# Usage: behave_runner.py [behave arguments...]
# PY_STUFF_TO_RUN names the feature files and folders, SCENARIOS the scenarios to run (all when empty), each "|"-separated.
import os
import re
import sys

from behave.__main__ import main


def entries(name):
    return [entry for entry in os.environ.get(name, "").split("|") if entry]


args = [arg for arg in sys.argv[1:] if arg]
for scenario in entries("SCENARIOS"):
    args += ["-n", "^" + re.escape(scenario) + "$"]
sys.exit(main(args + entries("PY_STUFF_TO_RUN")))
