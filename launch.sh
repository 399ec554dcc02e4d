#!/usr/bin/env bash
# Starts Eclipse 4.32 (the bundles that `mvn package` gathers in target/eclipse/plugins) with
# com.rallemex.js.xpc and its stand-in bundle: the IDE workbench, or the application that
# `-application ID` names, with the other arguments handed on. The workspace is the one that
# -data names, target/workspace otherwise. Runs under Xvfb when there is no DISPLAY.
set -e
here=$(cd "$(dirname "$0")" && pwd)
plugins=$here/target/eclipse/plugins
conf=$here/target/eclipse/configuration
if [ ! -d "$plugins" ]; then echo "No $plugins: run 'mvn package' first." >&2; exit 1; fi
bundles=
for jar in "$plugins"/*.jar; do
  case $(basename "$jar") in
    org.eclipse.osgi-*) osgi=$jar; continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
    org.eclipse.core.runtime-*) start=@start ;;
    *) start= ;;
  esac
  unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue
  bundles=$bundles${bundles:+,}reference:file:$jar$start
done
mkdir -p "$conf"
cat > "$conf/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI
# EclipseStarter.main keeps the framework running after the application unless told otherwise.
cat > "$conf/Launch.java" <<JAVA
public class Launch {
	public static void main(String[] args) throws Exception {
		org.eclipse.core.runtime.adaptor.EclipseStarter.setInitialProperties(
				java.util.Map.of("osgi.noShutdown", "false"));
		org.eclipse.core.runtime.adaptor.EclipseStarter.main(args);
	}
}
JAVA
args=("$@")
case " $* " in *" -data "*) ;; *) args+=(-data "$here/target/workspace") ;; esac
cmd=(java -cp "$osgi" "$conf/Launch.java" -clean -configuration "$conf" -consoleLog "${args[@]}")
if [ -z "$DISPLAY" ]; then cmd=(xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}"); fi
exec "${cmd[@]}"
