#!/usr/bin/env bash
# Starts the app as Android does, from its manifest's launcher Activity, under Robolectric (the app's host here),
# against the server replacement (stubs/vendorapi), prints the texts on screen and writes a screenshot.
# Usage: bash tools/start.sh [screenshot.png]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
T=target
java -Drobolectric.usePreinstrumentedJars=false -Dscreenshot="${1:-$T/screenshot.png}" \
  -cp "$T/test-classes:$T/classes:$T/aar-classes:$T/test-config:src/test/resources:$(cat $T/classpath-test.txt)" \
  com.velnevik.siruab_android_2018.AppLauncher
