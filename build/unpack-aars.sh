#!/bin/bash
# Unzips every AAR named in BUILD_DIR/aars.txt (written by dependency:build-classpath):
# manifest and res into BUILD_DIR/aars/<name>/, classes.jar and libs/*.jar into BUILD_DIR/classes.
# Then rewrites the library XML that Debian's aapt (aapt1) rejects.
# Usage: unpack-aars.sh BUILD_DIR
set -euo pipefail
out=$1
rm -rf "$out/aars"
mkdir -p "$out/aars" "$out/classes"
IFS=: read -r -a aars < "$out/aars.txt" || true
for aar in "${aars[@]}"; do
    dir="$out/aars/$(basename "$aar" .aar)"
    if [ -e "$dir" ]; then echo "two AARs named $(basename "$aar")" >&2; exit 1; fi
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # keep META-INF/*.kotlin_module: Kotlin needs them to see top-level extension functions
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # values: <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs ("already been defined")
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#\(<attr name="android:[^"]*"\)[[:space:]]*format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]*name="android:#<attr name="android:#g' {} +
        # layouts: "@id/x" of an id defined nowhere else -> "@+id/x"
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
done
