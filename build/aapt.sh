#!/bin/bash
# Runs Debian's aapt (aapt1) over the app's resources and every unpacked AAR's resources:
# R.java for the app's package and each AAR's package into BUILD_DIR/generated-sources/r,
# compiled resources and manifest into BUILD_DIR/app.ap_ (Robolectric reads it).
# Usage: aapt.sh PROJECT_DIR BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
base=$1 out=$2 framework=$3
res=(-S "$base/src/main/res")
pkgs=()
for dir in "$out"/aars/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1))
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/app.ap_" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
# aapt's javadoc is 80% of R.java and triples the time kapt and javac spend parsing it
find "$out/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##sg' {} +
