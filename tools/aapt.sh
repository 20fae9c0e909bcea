#!/bin/sh
# Run by exec-maven-plugin in generate-sources, from the project's base directory, after
# maven-dependency-plugin copied every AAR dependency to target/aar.
#  1. unzips each AAR; its classes.jar (and libs/*.jar) goes into target/classes, which is on
#     the compile, test and exec:java class paths;
#  2. patches three things in the AARs' resources that Debian's aapt (v1) rejects;
#  3. runs aapt: R.java for the app and for every AAR with resources (target/generated-sources/r,
#     added as a source root by exec-maven-plugin) and the compiled resources
#     (target/resources.ap_: resources.arsc + binary XML) for Robolectric's binary mode.
set -eu
T=target
mkdir -p $T/classes $T/generated-sources/r
S= P=
for f in $T/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    # <id name=".."/> -> <item type="id" ../>; no format= on re-declared android: attrs;
    # forward references @id/x in layouts -> @+id/x
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S="$S -S $d/res"
    # an R class for each AAR that has resources (the others' classes reference no own R)
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
A=; [ ! -d src/main/assets ] || A="-A src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "com.sahooz.countrypicker$P" \
  -J $T/generated-sources/r -F $T/resources.ap_
