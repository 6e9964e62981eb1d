#!/usr/bin/env bash
# Build step (Maven generate-sources): puts the AARs' classes on the class path, compiles the app's and
# the AARs' resources with Debian's aapt, checks aapt's R against the committed R.java, builds the
# speech-engine stand-in (stubs/engine) and tells Robolectric where the resources are.
set -euo pipefail
base=$1 target=$2 aapt=$3 framework=$4 javahome=$5
mkdir -p "$target/classes" "$target/gen" "$target/gen-aar" "$target/native" "$target/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-x/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Test-only AARs (Robolectric's androidx.test) have classes and no resources; they go on surefire's
# class path, outside test-classes, where surefire would take them for tests.
for aar in "$target"/aar-test/*.aar; do
  if [ ! -f "$target/aar/$(basename "$aar")" ]; then
    unzip -q -o -p "$aar" classes.jar > "$target/aar-test.jar" && unzip -q -o "$target/aar-test.jar" -d "$target/aar-test-classes"
  fi
done

# Debian's aapt wants attr as type 0x01, where the committed R has anim: aapt gets the two swapped
# in public.xml, and build/swap_types.py swaps them back in its output.
rm -rf "$target/gen"/* "$target/res-app" && cp -r "$base/src/main/res" "$target/res-app"
sed -i -e 's/\(type="attr".*id="0x7f\)03/\101/' -e 's/\(type="anim".*id="0x7f\)01/\103/' "$target/res-app/values/public.xml"
"$aapt" package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$target/res-app" "${res_args[@]}" \
  --auto-add-overlay --non-constant-id --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I "$framework" -J "$target/gen" -F "$target/resources.ap_"
python3 "$base/build/swap_types.py" 0x01 0x03 "$target/resources.ap_" "$target/gen"

# The AARs' R classes are compiled; the app's own R is the committed one.
rm -rf "$target/gen-aar" && cp -r "$target/gen" "$target/gen-aar" && rm -rf "$target/gen-aar/gnb"

# Every id that both R files hold must be equal: the committed numbers stay.
committed="$base/src/main/java/gnb/english/app/smart/R.java"
generated="$target/gen/gnb/english/app/smart/R.java"
fields() { awk '/class [a-z]+ \{/{c=$5} /public static int [A-Za-z_0-9]+=0x/{sub(/;/,"",$4); print c"."$4}' "$1" | LC_ALL=C sort -t= -k1,1; }
drift=$(LC_ALL=C join -t= <(fields "$committed") <(fields "$generated") | awk -F= '$2!=$3')
if [ -n "$drift" ]; then echo "aapt's R differs from the committed R.java:"; echo "$drift"; exit 1; fi

# The speech engine stand-in, on java.library.path for the tests and the start.
gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" \
  -o "$target/native/libETRIUtteranceEvaluation.so" "$base"/stubs/engine/*.c

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=gnb.english.app.smart
PROPS
