#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin in generate-sources:
#  1. unpack every AAR listed by maven-dependency-plugin in target/aars.txt: its classes.jar (and libs/*.jar)
#     go into target/classes, so they are on the compile and the test class path; its res/ feeds aapt;
#  2. run Debian's aapt over stubs/res (the stand-ins' settings, which override), the data-binding
#     layouts without their <layout> wrapper, src/main/res and every
#     AAR's res/, against Debian's framework-res.apk: R.java in the app's code package (--custom-package),
#     for com.rendara, com.garnonix and every AAR package (--extra-packages, same ids), and a resource apk;
#  3. write Robolectric's com/android/tools/test_config.properties naming the manifest, the resource apk,
#     the assets folder and the package.
# usage: android-res.sh <project basedir> <app package>
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd); APP_PKG=${2:?package}
T="$BASE/target"
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/generated-test-resources/robolectric"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" \
         "$T/generated-test-resources/robolectric/com/android/tools" "$T/assets"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/assets/"

# data-binding layouts (a <layout> wrapper around the view tree): like a Gradle build, hand aapt
# the tree without the wrapper, ahead of src/main/res
rm -rf "$T/res-databinding"
mkdir -p "$T/res-databinding/layout"
for f in "$BASE"/src/main/res/layout/*.xml; do
  if grep -q '^<layout' "$f"; then
    sed -e '/^<layout/d' -e '/^<\/layout>/d' "$f" > "$T/res-databinding/layout/$(basename "$f")"
  fi
done

res_args=()
[ -d "$BASE/stubs/res" ] && res_args+=(-S "$BASE/stubs/res")
res_args+=(-S "$T/res-databinding" -S "$BASE/src/main/res")
extra_pkgs=(com.rendara com.garnonix)
shopt -s nullglob
IFS=: read -r -a aars <<< "$(tr -d '\n' < "$T/aars.txt")"
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d="$T/aar-unpacked/$name"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # AARs are built with aapt2, whose values files may use <id name="x"/>; aapt (1) wants <item type="id" .../>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  # every library with symbols gets its own R class (its code reads <its package>.R.*)
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && extra_pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$T/assets" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  --custom-package "$APP_PKG" \
  ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"
set +x

cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
