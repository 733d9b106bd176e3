#!/usr/bin/env bash
# Run by pom.xml in generate-sources, given Maven's local repository: resolves the androidx,
# Compose and Coil libraries (mostly AARs, which Maven puts on no class path), unpacks their
# classes into target/classes, and links the app's and the libraries' resources with Debian's
# aapt into target/app.apk and R classes.
set -e
D=org.apache.maven.plugins:maven-dependency-plugin:3.8.1 T=target/libs C=target/classes M=$1
[ -f $T/done ] && exit 0
rm -rf $T target/gen && mkdir -p $T/res $C target/gen
# dep G A V TYPE [EXTRA]: one <dependency>; pom DEPS: a throwaway pom that depends on DEPS and,
# with Compose's BOM, pins them over the exact version ranges deeper down.
dep() { echo "<dependency><groupId>$1</groupId><artifactId>$2</artifactId><version>$3</version><type>$4</type>$5</dependency>"; }
pom() {
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>t</artifactId>
  <version>1</version><dependencyManagement><dependencies><dependency><groupId>androidx.compose</groupId>
  <artifactId>compose-bom</artifactId><version>2026.09.00</version><type>pom</type><scope>import</scope>
  </dependency>$1</dependencies></dependencyManagement><dependencies>$1</dependencies></project>" > $T/pom.xml
}
deps=
while read -r g a v t; do
  deps+=$(dep $g $a $v ${t:-jar})
done <<'LIST'
androidx.compose.material3 material3-android 1.4.0
androidx.compose.material material-icons-extended-android 1.7.8
androidx.compose.ui ui-test-junit4-android 1.12.1
androidx.activity activity-compose 1.13.0
androidx.activity activity-ktx 1.13.0 aar
androidx.activity activity 1.13.0 aar
androidx.savedstate savedstate 1.3.2
androidx.lifecycle lifecycle-common 2.9.4
androidx.arch.core core-common 2.2.0
org.jetbrains.kotlinx kotlinx-coroutines-android 1.10.2
io.coil-kt.coil3 coil-compose-android 3.3.0
io.coil-kt.coil3 coil-svg-android 3.3.0
io.coil-kt.coil3 coil-network-okhttp-jvm 3.3.0
io.coil-kt.coil3 coil-network-core-android 3.3.0
androidx.test monitor 1.8.0
LIST
pom "$deps"
mvn -q -f $T/pom.xml $D:tree -Dverbose -DoutputFile=tree.txt
# The newest version of each library; a root, pre-KMP or -jvm artifact goes where its -android
# (or for a root, -jvm) one is there, and so do JetBrains' desktop builds of Compose.
grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:[a-z]+:[0-9][^: ]*:' $T/tree.txt | awk -F: '{print $1":"$2, $4}' |
  sort -u | sort -k1,1 -k2,2V | awk '{v[$1] = $2} END {for (k in v) print k, v[k]}' > $T/all.txt
deps=
while read -r ga v; do
  g=${ga%:*} a=${ga#*:}
  grep -qE "^(${ga%-jvm}-android|$ga-android|$ga-jvm) " $T/all.txt && continue
  [[ $g =~ ^org\.jetbrains\.(compose|skiko|androidx) ]] && continue
  t=$(grep -om1 '<packaging>[a-z]*' $M/${g//.//}/$a/$v/$a-$v.pom | cut -d'>' -f2) || true
  [ "$t" = pom ] && continue
  [ "$t" = aar ] || t=jar
  deps+=$(dep $g $a $v $t '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>')
done < $T/all.txt
pom "$deps"
mvn -q -f $T/pom.xml $D:copy-dependencies -DoutputDirectory=lib
# Classes into target/classes; each AAR's resources beside, less an attribute that the
# framework-res.apk of API 29 lacks, and with ids in the form that aapt 1 reads.
res=() pkgs=()
for f in $T/lib/*; do
  n=$(basename $f)
  if [[ $f = *.aar ]]; then
    unzip -qo $f classes.jar 'res/*' AndroidManifest.xml -d $T/res/$n 2>/dev/null || true
    [ -f $T/res/$n/classes.jar ] && f=$T/res/$n/classes.jar
    [ -d $T/res/$n/res ] && res+=(-S $T/res/$n/res)
    pkgs+=($(grep -o 'package="[^"]*' $T/res/$n/AndroidManifest.xml | cut -d'"' -f2))
  fi
  [[ $f = *.jar ]] && unzip -qo $f -d $C
done
rm -rf $C/module-info.class $C/META-INF/versions
grep -rl 'android:lStar\|<id ' $T/res | xargs -r sed -i '/android:lStar/d; s/<id /<item type="id" /'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.apk \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
rm target/gen/garribex/network/partnerapp/R.java
javac -nowarn -d $C $(find target/gen -name R.java)
touch $T/done
