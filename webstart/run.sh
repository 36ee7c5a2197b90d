#!/usr/bin/env bash
# Starts CTCSTARTWS ("ws") or the CTCSTART applet ("applet") in icedtea-web's Web Start host (javaws).
# Usage: webstart/run.sh ws|applet [classpath]
#   classpath  the program's classes and libraries; default target/classes and its libraries (compiled
#              and listed by Maven here)
# Into $WEBSTART_DIR (default target/webstart) it puts the classes and libraries as jars signed with a
# throw-away key (made there on first use), trusts that key in icedtea-web's user trust store
# (${XDG_CONFIG_HOME:-~/.config}/icedtea-web/security/trusted.certs) so that no prompt appears, fills the
# JNLP file's code base and jars, and runs javaws on it. The launcher reads ~/garvilia/ctcstart.ini
# (Web Start) or ~/garvilia/applets/ctcstart.ini (applet).
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-}" in
  ws) jnlp=ctcstartws.jnlp ;;
  applet) jnlp=ctcstart-applet.jnlp ;;
  *) echo "usage: $0 ws|applet [classpath]" >&2; exit 2 ;;
esac
if [ -z "${2:-}" ]; then
  mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
fi
cp=${2:-target/classes:$(cat target/cp.txt)}
out=$(mkdir -p "${WEBSTART_DIR:-target/webstart}" && cd "${WEBSTART_DIR:-target/webstart}" && pwd)
key=$out/sign.p12 pass=changeit
[ -f "$key" ] || keytool -genkeypair -alias ctcstart -keyalg RSA -dname CN=CTCStart-dev -validity 30 \
  -storetype PKCS12 -keystore "$key" -storepass $pass -noprompt 2>/dev/null
# icedtea-web reads an empty XDG_* variable as the root folder
export XDG_CONFIG_HOME=${XDG_CONFIG_HOME:-$HOME/.config} XDG_CACHE_HOME=${XDG_CACHE_HOME:-$HOME/.cache}
trust=$XDG_CONFIG_HOME/icedtea-web/security
mkdir -p "$trust"
keytool -exportcert -alias ctcstart -keystore "$key" -storepass $pass -file "$out/sign.cer" 2>/dev/null
keytool -delete -alias ctcstart-dev -keystore "$trust/trusted.certs" -storepass $pass >/dev/null 2>&1 || true
keytool -importcert -noprompt -alias ctcstart-dev -file "$out/sign.cer" -storetype JKS \
  -keystore "$trust/trusted.certs" -storepass $pass 2>/dev/null

rm -rf "$out/jars" && mkdir -p "$out/jars"
printf 'Permissions: all-permissions\nCodebase: *\nApplication-Name: CTCStart\n' > "$out/manifest.txt"
jars="" n=0
IFS=: read -ra entries <<< "$cp"
for e in "${entries[@]}"; do
  case "$e" in ""|*/netx.jar|*junit*|*hamcrest*|*surefire*|*test-classes*) continue ;; esac
  if [ -d "$e" ]; then
    n=$((n + 1)); name=classes$n.jar
    jar cfm "$out/jars/$name" "$out/manifest.txt" -C "$e" .
  elif [ -f "$e" ]; then
    name=$(basename "$e"); cp "$e" "$out/jars/$name"
  else continue; fi
  jarsigner -keystore "$key" -storepass $pass "$out/jars/$name" ctcstart >/dev/null
  main=""; [ "$name" = classes1.jar ] && main=' main="true"'
  jars+="    <jar href=\"jars/$name\"$main/>"$'\n'
done
text=$(<"webstart/$jnlp")
text=${text//@CODEBASE@/file:$out/}
printf '%s\n' "${text//@JARS@/${jars%$'\n'}}" > "$out/$jnlp"
cd "$out"
exec javaws -J-Duser.home="$HOME" -Xnofork "$out/$jnlp"
