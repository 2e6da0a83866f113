#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): Maven puts no AAR on a class path, so this unpacks
# each AAR's classes into target/classes (test-only AARs into target/test-classes), links the app's
# and the AARs' resources with Debian's aapt into R classes and target/resources.ap_, and writes the
# test_config.properties that tells Robolectric where they are.
set -euo pipefail
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/r-txt"

main_aars=$(tr ':' '\n' < "$t/aars-main.txt")
res_args=()
packages=()
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 does not read two aapt2-only forms of values files
    [ ! -d "$dir/res" ] || find "$dir/res" -path '*/values*' -name '*.xml' | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
  fi
  dest=$t/test-classes
  if grep -qxF "$aar" <<< "$main_aars"; then dest=$t/classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$dest"
  done
  if [ "$dest" = "$t/classes" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # the project keeps its own androidx.recyclerview.R (src/main/java), pinned in public.xml
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.recyclerview ]; then packages+=("$package"); fi
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -J "$t/generated-sources/r" --extra-packages "$extra" --output-text-symbols "$t/r-txt" \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.mellevel.www.mellevel
PROPS

# The stand-in server's certificate for the app's host names (stubs/hosts), and a trust store
# holding it for the app's JVM
tls=$t/tls
if [ ! -f "$tls/confiance.p12" ]; then
  mkdir -p "$tls"
  san=$(awk '{for (i = 2; i <= NF; i++) if ($i != "localhost") printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -alias serveur -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.outings.example" -ext "SAN=$san" \
    -keystore "$tls/serveur.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias serveur -keystore "$tls/serveur.p12" -storepass changeit -file "$tls/serveur.cer"
  keytool -importcert -noprompt -alias serveur -file "$tls/serveur.cer" -keystore "$tls/confiance.p12" -storetype PKCS12 -storepass changeit
fi
