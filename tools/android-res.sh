#!/usr/bin/env bash
# Android build steps Maven has no plugin for (no Gradle, no Android SDK). Run by maven-antrun-plugin.
#   android-res.sh unpack <dir of .aar files> <dest dir>
#       unzips each AAR into <dest dir>/<groupId.artifactId>/ (classes.jar, res/, AndroidManifest.xml, ...)
#   android-res.sh link <project dir> <build dir>
#       links src/main/res with the res/ of every AAR in <build dir>/aar using Debian's aapt (aapt1):
#       writes R.java for the app package and each AAR package (--extra-packages) to
#       <build dir>/generated-sources/r and the binary resource APK <build dir>/aapt/resources.ap_
#       (resources.arsc + compiled XML + binary manifest + assets) that Robolectric loads.
# Env: JAR (default: jar), AAPT (default: aapt), ANDROID_FRAMEWORK_RES (default: Debian's framework-res.apk)
set -euo pipefail

unpack() {
  local from=$1 dest=$2 aar name
  rm -rf "$dest"
  mkdir -p "$dest"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    mkdir -p "$dest/$name"
    (cd "$dest/$name" && "${JAR:-jar}" xf "$aar")
  done
}

link() {
  local base=$1 out=$2 dir pkg extra
  local framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
  local aapt=${AAPT:-aapt}
  if ! command -v "$aapt" >/dev/null 2>&1 || [ ! -f "$framework" ]; then
    echo "android-res.sh: needs Debian's aapt and framework-res.apk: apt-get install aapt android-framework-res" >&2
    exit 1
  fi
  local res_args=(-S "$base/src/main/res")   # the first -S wins over later ones
  local pkgs=()
  for dir in "$out"/aar/*/; do
    [ -d "$dir" ] || continue
    dir=${dir%/}
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  done
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  local assets=()
  if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

  rm -rf "$out/generated-sources/r" "$out/aapt"
  mkdir -p "$out/generated-sources/r" "$out/aapt"
  "$aapt" package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/aapt/resources.ap_"
}

cmd=$1
shift
"$cmd" "$@"
