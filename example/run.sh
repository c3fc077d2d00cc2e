#!/usr/bin/env bash
# Builds the module, starts the API server stand-in on this machine and runs example/app.js through
# the launcher against it. Arguments go to the app's JVM, e.g. -Dlq.api.url=http://localhost:1 for
# a port where no server listens.
set -e
cd "$(dirname "$0")/.."
port=${PORT:-8765}
mvn -B -q package dependency:build-classpath -DskipTests -Dmdep.outputFile=target/classpath -Dmdep.includeScope=runtime
classpath=target/classes:$(cat target/classpath)
java -cp "$classpath" lq.sdk.ApiServer "$port" &
trap 'kill $!' EXIT
until (exec 3<>"/dev/tcp/localhost/$port") 2>/dev/null; do
	kill -0 $!
	sleep 0.2
done
java -cp "$classpath" -Dlq.api.url="http://localhost:$port" -Dlq.access_token=demo-token -Dlq.user_id=4711 \
	-Dlq.username=ada -Dlq.latitude=45.5231 -Dlq.longitude=-122.6765 "$@" org.appcelerator.kroll.KrollLauncher example/app.js
