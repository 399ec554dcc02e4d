/*
 * Exercises the chrome URI resolver contributed to the uriResolvers extension point, against
 * workspace projects that hold a chrome manifest and a Firefox directory set in the preferences.
 * Helpers write projects and a fake Firefox install to disk and refresh the workspace, and cleanUp
 * clears the preference and deletes the projects after each test. Unresolved chrome URIs fall back
 * to a path whose first segment is the package.
 */
package com.rallemex.xpc.model;

import static org.junit.jupiter.api.Assertions.*;

import com.rallemex.buffer.IURIResolver;
import com.rallemex.buffer.ZipPath;
import com.rallemex.xpc.internal.XPCPlugin;
import com.rallemex.xpc.preferences.XPCPreferenceNames;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.junit.jupiter.api.*;

class ChromeURIResolverTest {
	static final IWorkspaceRoot ROOT = ResourcesPlugin.getWorkspace().getRoot();

	/**
	 * Instantiates the class of the first contribution; parsesManifestLinesAndUrls casts it to
	 * ChromeURIResolver.
	 */
	static IURIResolver resolver() throws Exception {
		return (IURIResolver) Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.rallemex.js.stubs.uriResolvers")[0].createExecutableExtension("class");
	}

	static void useFirefox(Object dir) {
		// Concatenating with "" turns a File into its path, and an empty string clears the
		// setting.
		XPCPlugin.getDefault().getPreferenceStore().setValue(XPCPreferenceNames.FIREFOX_DIR, "" + dir);
	}

	static IPath path(String path) {
		return new Path(path);
	}

