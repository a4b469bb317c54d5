#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts the classes of each AAR that Maven copied to
# target/aars on the class path and has aapt build R and the resource package from the app's res
# and the AARs' res. Usage: tools/unpack-aars.sh <framework-res.apk>
set -euo pipefail
framework="$1"
target="$PWD/target"
res_args=()
packages=()
for scope_dir in "$target"/aars/*/; do
    scope=$(basename "$scope_dir")
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    mkdir -p "$classes"
    for aar in "$scope_dir"*.aar; do
        [ -e "$aar" ] || continue
        out="$target/aar-unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
            rm -rf "$out" && mkdir -p "$out"
            (cd "$out" && jar xf "$aar")
            for jar in "$out"/classes.jar "$out"/libs/*.jar; do
                [ -e "$jar" ] && (cd "$classes" && jar xf "$jar")
            done
            rm -rf "$classes/META-INF"
        fi
        [ "$scope" = test ] && continue
        [ -d "$out/res" ] && res_args+=(-S "$out/res")
        if [ -s "$out/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_args[@]}" \
    -A src/main/assets --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
