# Unpacks the support library AARs and makes R.java and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/classes
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); rm -rf $T/aar/$n; mkdir -p $T/aar/$n
  unzip -q -o $a 'classes.jar' 'res/*' AndroidManifest.xml -d $T/aar/$n 2>/dev/null || true
  case $n in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $out -x 'META-INF/*' || true
done
RES="-S src/main/res"
for d in $T/aar/*/res; do [ -d "$d" ] && RES="$RES -S $d"; done
# R for the support library and for each package of this app whose R the code imports; not for the
# library packages whose R.java are source files (zcachecore, uikit.iconfont, applicationmonitor.monitor).
OWN=com.taobao.live.pushsdk:com.taobao.live.scan:com.tmall.wireless.disguiser:com.ali.user.mobile.ui.ext:com.ali.user.mobile.ui
PKGS=$(for m in $T/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $m; done | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$PKGS:$OWN" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brilevan.treasure
P