	static IPath chrome(String path) {
		return Path.fromPortableString("chrome://" + path);
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/**
	 * Writes empty files and the manifest with java.io, so the refresh is needed before the
	 * workspace sees them.
	 */
	static IProject project(String name, String manifest, String... files) throws Exception {
		IProject project = ROOT.getProject(name);
		project.create(null);
		project.open(null);
		for (String file : files) write(project.getLocation().append(file).toFile(), "");
		write(project.getLocation().append(ChromeURIResolver.MANIFEST).toFile(), manifest);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/**
	 * Builds <name>/chrome with app.manifest mapping pkg to jar:app.jar!/content/pkg/ and app.jar
	 * holding one empty content/pkg/pkg.xul entry, and answers the install folder above chrome.
	 */
	static File firefox(String name, String pkg) throws Exception {
		File chrome = ROOT.getLocation().append(name + "/chrome").toFile();
		write(new File(chrome, "app.manifest"), "content " + pkg + " jar:app.jar!/content/" + pkg + "/");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(chrome, "app.jar")))) {
			zip.putNextEntry(new ZipEntry("content/" + pkg + "/" + pkg + ".xul"));
		}
		return chrome.getParentFile();
	}

	@AfterEach
	void cleanUp() throws Exception {
		useFirefox("");
		for (String name : List.of("pa", "pb", "pc"))
			ROOT.getProject(name).delete(true, true, null);
	}

	@Test
	void resolvesChromePaths() throws Exception {
		// The part after "!/" in a project's jar URL is read as a folder of the project, so
		// content/a.xul maps to /pa/content/a.xul.
		project("pa", "content ext jar:chrome/x.jar!/content/\nskin ext classic/1.0 jar:chrome/x.jar!/skin/\n"
				+ "locale ext en-US jar:chrome/x.jar!/en-US/\nlocale ext de jar:chrome/x.jar!/de/",
				"content/a.xul", "skin/a.css", "en-US/a.dtd", "de/a.dtd");
		project("pb", "content ext jar:chrome/y.jar!/content/", "content/a.xul", "content/b.xul");
		File ff = firefox("ff1", "browser");
		useFirefox(ff);
		IURIResolver r = resolver();
		IPath xul = chrome("ext/content/a.xul"), from = path("/pa/x.xul"), dtd = chrome("ext/locale/a.dtd");
		// Both projects register ext; the referring file's project wins, and b.xul, found only in
		// pb, resolves there even from pa.
		assertEquals(path("/pa/content/a.xul"), r.resolve(xul, from, Map.of()));
		assertEquals(path("/pb/content/a.xul"), r.resolve(xul, path("/pb/x.xul"), Map.of()));
		assertEquals(path("/pb/content/b.xul"), r.resolve(chrome("ext/content/b.xul"), from, Map.of()));
		assertEquals(path("/pa/skin/a.css"), r.resolve(chrome("ext/skin/a.css")));
		// With no locale given the en-US folder is used; a locale entry in the map picks another
		// folder.
		assertEquals(path("/pa/en-US/a.dtd"), r.resolve(dtd));
		assertEquals(path("/pa/de/a.dtd"), r.resolve(dtd, from, Map.of("locale", "de")));
		// A locale no manifest declares falls back to "/ext/locale/a.dtd".
		assertEquals(path("/ext/locale/a.dtd"), r.resolve(dtd, from, Map.of("locale", "fr")));
		// A package of the Firefox install resolves to a ZipPath of the jar and the entry inside
		// it.
		assertEquals(new ZipPath(path(ff + "/chrome/app.jar"), path("content/browser/browser.xul")),
				r.resolve(chrome("browser/content/browser.xul")));
		assertEquals(path("/ext/content/c.xul"), r.resolve(chrome("ext/content/c.xul")));
		// A path that is not a chrome URI comes back as the same object.
		assertSame(xul = path("/pa/content/a.xul"), r.resolve(xul));
	}

	@Test
	void parsesManifestLinesAndUrls() throws Exception {
		ChromeURIResolver r = (ChromeURIResolver) resolver();
		Map res = new HashMap();
		// Covers leading tabs and spaces, blank lines, a skin line without a URL, a relative
		// content URL, an unknown type and a repeated locale.
		r.parse(new ByteArrayInputStream((" content\ta  jar:x.jar!/content/\n\n \t\nskin a\nlocale a en\ncontent b content/\nbogus a b jar:x.jar!/\n"
				+ "locale a de jar:x.jar!/de/\nlocale a en jar:x.jar!/en/\nlocale a de jar:x.jar!/de2/").getBytes()), "p", res, false);
		assertEquals("{a=/p/content/}", res.get("content").toString());
		assertNull(res.get("skin"));
		// The later de line replaces the earlier one, giving de2.
		assertEquals("{a={de=/p/de2/, en=/p/en/}}", res.get("locale").toString());
		// With true a relative jar file is taken from the given chrome folder; with false an
		// absolute one is kept and a file: scheme inside jar: is dropped.
		assertEquals("jar:/ff/chrome/app.jar!/content/", r.parseURL("jar:app.jar!/content/", "/ff/chrome", true).toString());
		assertEquals("jar:/abs/a.jar!/skin/", r.parseURL("jar:/abs/a.jar!/skin/", "p", false).toString());
		assertEquals("jar:/abs/a.jar!/skin/", r.parseURL("jar:file:///abs/a.jar!/skin/", "p", false).toString());
		assertEquals(path("/abs/c"), r.parseURL("file:///abs/c/", "p", false));
		// Refused: a space in the path, relative file: and bare URLs, http and a jar URL without
		// "!/".
		for (String url : new String[] { "file:/a b", "file:rel/", "content/", "http://x/", "jar:a.jar" })
			assertNull(r.parseURL(url, "p", false), url);
	}

	@Test
	void followsManifestChanges() throws Exception {
		IURIResolver r = resolver();
		IPath uri = chrome("edit/content/a.xul");
		IFile manifest = project("pc", "content edit jar:chrome/e.jar!/content/", "content/a.xul", "other/a.xul").getFile(ChromeURIResolver.MANIFEST);
		assertEquals(path("/pc/content/a.xul"), r.resolve(uri));
		manifest.setContents(new ByteArrayInputStream("content edit jar:chrome/e.jar!/other/".getBytes()), true, false, null);
		// The resolver follows the changed manifest without being created again.
		assertEquals(path("/pc/other/a.xul"), r.resolve(uri));
		manifest.delete(true, null);
		// Once the manifest is gone the package is unknown and the fallback path returns.
		assertEquals(path("/edit/content/a.xul"), r.resolve(uri));
	}

	@Test
	void followsFirefoxDirectory() throws Exception {
		File one = firefox("ff2", "one"), two = firefox("ff3", "two");
		IURIResolver r = resolver();
		IPath xul = chrome("one/content/one.xul");
		assertEquals(path("/one/content/one.xul"), r.resolve(xul));
		useFirefox(one);
		assertInstanceOf(ZipPath.class, r.resolve(xul));
		useFirefox(two);
		// Switching the Firefox directory drops the packages of the old one.
		assertEquals(path("/one/content/one.xul"), r.resolve(xul));
		assertInstanceOf(ZipPath.class, r.resolve(chrome("two/content/two.xul")));
	}
}
