#!/usr/bin/env bash
# Prepares the Android parts that Maven can't: unpacks the AARs that Maven copied to
# target/aar-files, puts their classes where javac and the tests see them, and runs
# Debian's aapt over the app's and the libraries' res to make every R and resources.ap_.
# Usage: android-prep.sh BASEDIR TARGETDIR
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
classes="$target/classes"
mkdir -p "$target/aar" "$classes/META-INF/aars" "$target/generated-sources/r"

res_dirs=()
packages=()
for aar in "$target"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  marker="$classes/META-INF/aars/$name"
  if [ ! -e "$marker" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
    done
    touch "$marker"
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ -n "$pkg" ]; then
      packages+=("$pkg")
      case "$name" in androidx.*) ;; *) res_dirs+=(-S "$dir/res") ;; esac
    fi
  fi
done
rm -f "$classes/META-INF/MANIFEST.MF"

extra=$(printf '%s\n' "${packages[@]}" ${EXTRA_R_PACKAGES:-} | sort -u | paste -sd: -)
app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
