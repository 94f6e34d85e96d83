#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes, or target/test-classes for test-scope ones) and makes R and
# target/resources.ap_ with Debian's aapt. Run by Maven from target/, with src/main as $1.
set -e
main=$1
res=""
packages=""
for scope in compile test; do
    out=classes
    if [ $scope = test ]; then out=test-classes; fi
    mkdir -p $out
    for aar in aar/$scope/*.aar; do
        dir=aar-x/$scope/$(basename $aar .aar)
        mkdir -p $dir
        unzip -qo $aar -d $dir
        for jar in $dir/classes.jar $dir/libs/*.jar; do
            if [ -f $jar ]; then unzip -qo $jar -d $out -x 'META-INF/*'; fi
        done
        if [ $scope = compile ]; then
            if [ -d $dir/res ]; then res="$res -S $dir/res"; fi
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)"
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M $main/AndroidManifest.xml -S $main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages $(echo $packages | sed 's/^://') \
    -J generated-sources/r -F resources.ap_
