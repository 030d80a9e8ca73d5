#!/usr/bin/env bash
# Compiles src/main/res with every unpacked AAR's res/ into one resource apk, writes R for the app
# and each library package, puts the AARs' classes on the class path, and writes the
# test_config.properties through which Robolectric finds the apk and the manifest.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
args=() packages=()
for file in "$aars"/*.aar; do
  name=$(basename "$file" .aar)
  aar=$aars/$name
  [ -d "$aar" ] || { mkdir -p "$aar" && (cd "$aar" && jar xf "$file"); }
  if [ -f "$aar/classes.jar" ]; then
    case $name in
      monitor|tracing|espresso-idling-resource) (cd "$target/test-classes" && jar xf "$aar/classes.jar") ;;
      *) (cd "$target/classes" && jar xf "$aar/classes.jar") ;;
    esac
  fi
  case $name in monitor|tracing|espresso-idling-resource) continue ;; esac
  if [ -d "$aar/res" ]; then
    args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zalvitia.hp.origami
PROPS
