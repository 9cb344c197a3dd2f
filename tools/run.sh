#!/bin/sh
# Runs a main class of the build (the launcher, a server stand-in) with the tests' class path and Robolectric setting:
# tools/run.sh [-Dsetting=value …] <main class> [arguments]
cd "$(dirname "$0")/.."
[ -f target/classpath ] || mvn -q -B test-compile || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath)" "$@"
