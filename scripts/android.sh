#!/bin/bash
# Unpacks the AARs (their classes into target/classes), then runs Debian's aapt over the app's and the AARs'
# resources: R for the app, for ppeulalibrary and for every AAR package, and the resource apk with
# test_config.properties so that Robolectric reads them (binary mode). $1: the build directory.
set -e
cd "$(dirname "$0")/.."
root=$PWD
t=$1
mkdir -p $t/src $t/classes/com/android/tools
for f in $t/aar-files/*.aar; do
    a=$t/aars/$(basename $f .aar)
    [ -d $a ] && continue
    mkdir -p $a && unzip -qo $f -d $a
    # aapt (v1) knows <item type="id"> only, not aapt2's <id> tag
    # Debian's framework (API 29) has no android:lStar (API 31): core's styleable goes without it (see below)
    if [ -d $a/res/values ]; then sed -i -e 's|<id name=|<item type="id" name=|' -e '/<attr name="android:lStar"\/>/d' $a/res/values/*.xml; fi
    for j in $a/classes.jar $a/libs/*.jar; do
        if [ -f $j ]; then unzip -qn $j -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d $t/classes; fi
    done
done
# The app's resources come first: aapt takes the first match, left to right.
args=() pkgs=jp.co.dalratix.emi.ppeulalibrary
if [ -d src/main/res ]; then args+=(-S src/main/res); fi
for a in $t/aars/*; do
    if [ -d $a/res ]; then args+=(-S $a/res); fi
    p=$(grep -o 'package="[^"]*"' $a/AndroidManifest.xml | head -1 | cut -d'"' -f2)
    if [ -n "$p" ]; then pkgs=$pkgs:$p; fi
done
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -J $t/src -M src/main/AndroidManifest.xml \
    "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages $pkgs -F $t/resources.ap_
sed -i 's|^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);|&\n\1public static final int ColorStateListItem_android_lStar = \2;|' \
    $t/src/androidx/core/R.java
cat > $t/classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=jp.co.dalratix.emi.rec_n_share
END
