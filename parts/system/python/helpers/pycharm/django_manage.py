# Stand-in for the IDE host (the Python plug-in's helper): runs a manage.py command.
# Usage: django_manage.py <command> [arguments...] <project root>
# The manage module is named by PYCHARM_DJANGO_MANAGE_MODULE (default "manage"); the settings module by DJANGO_SETTINGS_MODULE.
import os
import runpy
import sys

root = sys.argv[-1]
args = sys.argv[1:-1]
os.chdir(root)
sys.path.insert(0, root)
manage = os.environ.get("PYCHARM_DJANGO_MANAGE_MODULE", "manage")
sys.argv = [manage + ".py"] + args
runpy.run_module(manage, run_name="__main__")
