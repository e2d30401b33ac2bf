#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars and puts its classes into target/classes, makes R and the resource APK with Debian's
# aapt, and tells Robolectric where the app's resources are. Maven runs it before compiling.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=''
pkgs=''
for a in $t/aars/*.aar; do
  d=${a%.aar}/
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes -x 'META-INF/*'; fi
  done
  if [ -n "$(ls -A "$d"res 2>/dev/null)" ]; then
    res="$res -S ${d}res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "${pkgs#:}"
d=$(pwd)
printf '%s\n' "android_resource_apk=$d/$t/resources.ap_" "android_merged_manifest=$d/src/main/AndroidManifest.xml" \
  "android_merged_assets=$d/src/main/assets" "android_custom_package=com.minotro.messenger2" \
  > $t/test-classes/com/android/tools/test_config.properties
