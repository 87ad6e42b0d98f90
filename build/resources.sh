#!/bin/bash
# Build step (run by pom.xml): puts the classes of every Android archive (AAR) the build depends on
# into the class output (those only the tests use into test-aar-classes), makes R for the app,
# com.brabelor, com.kakao.friends and each archive with resources, packs the resources for
# Robolectric, and writes BuildConfig.
# Usage: resources.sh BUILD_DIR FRAMEWORK_RES_APK
set -e
B="$1"; FW="$2"; ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$B/classes" "$B/generated-sources/r"
RES=(); PKGS="com.brabelor:com.kakao.friends"
for file in "$B"/aars/*.aar; do
    aar="${file%.aar}/"
    [ -d "$aar" ] || unzip -o -q "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -o -q "$jar" -x 'META-INF/*' -d "$B/classes" || [ $? -eq 11 ]; fi
    done
    if [ -d "$aar/res" ]; then
        RES+=(-S "$aar/res")
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
    fi
done
# archives that only the tests use (Robolectric's androidx.test) go to a class path of their own
for file in "$B"/aars-test/*.aar; do
    [ -f "$B/aars/$(basename "$file")" ] && continue
    unzip -o -q "$file" classes.jar -d "$B/aars-test/${file##*/}.d"
    unzip -o -q "$B/aars-test/${file##*/}.d/classes.jar" -x 'META-INF/*' -d "$B/test-aar-classes"
done
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES[@]}" \
    $([ -d "$ROOT/src/main/assets" ] && echo -A "$ROOT/src/main/assets") -I "$FW" -J "$B/generated-sources/r" -F "$B/resources.ap_" --extra-packages "$PKGS"
mkdir -p "$B/generated-sources/r/welbevik/kr/co/supercash"
cat > "$B/generated-sources/r/welbevik/kr/co/supercash/BuildConfig.java" <<'JAVA'
package welbevik.kr.co.supercash;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
JAVA
