#!/bin/sh
# Unpacks the AAR libraries into target/classes and makes R.java and the resource file with Debian's aapt.
set -e
cd "$(dirname "$0")"
S=""; P=""
mkdir -p target/classes
for a in target/aar/*.aar; do
  d="${a%.aar}"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")")
  [ -d "$d/res" ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd target/classes && unzip -qo "../../$j" -x 'META-INF/*'); done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages "${P#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.ap_
