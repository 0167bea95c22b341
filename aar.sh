#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR to
# target/aar/<scope>/<groupId>.<artifactId>-<version>.aar. Needs aapt, android-framework-res, gcc.
set -eu
B=$PWD/target; A=$B/aar; GEN=$B/generated-sources/r
rm -rf "$GEN" && mkdir -p "$GEN" "$B/classes" "$B/test-classes/com/android/tools" "$B/native"
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAVA_HOME/bin/jar" xf "$1"); fi; }
res="-S src/main/res"; pkgs=""
for f in "$A"/*/*.aar; do
  d=${f%.aar}; rm -rf "$d" && mkdir -p "$d" && x "$f" "$d"
  # classes.jar + libs/*.jar onto the class path: test-scoped AARs into test-classes, the others into classes
  case "$f" in "$A"/test/*) out=$B/test-classes ;; *) out=$B/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$out"; fi; done
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    # aapt v1 does not know the <id name="x"/> tag (aapt2 does): rewrite it to <item type="id" name="x"/>
    sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values*/*.xml 2>/dev/null || true
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
# one resource table: library res first (wins), then every AAR's res; R classes for every package
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" --extra-packages "${pkgs#:}" -F "$B/resources.apk"
"$JAVA_HOME/bin/javac" -nowarn --release 8 -d "$B/classes" $(find "$GEN" -name R.java)
rm -rf "$A"  # the next build copies the AARs afresh, so none is left over from another version
# Robolectric's build-system API: read from the test class path
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$B/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
EOF
# the Cocos2d-x native stand-in, for the tests and the example
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o "$B/native/libcocos2dx.so" stubs/cocos2dx/*.c
