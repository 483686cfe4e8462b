#!/bin/sh
# Starts a program the way a device opens it, under Robolectric with the stand-in server (see README).
# Usage: ./start.sh child|kids [Robolectric qualifiers; by default a landscape 1280x800 screen for child, a phone for kids]
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -B test -pl app -am -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false \
	-Dprogram="${1:-child}" -Dqualifiers="$2" -Drobolectric.graphicsMode=$mode
