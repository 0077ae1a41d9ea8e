#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes on the class path (target/classes; Robolectric's own test AARs into target/test-classes),
# compiles the app's resources with theirs through aapt into R.java files and a resource APK, and writes the
# config that tells Robolectric where the manifest and that APK are.
set -euo pipefail
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/aapt"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"

# The library classes that a stand-in of stubs/app replaces (X.java stands for X.class and X$*.class) are not
# unpacked, so the stand-in is the one class of its name whatever the order of the builds.
standins="^($(find stubs/app -name '*.java' | sed 's#^stubs/app/##; s#\.java$##' | paste -sd '|'))(\\$.*)?\\.class\$"
unpack() { # aar, folder, classes folder
    unzip -qo "$1" -d "$2"
    for jar in "$2/classes.jar" "$2"/libs/*.jar; do
        if [ -f "$jar" ]; then
            mapfile -t skip < <(unzip -Z1 "$jar" | grep -E "$standins" || true)
            unzip -qo "$jar" -d "$3" ${skip[@]+-x "${skip[@]}"}
        fi
    done
}

res=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unpack "$aar" "$t/aar/$name" "$t/classes"
    if [ -n "$(ls -A "$t/aar/$name/res" 2>/dev/null)" ] || [ -s "$t/aar/$name/R.txt" ]; then
        [ -d "$t/aar/$name/res" ] && res+=(-S "aar/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$t"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$t/aars/$name.aar" ] || unpack "$aar" "$t/aar/test-$name" "$t/test-classes"
done

assets=()
[ -d src/main/assets ] && assets=(-A "$PWD/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
(cd "$t" && aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$framework" \
    -S ../src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J generated-sources/aapt -F resources.ap_)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.velranor.velranor
CONFIG
