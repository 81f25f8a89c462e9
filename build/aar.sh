#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their paths listed by dependency:build-classpath) onto the class path,
# merges their res with the app's own through Debian's aapt, writes R for the app and for every AAR package,
# and points Robolectric at the merged resources.
set -euo pipefail
t=$1 framework=$2
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
list() { tr ':' '\n' < "$1"; echo; }
unpack() { # aar, classes dir
  local d=$t/aar/$(echo "$1" | sed 's#.*/repository/##; s#\.aar$##')
  if [ ! -e "$d/.done" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    touch "$d/.done"
  fi
  echo "$d"
}
res=() pkgs=()
while read -r a; do
  [ -n "$a" ] || continue
  d=$(unpack "$a" $t/classes)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done < <(list $t/aar-main.txt)
while read -r a; do
  [ -n "$a" ] || continue
  grep -qF "$a" $t/aar-main.txt || unpack "$a" $t/test-classes > /dev/null
done < <(list $t/aar-all.txt)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages "$extra"}
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=com.syvotix.ieltsatoefl
P
