# Stand-in for the IDE host (the Python plug-in's helper): runs manage.py's test command.
# Usage: django_test_manage.py test [test specs...] <project root>
# The manage module is named by PYCHARM_DJANGO_MANAGE_MODULE (default "manage"); a settings module set in
# DJANGO_SETTINGS_MODULE wins over the manage script's default.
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
