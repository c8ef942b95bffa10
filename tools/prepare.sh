#!/usr/bin/env bash
# Run by the pom before compiling: unpacks the AARs' classes into target/classes, runs data binding's
# layout step, and has Debian's aapt make R (app and libraries) and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target D=$PWD/target/android FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
# AARs and jars (":jar"), without transitives (their POMs ask for AARs as jars); monitor is Robolectric's.
LIBS=(androidx.appcompat:appcompat{,-resources}:1.3.1 androidx.activity:activity:1.2.4
  androidx.annotation:annotation-experimental:1.0.0 androidx.annotation:annotation:1.2.0:jar
  androidx.arch.core:core-runtime:2.1.0 androidx.arch.core:core-common:2.1.0:jar androidx.collection:collection:1.1.0:jar
  androidx.core:core:1.5.0 androidx.cursoradapter:cursoradapter:1.0.0 androidx.customview:customview:1.0.0
  androidx.drawerlayout:drawerlayout:1.0.0 androidx.fragment:fragment:1.3.6 androidx.interpolator:interpolator:1.0.0
  androidx.lifecycle:lifecycle-{extensions,livedata,process,service}:2.2.0 androidx.lifecycle:lifecycle-common:2.3.1:jar
  androidx.lifecycle:lifecycle-{livedata-core,runtime,viewmodel,viewmodel-savedstate}:2.3.1
  androidx.loader:loader:1.0.0 androidx.savedstate:savedstate:1.1.0 androidx.tracing:tracing:1.0.0
  androidx.vectordrawable:vectordrawable{,-animated}:1.1.0 androidx.versionedparcelable:versionedparcelable:1.1.1
  androidx.viewpager:viewpager:1.0.0 androidx.databinding:{databinding-runtime,viewbinding}:9.0.0
  androidx.databinding:databinding-common:9.0.0:jar cn.pedant.sweetalert:library:1.3 com.pnikosis:materialish-progress:1.0
  androidx.test:monitor:1.8.0)
mkdir -p $D/gen $D/log $D/classlog $D/deps $T/classes $T/test-classes/com/android/tools
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
  for c in "${LIBS[@]}"; do IFS=: read -r g a v t <<<"$c"
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
  echo '<dependency><groupId>androidx.databinding</groupId><artifactId>databinding-compiler</artifactId><version>9.5.1</version><scope>provided</scope></dependency></dependencies></project>'
} > $D/libs.xml
mvn -q -B -f $D/libs.xml dependency:copy-dependencies -Dmdep.useSubDirectoryPerScope -DoutputDirectory=$D/lib
S=() P=()
for c in "${LIBS[@]}"; do IFS=: read -r g a v t <<<"$c"
  f=$D/lib/compile/$a-$v.${t:-aar} x=$D/aar/$a
  if [ -z "$t" ]; then
    mkdir -p $x; (cd $x && jar xf $f); f=$x/classes.jar
    if [ -d $x/res ]; then
      find $x/res -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/' {} +
      S+=(-S $x/res) P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml))
    fi
  fi
  (cd $T/classes && jar xf $f)
done
java -cp "$D/lib/provided/*:$T/classes" tools/DataBindingLayouts.java com.renrevia.app.purbasha src/main/res $D
aapt package -f -m --auto-add-overlay --extra-packages $(IFS=:; echo "${P[*]}") -M src/main/AndroidManifest.xml -I $FW \
  -S $D/res "${S[@]}" -J $D/gen -F $D/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renrevia.app.purbasha\n' \
  $PWD/src/main/AndroidManifest.xml $D/resources.apk > $T/test-classes/com/android/tools/test_config.properties
