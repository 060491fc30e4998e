#!/usr/bin/env bash
# Starts the program: the cloud stand-in comes up, and Robolectric (the host) starts the launcher
# activity that the manifest names and prints what came up.
cd "$(dirname "$0")" && exec bash stubs/server/run.sh mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
