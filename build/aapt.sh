#!/usr/bin/env bash
# Links the app's resources with the AARs' resources (Debian's aapt) into R.java and target/resources.ap_,
# and puts each AAR's classes into target/classes. Run by Maven in generate-sources; $1 is framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/generated-sources/r
mkdir -p "$out" target/classes
res=() pkgs=()
for file in target/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes -x 'META-INF/*'
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'; done
  [ -d "$aar/res" ] || continue
  # aapt 1 does not take <id name=".."/> inside values files
  find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$aar/res")
  pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$1" -J "$out" -F target/resources.ap_ --extra-packages "$extra"
