#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack the AARs that pom.xml copies into target/aars (main) and
# target/aars-all (main and test), put their classes into target/classes or target/test-classes,
# and let Debian's aapt make R and target/resources.ap_ from src/main/res and every AAR's res.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p aar classes test-classes generated-sources/r
res=(); pkgs=()
for f in aars-all/*.aar; do
  n=$(basename "$f" .aar); d=aar/$n
  out=classes; [ -f "aars/$n.aar" ] || out=test-classes
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  fi
  [ "$out" = classes ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J generated-sources/r -F resources.ap_
