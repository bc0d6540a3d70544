#!/usr/bin/env bash
# Called by the build (maven-antrun-plugin, generate-sources) with the build directory.
# 1. Unzips each AAR that maven-dependency-plugin copied to <target>/aars, and puts its
#    classes.jar and libs/*.jar into <target>/classes (where kotlinc, javac and the tests find them).
# 2. Runs Debian's aapt over src/main/res and the res/ of the AARs that have any, writing
#    R.java to <target>/generated-sources/r and the binary resources to <target>/resources.ap_.
# Both steps are skipped when their inputs have not changed since the last run.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
framework=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-prepare: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-prepare: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

exploded=$target/aar
mkdir -p "$exploded" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$exploded/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    # this aapt reads <item type="id" name=".."/> but not the newer <id name=".."/>
    if [ -d "$dir/res" ]; then
      { grep -rlZ '<id name=' "$dir/res" || true; } | xargs -0 -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g'
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$target/classes"
    done
    touch "$dir/.done"
  fi
done

# Libraries whose resources the app uses: every AAR with a non-empty res/.
res_args=()
packages=()
for dir in "$exploded"/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "${dir%/}/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

apk=$target/resources.ap_
gen=$target/generated-sources/r
if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$target/aars" -newer "$apk" -print -quit)" ]; then
  exit 0
fi
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" --auto-add-overlay --non-constant-id \
  --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -F "$apk" || { rm -f "$apk"; exit 1; }
