#!/bin/bash
# Unpacks the support libraries' classes into target/classes and compiles the resources and assets with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=""; pkgs=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
for a in $T/aar-test/*.aar; do
  [ -f $T/aar/$(basename $a) ] && continue
  unzip -p $a classes.jar > $T/t.jar && unzip -qo $T/t.jar -d $T/test-classes
done
assets=""
[ -x build/assets.sh ] && bash build/assets.sh $T/assets && assets="-A $T/assets"
bash build/packs.sh $T/assets $T/standin
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.seltavik.ld.lang.haitian
P
