#!/usr/bin/env bash
# The compile steps of pom.xml: R from Debian's aapt, Kotlin 1.7.22 with the kotlin-android-extensions
# plugin (run as a java process), then javac. Files named in scripts/staged.txt are left out.
# Usage (from Maven): compile.sh main|test <classpath>
set -euo pipefail
mode=$1
cd "$(dirname "$0")/.."
T=$PWD/target
# Maven lists the .aar files themselves; their classes.jar are unzipped below instead
cp=$(tr ':' '\n' <<<"$2" | grep -v '\.aar$' | paste -sd:)
fw=/usr/share/android-framework-res/framework-res.apk

unpack() { # the AARs copied to target/aars/$1: each unzipped to target/aar/$1/, its classes into $2
  rm -rf "$T/aar/$1"
  for a in "$T/aars/$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/$1/$(basename "$a" .aar)
    mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}

sources() { # the .kt and .java files under $@, less the staged list
  find "$@" -name '*.kt' -o -name '*.java' | sort \
    | grep -vxF -f <(sed -e 's/#.*//' -e '/^[[:space:]]*$/d' -e 's|^|src/main/java/com/example/yizhihui/|' scripts/staged.txt) || true
}

compile() { # compile() <sources file> <classpath> <out>: kotlinc, then javac over the same files
  local kt="$T/kotlin-$(basename "$3")"
  rm -rf "$kt"
  if grep -q '\.kt$' "$1"; then
    java -Xmx2g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
      -Xplugin="$(ls "$T"/kotlinc-plugin/*.jar)" \
      -P plugin:org.jetbrains.kotlin.android:package=com.example.yizhihui \
      -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
      -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore \
      -no-stdlib -no-reflect -jvm-target 1.8 -nowarn -cp "$2" -d "$kt" "@$1"
    cp -r "$kt"/. "$3"/
  fi
  if grep '\.java$' "$1" > "$1.java"; then
    javac -nowarn -encoding UTF-8 --release 8 -cp "$3:$2" -d "$3" "@$1.java"
  fi
}

case $mode in
main)
  mkdir -p "$T/classes" "$T/gen"
  unpack main "$T/classes"
  res=(); pk=()
  for d in "$T"/aar/main/*/; do
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # AndroidX AARs (classes some served libraries call) keep their res out: it clashes with the support library's
    case $p in androidx.*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pk+=("$p")
  done
  rm -rf "$T/gen/r"; mkdir -p "$T/gen/r"
  aapt package -f -m --auto-add-overlay -I "$fw" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pk[*]}")" -J "$T/gen/r" -F "$T/resources.ap_"
  javac -nowarn --release 8 -d "$T/classes" $(find "$T/gen/r" -name '*.java')
  sources src/main/java stubs > "$T/main-sources.txt"
  compile "$T/main-sources.txt" "$T/classes:$cp" "$T/classes"
  # data files of the stand-ins go on the classpath beside their classes
  (cd stubs && find . -type f ! -name '*.kt' ! -name '*.java' -exec cp --parents {} "$T/classes" \;)
  ;;
test)
  mkdir -p "$T/test-classes/com/android/tools"
  unpack test "$T/test-classes"
  # Robolectric reads the manifest and the resources from here
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.yizhihui\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
  if [ -d src/test/java ]; then
    sources src/test/java > "$T/test-sources.txt"
    compile "$T/test-sources.txt" "$cp" "$T/test-classes"
  fi
  ;;
esac
