#!/usr/bin/env bash
# Does what Maven can't for this Android build (run by Maven in generate-sources):
# unpacks the AARs onto the class path, runs Glide 3 through Jetifier, compiles the resources
# with Debian's aapt into R and a resource APK for Robolectric, and gathers the sources that
# build (src/main/java and stubs/, less the split pieces A.N.java and build/left-out.txt).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools $T/lib-ids/values

# Jetifier rewrites libraries that refer to the old support library (Glide 3, Facebook 4, ...).
[ -s $T/jetifier.cp ] || mvn -q -B -f build/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile=$PWD/$T/jetifier.cp
jetify() { java -cp "$(cat $T/jetifier.cp)" build/Jetify.java "$1" "$2"; }
uses_support() { unzip -p "$1" | grep -aE 'android/support/(v4/(app|content|view|widget)|v7|annotation|design|customtabs)' >/dev/null; }

# AARs: classes onto the class path, res (less the aapt2-only folders) for aapt; an R for each
# library package that has resources, and for the library R classes that the code names.
res_args=(); pkgs=(com.lantazo.ring com.torriren.sslcommerzlibrary com.facebook com.facebook.ads com.sm.shurjopaysdk)
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [[ $pkg != androidx.* ]] && [ -f "$d/classes.jar" ] && uses_support "$d/classes.jar"; then
      mkdir -p $T/jetified && jetify "$a" $T/jetified/$(basename "$a")
      rm -rf "$d"; mkdir -p "$d"; unzip -qo $T/jetified/$(basename "$a") -d "$d"
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' >/dev/null; done
    if [ -d "$d/res" ]; then
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    fi
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# Glide 3, rewritten to AndroidX.
if [ ! -d $T/glide-classes ]; then
  jetify $T/glide/glide-3.7.0.jar $T/glide-androidx.jar
  mkdir -p $T/glide-classes && unzip -qo $T/glide-androidx.jar -d $T/glide-classes -x 'META-INF/*'
fi
cp -r $T/glide-classes/. $T/classes/

# The stand-in for the native call library (stubs/native), loaded by com.lantazo.voicesdk.
mkdir -p $T/native
if [ ! -f $T/native/libvoicechatsdk.so ] || [ stubs/native/voicechatsdk.c -nt $T/native/libvoicechatsdk.so ]; then
  jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o $T/native/libvoicechatsdk.so stubs/native/voicechatsdk.c
fi

# Every id that some res refers to as @id/x, declared up front (aapt v1 reads no forward @id).
{ echo '<resources>'
  { grep -rhoE '@id/[A-Za-z0-9_.]+' src/main/res $T/aar/*/res 2>/dev/null || true; } | sed 's#@id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > $T/lib-ids/values/ids.xml

extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.lantazo.ringagent$' | sort -u | paste -sd:)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml $( [ -d src/main/res ] && echo -S src/main/res ) $( [ -d src/main/assets ] && echo -A src/main/assets ) "${res_args[@]}" -S $T/lib-ids \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lantazo.ringagent
PROPS

# The sources that build: everything but the split pieces and the files left out.
rm -rf $T/included-src && mkdir -p $T/included-src
{ (find src/main/java stubs -name '*.java' 2>/dev/null | grep -vE '\.[0-9]+\.java$' | sort) \
    | grep -vxF -f <(grep -v '^#' build/left-out.txt | sed '/^$/d') || true; } > $T/included-src.txt
tar -cf - -T $T/included-src.txt | tar -xf - -C $T/included-src --transform 's#^src/main/java/##;s#^stubs/##'
