#!/usr/bin/env bash
# Unpacks the fetched AARs, makes R with Debian's aapt from src/main/res and the AARs' res/,
# puts the AARs' classes on the class path and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
aars="$target/aar"
unpacked="$target/aar-unpacked"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
exec 9>"$target/.resources.lock"
flock 9

resdirs=()
packages=(app.resources resources res app lib.module.editor)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 10 rejects <id name="x"/> inside values.xml
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

for aar in "$aars"/test/*.aar; do
  dir="$unpacked/test-$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  mkdir -p "$target/test-libs" && cp "$dir/classes.jar" "$target/test-libs/$(basename "$aar" .aar).jar"
done

# The first commit's sources in the build: build/sources.txt, one path a line, relative to the project.
# They are linked into a source root of their own, which the pom adds.
linked="$target/generated-sources/app"
rm -rf "$linked"
{ grep -v '^\s*\(#\|$\)' "$base/build/sources.txt" || true; } | while read -r src; do
  dest="$linked/${src#src/main/java/}"
  mkdir -p "$(dirname "$dest")"
  ln -s "$base/$src" "$dest"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" -I "$framework" -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.prisario.gallery
PROPS
