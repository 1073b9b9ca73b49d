#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here (called by pom.xml):
#   resources     unpack the AARs, merge their classes, run aapt (R classes and the resource APK for Robolectric)
#   compile       kotlinc (with kotlin-android-extensions) over src/main/java and stubs/, then javac for the Java files
#   test-compile  javac for src/test/java
set -euo pipefail
cd "$(dirname "$0")/.."
T=target                      # inputs that Maven's initialize phase writes: aar-files, classpath-*.txt, kotlinc
O=${ANDROID_BUILD_OUT:-target}  # outputs; another folder lets a second build run beside Maven's
APP_PACKAGE=com.velnevik.siruab_android_2018
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
AAR_CLASSES=$O/aar-classes

resources() {
  rm -rf $O/aar $AAR_CLASSES $O/generated-sources/r
  mkdir -p $O/aar $AAR_CLASSES $O/generated-sources/r $O/test-config/com/android/tools
  local res_args=() packages=()
  for f in $T/aar-files/*.aar; do
    local d=$O/aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $AAR_CLASSES; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -rf $AAR_CLASSES/META-INF
  local extra; extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK_RES -J $O/generated-sources/r --extra-packages "$extra" -F $O/resources.ap_
  cat > $O/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $O)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
}

compile() {
  local cp; cp="$AAR_CLASSES:$(cat $T/classpath-main.txt)"
  rm -rf $O/classes && mkdir -p $O/classes
  local sources=(src/main/java stubs $O/generated-sources/r)
  java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -Xskip-metadata-version-check \
    -Xnullability-annotations=@android.annotation:warn \
    -jvm-target 1.8 -nowarn -Xplugin=$(ls $T/kotlinc-plugin/kotlin-android-extensions-*.jar) \
    -P plugin:org.jetbrains.kotlin.android:package=$APP_PACKAGE \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    -cp "$cp" -d $O/classes "${sources[@]}"
  find "${sources[@]}" -name '*.java' > $O/java-sources.txt
  javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -cp "$O/classes:$cp" -d $O/classes @$O/java-sources.txt
}

test_compile() {
  mkdir -p $O/test-classes
  [ -d src/test/java ] || return 0
  find src/test/java -name '*.java' > $O/test-sources.txt
  javac -nowarn -encoding UTF-8 -Xlint:-options -cp "$O/classes:$AAR_CLASSES:$(cat $T/classpath-test.txt)" \
    -d $O/test-classes @$O/test-sources.txt
}

case "${1:-}" in
  resources) resources ;;
  compile) compile ;;
  test-compile) test_compile ;;
  *) echo "usage: $0 resources|compile|test-compile" >&2; exit 2 ;;
esac
