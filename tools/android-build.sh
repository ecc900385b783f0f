#!/bin/sh
# Build step run by Maven (generate-sources): puts the classes of the support library AARs, which
# the dependency plugin copied into target/aar, on the class paths (androidx.test's own on
# the test one only), and makes R.java and the resource package target/resources.ap_ with
# Debian's aapt (packages aapt and android-framework-res).
set -e
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res="" packages=""
for file in "$t"/aar/*.aar; do
	aar=${file%.aar}
	rm -rf "$aar" && mkdir "$aar" && (cd "$aar" && jar xf "$file")
	case "${aar##*/}" in
		monitor*|espresso-*) dest=$t/test-classes ;;
		*) dest=$t/classes ;;
	esac
	for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
		[ -f "$jar" ] && (cd "$dest" && jar xf "$jar")
	done
	if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
		res="$res -S $aar/res"
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
	-J "$t/generated-sources/r" -F "$t/resources.ap_"
