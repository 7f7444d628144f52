#!/bin/bash
# Unpacks each AAR that copy-dependencies put in target/aar: its classes go into this module's classes,
# its resources (made readable for Debian's aapt 1) into target/unpacked/<name>/res. res-dirs.txt lists them
# dependents first (aapt takes the first -S that defines a resource) and packages.txt their R packages.
set -e
cd target
ORDER="rxandroid timber firebase-iid firebase-installations firebase-installations-interop firebase-iid-interop
firebase-common firebase-components material play-services-stats play-services-cloud-messaging play-services-ads
play-services-gass play-services-tasks play-services-ads-lite play-services-measurement-sdk-api
play-services-measurement-base play-services-ads-identifier play-services-basement play-services-ads-base
facebook-login facebook-common facebook-core installreferrer viewpager2 transition recyclerview legacy-support-v4
media dynamicanimation constraintlayout cardview browser legacy-support-core-ui swiperefreshlayout slidingpanelayout
coordinatorlayout legacy-support-core-utils print localbroadcastmanager documentfile asynclayoutinflater appcompat
drawerlayout appcompat-resources vectordrawable-animated interpolator vectordrawable fragment loader lifecycle-livedata
viewpager customview cursoradapter annotation-experimental activity tracing lifecycle-viewmodel-savedstate
lifecycle-livedata-core savedstate lifecycle-viewmodel core lifecycle-runtime versionedparcelable core-runtime
monitor espresso-idling-resource"
rm -rf unpacked && mkdir -p unpacked classes
: > res-dirs.txt
: > packages.txt
for name in $ORDER; do
  aar=$(ls aar/$name-[0-9]*.aar)
  dir=unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d classes -x "META-INF/*" || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    echo "$PWD/$dir/res" >> res-dirs.txt
    perl -ne 'print "$1\n" if /package="([^"]+)"/' "$dir/AndroidManifest.xml" >> packages.txt
  fi
done
