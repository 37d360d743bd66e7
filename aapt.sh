#!/bin/sh
# AAR を展開して classes.jar のクラスを target/classes へ置き、
# res をアプリの res と合わせて aapt で R.java と Robolectric 用の resource apk にする
set -e
cd target
res=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo $aar -d $dir
    unzip -qo $dir/classes.jar -d classes
    if [ -d $dir/res ]; then res="$res -S $dir/res"; fi
done
mkdir -p generated-sources/r
# R を読むサポートライブラリのパッケージにも R を作る
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
