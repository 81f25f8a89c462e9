#!/usr/bin/env bash
# The start command: builds the app, then runs it under Robolectric with the replacement server (port 80) in one JVM,
# taking the user's actions on standard input, one a line (`help` lists them). Screens go to <build dir>/screens/NNN.png.
# HOSTS / SERVER_HOST: another hosts file and the loopback address it names (default stubs/hosts, 127.0.0.1).
# BUILD_DIR: another build folder (default target); MAVEN_REPO: the local Maven repository (default ~/.m2/repository).
set -euo pipefail
cd "$(dirname "$0")/.."
b=$(mkdir -p "${BUILD_DIR:-target}" && cd "${BUILD_DIR:-target}" && pwd)
repo=(${MAVEN_REPO:+-Dmaven.repo.local=$MAVEN_REPO})
# Maven's exec of aapt reads standard input: keep the user's actions from it
mvn -B -q test-compile -Dbuild.dir="$b" "${repo[@]}" < /dev/null
mvn -B -q dependency:build-classpath -DincludeScope=test -DexcludeTypes=aar -Dmdep.regenerateFile=true \
    -Dmdep.outputFile="$b/start-classpath.txt" -Dbuild.dir="$b" "${repo[@]}" < /dev/null
mkdir -p "$b/screens" && rm -f "$b"/screens/*.png
exec java -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -XX:TieredStopAtLevel=1 -XX:+UseSerialGC \
    --add-opens=java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file="${HOSTS:-$PWD/stubs/hosts}" -Dserver.host="${SERVER_HOST:-127.0.0.1}" \
    -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="${MAVEN_REPO:-$HOME/.m2/repository}" -Dstart.screens="$b/screens" \
    -cp "$b/test-classes:$b/classes:$(cat "$b/start-classpath.txt")" com.syvotix.ieltsatoefl.Start
