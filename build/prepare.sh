#!/usr/bin/env bash
# Unpacks the support library AARs (Maven puts no AAR on a class path) and runs Debian's aapt,
# which makes R for the app and each library package and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=(com.bigkoo.pickerview)
for kind in main test; do
  for aar in $t/aars/$kind/*.aar; do
    name=$(basename "$aar" .aar)
    [ "$kind" = test ] && [ -e "$t/aars/main/$name.aar" ] && continue
    out=$t/aar/$name
    dest=$t/classes; [ "$kind" = test ] && dest=$t/test-classes
    if [ ! -d "$out" ]; then
      unzip -qo "$aar" -d "$out"
      for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
      done
    fi
    if [ "$kind" = main ]; then
      [ -d "$out/res" ] && res+=(-S "$out/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ "${res[@]}" -A src/main/assets \
  --extra-packages "$extra"
