#!/bin/bash
# Called by the pom in generate-sources, after maven-dependency-plugin copied the AARs to
# target/aar (main) and target/test-aar (test). Unpacks each AAR into its own folder, puts its
# classes.jar (and libs/*.jar) into target/classes or target/test-classes, merges src/main/res
# with every AAR's res into target/resources.ap_, writes R.java for the app and every library
# package, and the classpath file through which Robolectric finds the apk and the manifest.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
unpack() { # $1: folder of .aar files, $2: where their classes go
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/test-aar" "$T/test-classes"

res=(-S src/main/res) pkgs=() assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library needs its own R class only if its classes use it
  [ "$(unzip -p "$d/classes.jar" | grep -acF "${p//.//}/R\$")" != 0 ] && pkgs+=("$p")
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I $FRAMEWORK \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=player.elmokhtar.com.player
EOT
