#!/bin/sh
# Starts a program the way a device opens it, under Robolectric with the stand-in server (see README).
# Usage: ./start.sh child|kids [Robolectric qualifiers]
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -B test -pl app -am -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false \
	-Dprogram="${1:-child}" -Dqualifiers="${2:-land}" -Drobolectric.graphicsMode=$mode
