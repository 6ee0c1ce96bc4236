#!/usr/bin/env bash
# 解开依赖中的 AAR：classes.jar 的类进 target/aar/classes，res 交给 aapt，
# 生成应用和各库包的 R，以及 Robolectric 读取的 resources.ap_
set -euo pipefail
base=$1; target=$2; framework=$3
aar=$target/aar; gen=$target/generated-sources/r
rm -rf "$aar" "$gen"; mkdir -p "$aar/classes" "$gen"
res=(); pkgs=()
for f in "$target"/aars/*.aar; do
    d=$aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qoDD "$d/classes.jar" -d "$aar/classes" -x 'META-INF/*'
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I "$framework" \
    -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
