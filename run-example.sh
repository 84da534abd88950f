#!/usr/bin/env bash
# Builds the example Eclipse installation and starts the example client in it.
# Arguments go to the example application: none (the wizard), -import or -possibilities.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
product=$(ls -d com.lorridor.example.product/target/products/com.lorridor.example.product/linux/gtk/*)
run=(java -jar "$product"/plugins/org.eclipse.equinox.launcher_*.jar -data target/workspace -consoleLog "$@")
if [[ -z ${DISPLAY:-} ]]; then
	exec xvfb-run -a "${run[@]}"
fi
exec "${run[@]}"
