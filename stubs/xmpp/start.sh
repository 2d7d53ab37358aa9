#!/bin/bash
# Starts the stand-in XMPP server (prosody) on this machine in the background.
# Usage: stubs/xmpp/start.sh [domain] [port]   (or env XMPP_DOMAIN, XMPP_PORT, XMPP_HOST, XMPP_DATA, XMPP_PASSWORD)
# Starts from a fresh data dir each time: accounts = every "Account" of stubs/server/seed.json, with the
# fixed password the app logs in with; no rosters, rooms or offline messages.
# The app reads the same values from the system properties eltelix.xmpp.domain / .port / .host.
# Prints the pid of prosody; stop it with: kill $(cat "$XMPP_DATA/prosody.pid")
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
DOMAIN=${1:-${XMPP_DOMAIN:-im.example}}
PORT=${2:-${XMPP_PORT:-5222}}
HOST=${XMPP_HOST:-127.0.0.1}
DATA=${XMPP_DATA:-/tmp/eltelix-xmpp-$PORT}
PASSWORD=${XMPP_PASSWORD:-PASSWORD_PLACEHOLDER}
SEED=${XMPP_SEED:-$DIR/../server/seed.json}

rm -rf "$DATA/data"
mkdir -p "$DATA/data" "$DATA/certs"
CFG="$DATA/prosody.cfg.lua"
sed -e "s|@DOMAIN@|$DOMAIN|g" -e "s|@PORT@|$PORT|g" -e "s|@HOST@|$HOST|g" -e "s|@DATA@|$DATA|g" \
    "$DIR/prosody.cfg.lua" > "$CFG"

for user in $(grep -o '"Account" *: *"[^"]*"' "$SEED" | sed 's/.*"\([^"]*\)"$/\1/'); do
    prosodyctl --config "$CFG" register "$user" "$DOMAIN" "$PASSWORD" >/dev/null
done

prosody --config "$CFG" -F > "$DATA/stdout.log" 2>&1 &
echo $! > "$DATA/prosody.pid"

# wait until the client port answers
i=0
until (exec 3<>"/dev/tcp/$HOST/$PORT") 2>/dev/null; do
    i=$((i + 1))
    if [ $i -gt 50 ] || ! kill -0 "$(cat "$DATA/prosody.pid")" 2>/dev/null; then
        echo "prosody did not start, see $DATA" >&2
        exit 1
    fi
    sleep 0.2
done
cat "$DATA/prosody.pid"
