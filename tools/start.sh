#!/bin/bash
# The start: builds, then runs the app under Robolectric (ir.norlavia.StartApp) in a JVM of its own.
# Usage: bash tools/start.sh [actions-file] [start-uri]   (actions from standard input when no file is named)
set -euo pipefail
cd "$(dirname "$0")/.."
ACTIONS=""; URI=""
for a in "$@"; do case "$a" in *://*) URI=$a ;; -) ;; *) ACTIONS=$(realpath "$a") ;; esac; done
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null
rm -rf target/screens
exec java -Xmx2g -Drobolectric.usePreinstrumentedJars=false -Dstart.actions="$ACTIONS" -Dstart.uri="$URI" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" org.junit.runner.JUnitCore ir.norlavia.StartApp
