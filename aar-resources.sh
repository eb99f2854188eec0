# Puts the AARs of target/classpath.txt to use: their classes go into target/classes, their res/ is
# compiled with src/main/res by Debian's aapt into the R classes (target/r) and target/res.apk.
set -e
t=target
rm -rf $t/aar; mkdir -p $t/aar $t/classes $t/r
res=""; packages=""
for aar in $(tr ':' '\n' < $t/classpath.txt | grep '\.aar$'); do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither these forms of ids nor formats on android: attributes
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res="$res -S $d/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -J $t/r -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk -F $t/res.apk
