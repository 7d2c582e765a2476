#!/bin/bash
# Builds the CyveRo plug-in and starts an Eclipse 4.33 IDE workbench (with JDT) with it installed,
# all from Maven Central jars. Usage: bash host/run.sh [WORKSPACE_DIR] (default host/ws).
set -euo pipefail
WS=$(realpath -m "${1:-$(dirname "$0")/ws}")
cd "$(dirname "$0")"; H=$PWD
ARCH=$(uname -m); [ "$ARCH" = aarch64 ] || ARCH=x86_64

mvn -B -q -Dstyle.color=never -f ../pom.xml package
PLUGIN=$(ls "$H"/../target/CyveRo-*.jar)

if [ ! -d plugins ]; then
  mvn -B -q -Dstyle.color=never -f pom.xml dependency:copy-dependencies -Dswt.fragment=org.eclipse.swt.gtk.linux.$ARCH -DoutputDirectory=deps
  mkdir -p plugins
  # every jar that already is an OSGi bundle goes in as is
  for j in deps/*.jar; do
    if unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -c '^Bundle-SymbolicName' >/dev/null; then cp "$j" plugins/; fi
  done
  # wrap BSN VERSION JAR...: merge plain jars into one bundle exporting all their packages
  wrap() {
    local bsn=$1 ver=$2; shift 2; local d=tmp/$bsn; rm -rf "$d"; mkdir -p "$d"
    for j in "$@"; do unzip -qo "$j" -x 'META-INF/*' -d "$d" || true; done
    local pk; pk=$(cd "$d" && find . -name '*.class' | sed 's#^\./##;s#/[^/]*$##' | sort -u | tr / . | paste -sd';')
    { echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"
      echo "Bundle-SymbolicName: $bsn"; echo "Bundle-Version: $ver"
      echo "Export-Package: $pk;version=\"$ver\"" | fold -w 70 | sed '2,$s/^/ /'
      echo "DynamicImport-Package: *"; } > "$d.mf"
    rm -f plugins/"$bsn"-*.jar; jar cfm "plugins/${bsn}_$ver.jar" "$d.mf" -C "$d" .
  }
  # e4.ui.css.core requires a bundle org.apache.batik.css, which Central's batik jars are not
  wrap org.apache.batik.css 1.17.0 deps/batik-*.jar deps/xml-apis-ext-*.jar deps/xmlgraphics-commons-*.jar
  # commons-jxpath 1.3 on Central imports javax.servlet, jsp, beanutils and jdom as mandatory
  wrap org.apache.commons.jxpath 1.3.0 deps/commons-jxpath-*.jar
  # the framework and the launcher stay outside osgi.bundles
  rm -f plugins/commons-jxpath-*.jar plugins/org.eclipse.osgi-*.jar plugins/org.eclipse.equinox.launcher-*.jar
  cp deps/org.eclipse.osgi-*.jar deps/org.eclipse.equinox.launcher-*.jar .
fi

# configuration/config.ini, written anew each run: every bundle and the plug-in, start levels as in the Eclipse SDK
rm -rf configuration; mkdir -p configuration
{
  printf 'osgi.bundles='
  for j in "$H"/plugins/*.jar "$PLUGIN"; do
    case $(basename "$j") in
      org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s='@2\:start';;
      org.eclipse.core.runtime-*) s='@4\:start';;
      *) s='';;
    esac
    printf 'reference\\:file\\:%s%s,' "$j" "$s"
  done | sed 's/,$//'
  echo
  echo 'osgi.bundles.defaultStartLevel=4'
  echo 'eclipse.application=org.eclipse.ui.ide.workbench'
  echo "osgi.framework=file\\:$(ls "$H"/org.eclipse.osgi-*.jar)"
} > configuration/config.ini

# the launcher, so that the JVM exits when the workbench closes
exec java ${JAVA_OPTS:-} -jar "$H"/org.eclipse.equinox.launcher-*.jar \
  -configuration "$H/configuration" -data "$WS" -consoleLog -perspective org.eclipse.jdt.ui.JavaPerspective
