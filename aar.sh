#!/bin/bash
# Does for Maven what the Android Gradle plugin does for unit tests: unpacks the resolved AARs' classes,
# links app + AAR resources with aapt1, writes the R classes and Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/r && mkdir -p $T/aar $T/r $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res) libs=()
unpack() { # aar-list-file classes-dir
  for aar in $(tr ':' ' ' < "$1"); do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
    if [ "$2" = $T/classes ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      if [ -s "$d/R.txt" ]; then libs+=("$d"); fi
    fi
  done
}
unpack $T/main-aars.txt $T/classes
unpack $T/test-aars.txt $T/test-classes
# aapt1 vs AAPT2-era AAR res: <id name=".."/> shorthand, format= on a redeclared android: attr,
# and forward @id/ references inside layouts (aapt1 wants @+id/ there)
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find $T/aar -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $FRAMEWORK -J $T/r --output-text-symbols $T -F $T/resources.ap_
# library R classes: the symbols each AAR's R.txt lists, with the app's final values
for d in "${libs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p $T/r/${pkg//.//}
  awk -v pkg="$pkg" 'NR==FNR { k=$2" "$3; t[k]=$1; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); v[k]=$0; next }
    ($2" "$3) in v { k=$2" "$3; out[$2]=out[$2] "    public static final " t[k] " " $3 " = " v[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"; for (c in out) print "  public static final class " c " {\n" out[c] "  }"; print "}" }' \
    $T/R.txt "$d/R.txt" > $T/r/${pkg//.//}/R.java
done
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.sellerandroid
P
