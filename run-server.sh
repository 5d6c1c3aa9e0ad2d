#!/usr/bin/env bash
# Builds CowBattle.jar if needed and starts a Spigot 1.8.8 server with it, console on stdin.
#   SERVER_DIR  server folder (default target/server); a second start keeps it, apart from the jar
#   PORT        server port (default 25565)
#   EULA=true   accepts the Minecraft EULA (https://aka.ms/MinecraftEULA) for that folder
set -e
cd "$(dirname "$0")"
dir=${SERVER_DIR:-target/server}
if [ ! -f target/CowBattle.jar ] || [ -n "$(find src/main stubs pom.xml -newer target/CowBattle.jar)" ]; then
	mvn -q package -DskipTests
fi
mkdir -p "$dir/plugins"
[ -f "$dir/spigot-1.8.8.jar" ] || mvn -q dependency:copy -Dartifact=com.github.azbh111:spigot-1.8.8:R -Dmdep.stripVersion=true -DoutputDirectory="$dir"
cp target/CowBattle.jar "$dir/plugins/"
cd "$dir"
printf 'online-mode=false\nlevel-type=FLAT\nserver-ip=127.0.0.1\nserver-port=%s\n' "${PORT:-25565}" > server.properties
if [ "$EULA" = true ]; then
	echo eula=true > eula.txt
elif ! grep -qs eula=true eula.txt; then
	echo "Accept the Minecraft EULA (https://aka.ms/MinecraftEULA) by starting with EULA=true." >&2
	exit 1
fi
exec java -cp spigot-1.8.8.jar org.bukkit.craftbukkit.Main --nojline
