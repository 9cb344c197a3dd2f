#!/bin/sh
# Maven puts no AAR on a class path: unpacks each AAR that Maven copied, puts its classes with the
# build's own (the test-only ones with the tests'), then links the app's resources with Capacitor's
# and every AAR's (Debian's aapt): R classes into target/generated-sources/r, and the resource apk
# and merged assets for Robolectric.
# Run by Maven from the project's root: aapt.sh <capacitor src/main> <framework-res.apk>
set -e
capacitor=$1
framework=$2
out=target

rm -rf "$out/aar"
for scope in main test; do
    classes=classes
    [ $scope = test ] && classes=test-classes
    for file in "$out"/aar-files/$scope/*.aar; do
        aar="$out/aar/$(basename "$file" .aar)"
        mkdir -p "$aar"
        unzip -q -o "$file" -d "$aar"
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/$classes"
        done
    done
done

# Debian's aapt rejects <id name="…"/> in values files; the same entry as an item it takes.
for values in "$out"/aar/*/res/values/values.xml; do
    [ -f "$values" ] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$values"
done

res="-S src/main/res -S $capacitor/res"
packages="com.weldetra.plugins.customsion:com.getcapacitor.android"
for aar in "$out"/aar/*; do
    [ -f "$out/aar-files/test/$(basename "$aar").aar" ] && continue
    [ -d "$aar/res" ] && res="$res -S $aar/res"
    if [ -s "$aar/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
        # The app keeps its own androidx.cardview.R.
        [ "$package" = androidx.cardview ] || packages="$packages:$package"
    fi
done

rm -rf "$out/assets"
mkdir -p "$out/assets" "$out/generated-sources/r"
cp -r "$capacitor/assets/." src/main/assets/. "$out/assets/"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A "$out/assets" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages"
