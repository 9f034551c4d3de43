#!/usr/bin/env bash
# Starts the app here: the stand-in poster server on its sample data, then the manifest's launcher,
# MainActivity, under Robolectric (the host), printing what the home screen shows.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile
java stubs/java/storyserver/StoryServer.java stubs/data 8089 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null; do sleep 0.2; done
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    com.brivoza.storyartapp.Launcher
