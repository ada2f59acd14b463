#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after
# maven-dependency-plugin:copy-dependencies has copied every AAR to target/aar/<g>/<a>/<v>/<a>-<v>.aar.
#   0. each .aar is unzipped beside itself (target/aar/<g>/<a>/<v>/)
#   1. each AAR's classes.jar (+ libs/*.jar) -> target/classes (androidx.test AARs -> target/test-classes),
#      so kotlinc, javac and surefire see them (the output dir is on every class path Maven builds)
#   2. aapt: app res + every AAR's res -> target/generated-sources/r/**/R.java (app + library packages)
#      and target/resources.ap_ (resources.arsc + compiled XML + assets)
#   3. target/test-classes/com/android/tools/test_config.properties for Robolectric
# usage: android-prep.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK [MORE_R_PACKAGES (colon-separated)]
set -euo pipefail
base=$1; target=$2; fw=$3; more=${4:-}
aar=$target/aar
gen=$target/generated-sources/r
app_pkg=$(grep -o 'package="[^"]*"' "$base/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

for f in $(find "$aar" -name '*.aar' 2>/dev/null); do
  d=$(dirname "$f")
  if [ ! -f "$d/.unzipped" ]; then
    unzip -qo "$f" -d "$d"
    # AARs are made for aapt2; Debian's aapt is aapt1. Rewrite the two aapt2-only forms met so far:
    #  <id name="x"/>                      -> <item type="id" name="x"/>
    #  <attr format="float" name="android:alpha"/> in a declare-styleable -> <attr name="android:alpha"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;'
      #  "@id/x" used before its "@+id/x" in a layout (aapt2 allows it) -> "@+id/x"
      find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    fi
    touch "$d/.unzipped"
  fi
done

res_args=(-S "$base/src/main/res")
pkgs=(${more//:/ })
# sorted for a stable order; app res first = highest priority for aapt
for dir in $(find "$aar" -name AndroidManifest.xml -printf '%h\n' 2>/dev/null | sort); do
  rel=${dir#"$aar"/}
  case "$rel" in androidx/test/*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  if [ ! -f "$dir/.classes-extracted" ]; then
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    touch "$dir/.classes-extracted"
  fi
  [ "$out" = "$target/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  # a library needs its own R class when its R.txt (its + its deps' resources) is not empty
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app_pkg" | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

cmd=(aapt package -f -m --auto-add-overlay
  -M "$base/src/main/AndroidManifest.xml"
  "${res_args[@]}" "${assets[@]}"
  -I "$fw"
  --extra-packages "$extra"
  -J "$gen"
  -F "$target/resources.ap_")
# re-run aapt when the command (set of AARs) changed or an app resource/asset/manifest is newer than its output
saved=$target/aapt-command.txt
if [ ! -f "$target/resources.ap_" ] || [ "$(printf '%q ' "${cmd[@]}")" != "$(cat "$saved" 2>/dev/null)" ] \
   || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "${assets[@]:1}" -newer "$target/resources.ap_" 2>/dev/null | head -1)" ]; then
  rm -rf "$gen" && mkdir -p "$gen"
  echo "android-prep: aapt with $(( ${#res_args[@]} / 2 )) res dirs, R for $app_pkg + $(( $(tr -cd : <<<"$extra" | wc -c) + 1 )) library packages (full command in $saved)"
  "${cmd[@]}"
  printf '%q ' "${cmd[@]}" > "$saved"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
EOF
