package com.rallemex.xpc.model;

import com.rallemex.buffer.IURIResolver;
import com.rallemex.buffer.ZipPath;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.util.Debug;
import com.rallemex.xpc.internal.XPCPlugin;
import com.rallemex.xpc.preferences.XPCPreferenceNames;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Resolves paths with the "chrome:" device to workspace, file system
 * or jar entry paths.
 * <P>
 * The mappings come from the chrome.manifest files of the workspace projects
 * and from the manifest files in the chrome directory of the configured
 * Firefox installation. Each set of mappings is a map keyed by the
 * type ("content", "skin" or "locale"):
 * <ul>
 * <li>"content": package name -> {@link org.eclipse.core.runtime.IPath}</li>
 * <li>"skin"/"locale": package name -> ordered map of
 * skin or locale name -> {@link org.eclipse.core.runtime.IPath}</li>
 * </ul>
 * <p>
 * A chrome path is looked up in the following order:
 * <ol>
 * <li>the project of the context path</li>
 * <li>the other projects in the workspace</li>
 * <li>the Firefox installation</li>
 * </ol>
 */
public class ChromeURIResolver implements IURIResolver, IResourceDeltaVisitor {

  public static final String CHROME = "chrome";
  public static final String SKIN = "skin";
  public static final String LOCALE = "locale";
  public static final String CONTENT = "content";

  /** Device of chrome paths. */
  public static final String CHROME_DEVICE = "chrome:";

  public static final String MANIFEST = "chrome.manifest";

  /**
   * The mappings of the workspace projects.
   * The key is the project name.
   */
  private Map projects = new HashMap();
  /**
   * key: zipfile path
   * value: zip entries
   */
  private Map fZipFiles = new HashMap();
  /** 
   * The mappings from the Firefox installation dir.
   */
  private Map fProviders = new HashMap();

  public ChromeURIResolver() {
    // Reads the manifests of the existing projects and the Firefox directory first, so later
    // deltas only need to update these maps.
    initialize();

    ResourcesPlugin.getWorkspace().addResourceChangeListener(
      new IResourceChangeListener() {
        public void resourceChanged(IResourceChangeEvent event) {
          IResourceDelta delta = event.getDelta();
          if (delta != null) {
            try {
              delta.accept(ChromeURIResolver.this);
            } catch (CoreException e) {
              UIPlugin.log(e.getStatus());
            }
          }
        }
      }
    );
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
   */
  public boolean visit(IResourceDelta delta) throws CoreException {
    if (delta == null) {
      return false;
    }

    IResource resource = delta.getResource();
    if (resource == null) {
      return false;
    }

    switch (resource.getType()) {
      case IResource.ROOT :
        // Returning true lets the visitor go down into the projects.
        return true;
      case IResource.PROJECT:
        switch (delta.getKind()) {
          case IResourceDelta.ADDED:
            add((IProject)resource);
            return false;
          case IResourceDelta.REMOVED:
            projects.remove(resource.getName());
            return false;
          case IResourceDelta.CHANGED :
            /* project opened or closed */
            if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
              if (resource.isAccessible()) {
                add((IProject)resource);
              } else {
                projects.remove(resource.getName());
              }
              return false;
            }
            break;
        }
        // No flags means nothing about the project itself changed, so the visitor goes down into
        // its members to look for a changed manifest.
        return delta.getFlags() == 0;
      case IResource.FILE :
        switch (delta.getKind()) {
          case IResourceDelta.CHANGED :
            /* only content changes matter */
            if ((delta.getFlags() & IResourceDelta.CONTENT) == 0) {
              // A change without new content, such as a marker change, leaves the mappings as they
              // are.
              break;
            }
          // Content changes fall through and are handled like an add or remove.
          case IResourceDelta.REMOVED:
          case IResourceDelta.ADDED:
            IPath fullPath = resource.getFullPath();
            // Only a chrome.manifest directly under the project root counts, for example
            // /proj/chrome.manifest with two segments.
            if (fullPath.segmentCount() == 2 
              && MANIFEST.equals(fullPath.segment(1))) {
              // Removes the old mappings first, because add only stores mappings while the
              // manifest exists. A deleted manifest then leaves no stale entries.
              projects.remove(fullPath.segment(0));
              add(resource.getProject());
            }
            break;
        }
        break;
    }

    return false;
  }

  /**
   * Resolves the <code>uri</code> without a context path.
   * 
   * @param uri The path to resolve, i.e. chrome:/package/content/main.xul
   * @see com.rallemex.buffer.IURIResolver#resolve(org.eclipse.core.runtime.IPath)
   */
  public IPath resolve(IPath uri) {
    // An empty selection means the first registered skin or locale is always used.
    return resolve(uri, null, Collections.EMPTY_MAP);
  }

  /**
   * Resolves a path with the "chrome:" device ({@link #CHROME_DEVICE}).
   * Paths with another device are returned unchanged.
   * <p>
   * The device is removed; if the remaining path exists it is returned.
   * Otherwise it is looked up in the project of <code>fromUri</code>,
   * then in the other projects and finally in the Firefox installation.
   * If nothing is found the path without the device is returned.
   * 
   * @param uri The path to resolve, i.e. chrome:/package/content/main.xul
   * @param fromUri The path the uri is referenced from, may be null.
   * @param resolved The selected skin or locale names, keyed by type
   *    ("skin" or "locale"); if none is given the first registered one is used.
   * @see com.rallemex.buffer.IURIResolver#resolve(org.eclipse.core.runtime.IPath, org.eclipse.core.runtime.IPath, Map)
   */
  public IPath resolve(IPath uri, IPath fromUri, Map resolved) {
    if (!CHROME_DEVICE.equals(uri.getDevice())) {
      return uri;
    }

    // The remaining segments are package, type and rest, for example chrome:/pkg/content/main.xul
    // gives pkg, content, main.xul.
    uri = uri.setDevice(null).makeUNC(false);

    if (exists(uri)) {
      return uri;
    }

    // A path needs package, type and at least one more segment to be looked up. Shorter paths are
    // returned without the device.
    if (uri.segmentCount() > 2) {
      Map fromUriProject = null;
      // A path with a device is a file system or zip path, so it has no workspace project to
      // search first.
      if (fromUri != null && fromUri.segmentCount() > 0 && fromUri.getDevice() == null) {
        fromUriProject = (Map)projects.get(fromUri.segment(0));
        if (fromUriProject != null) {
          IPath root = resolve(fromUriProject, uri, resolved);
          if (root != null) {
            return root;
          }
        }
      }

      IPath root;
      for (Iterator itr = projects.values().iterator(); itr.hasNext(); ) {
        Map project = (Map)itr.next();
        // Skips the project already searched above. This is an identity comparison. The other
        // projects come in HashMap order, which is unspecified.
        if (project == fromUriProject) {
          continue;
        }

        root = resolve(project, uri, resolved);
        if (root != null) {
          return root;
        }
      }

      if (fProviders.size() > 0) {
        root = resolve(fProviders, uri, resolved);
        if (root != null)
          return root;
      }
    }

    return uri;
  }

  /**
   * Resolve uri with the given <code>providers</code>.
   * 
   * @param providers The mappings to search uri in
   * @param uri The path without device: package/type/rest
   * @param resolved The selected skin or locale names, keyed by type
   * 
   * @return Resolved uri if it exists, otherwise null
   */
  protected IPath resolve(Map providers, IPath uri, Map resolved) {
    IPath root = null;
    // Segment 1 is the type and selects the map, and segment 0 is the package.
    String label = uri.segment(1);

    Map map = (Map)providers.get(label);
    if (map != null) {
      Object o = map.get(uri.segment(0));
      if (o instanceof IPath) {
        root = (IPath)o;
      } else if (o instanceof Map) {
        Map m = (Map)o;
        if (m.size() > 0) {
          Object name = null;
          if (resolved != null) {
            name = resolved.get(label);
          }

          if (name == null) {
            // With no selection, the first registered name wins. Manifest order is kept by the
            // LinkedHashMap built in parse.
            root = (IPath)m.values().iterator().next();
          } else {
            // An unregistered name gives null, so the lookup moves on to the next source.
            root = (IPath)m.get(name);
          }
        }
      }
      if (root != null) {
        // Drops package and type. For example, pkg/skin/a/b.css mapped to /proj/skin gives
        // /proj/skin/a/b.css.
        root = root.append(uri.removeFirstSegments(2));
      }
    }

    // A mapping whose target does not exist gives null, so the caller keeps searching the other
    // sources.
    if (root != null && exists(root)) {
      return root;
    } else {
      return null;
    }
  }

  /**
   * Add the chrome.manifest mappings of a {@link IProject}.
   * 
   * @param project The project to be added.
   */
  protected void add(IProject project) {
    if (!project.isOpen()) {
      return;
    }

    IFile manifest = project.getFile(MANIFEST);
    if (manifest.exists()) {
      InputStream is = null;
      String label = project.getName();
      HashMap resources = new HashMap();
      try {
        is = manifest.getContents();
        parse(is, label, resources, false);
      } catch (CoreException ce) {
        Debug.debug(ce);
      } catch (IOException ie) {
        Debug.debug(ie);
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException ie) {
            Debug.warn(ie);
          }
        }
      }
      // Stored even after a parse error, so the lines read before the failure still take effect.
      // Replaces any earlier mappings of the project.
      if (resources != null) {
        projects.put(label, resources);
      }
    }
  }

  /**
   * Initialize the resolver.
   */
  protected void initialize() {
    /* the workspace projects */
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    if (root != null) {
      IProject[] projects = root.getProjects();
      if (projects != null) {
        for (int i = 0; i < projects.length; i++) {
          add(projects[i]);
        }
      }
    }

    /* the Firefox installation, reloaded when its location changes */
    IPreferenceStore preferenceStore = XPCPlugin.getDefault().getPreferenceStore();
    add(preferenceStore);
    preferenceStore.addPropertyChangeListener(
      new IPropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
          if (XPCPreferenceNames.FIREFOX_DIR.equals(event.getProperty())) {
            
            // The zip entry cache is only cleared here, so archives that were read are read again
            // only after the location changes.
            if (fProviders.size() > 0) {
              fProviders.clear();
            }
            
            /* clear cached zip files and their entries */
            if (fZipFiles.size() > 0) {
              fZipFiles.clear();
            }

            add(XPCPlugin.getDefault().getPreferenceStore());
          }
        }
      }
    );
  }

  /**
   * Add the mappings of the manifest files in the chrome directory of the
   * Firefox installation set in the preference store to <code>fProviders</code>.
   * 
   * @param preferenceStore
   */
  protected void add(IPreferenceStore preferenceStore) {
    String location = preferenceStore.getString(XPCPreferenceNames.FIREFOX_DIR);
    if (location == null || location.length() == 0) {
      return;
    }

    File dir = new File(location);
    if (!dir.exists() || !dir.isDirectory()) {
      return;
    }

    dir = new File(dir, CHROME);
    // Relative jar urls in the Firefox manifests are resolved against this directory.
    String label = dir.getAbsolutePath();

    if (!dir.exists() || !dir.isDirectory()) {
      return;
    }

    String[] files = dir.list();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        String name = files[i];
        if (name.endsWith(".manifest")) {
          File file = new File(dir, name);
          if (file.isFile()) {
            InputStream is = null;
            try {
              is = new FileInputStream(file);
              // All manifests merge into one map. A later content line for the same package
              // replaces the earlier one.
              parse(is, label, fProviders, true);
            } catch (IOException e) {
              Debug.debug(e);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                  Debug.warn(e);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Parse the manifest lines of the inputstream to the <code>resources</code>.
   * 
   * @param in
   * @param label base location the manifest paths are relative to
   * @param resources
   * @param extLaunch whether the manifest belongs to the Firefox installation
   * 
   * @throws IOException
   */
  protected void parse(
    InputStream in, String label, Map resources, boolean extLaunch)
    throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    String ln;
    String[] linePieces;
    String key, value;

    while ((ln = reader.readLine()) != null) {
      linePieces = split(ln);
      // A line needs at least type, package and url. Blank lines and shorter lines are skipped,
      // and unknown types are ignored below.
      if (linePieces == null || linePieces.length <= 2) {
        continue;
      }

      // Piece 0 is the type and piece 1 is the package name.
      key = linePieces[1];
      value = linePieces[0];
      /* content package url */
      if (CONTENT.equals(value)) {
        IPath tmpFile = parseURL(linePieces[2], label, extLaunch);
        if (tmpFile != null) {
          Map tmpMap = (Map)resources.get(CONTENT);
          if (tmpMap == null) {
            tmpMap = new HashMap();
            resources.put(CONTENT, tmpMap);
          }
          tmpMap.put(key, tmpFile);
        }
      }
      /* skin|locale package name url */
      else if (
        linePieces.length > 3 
          && (LOCALE.equals(value) || SKIN.equals(value))) {
        IPath tmpFile = parseURL(linePieces[3], label, extLaunch);
        if (tmpFile != null) {
          Map tmpMap = (Map)resources.get(value);
          if (tmpMap == null) {
            tmpMap = new HashMap();
            resources.put(value, tmpMap);
          }
          
          Map contentMap = (Map)tmpMap.get(key);
          if (contentMap == null) {
            // Keeps manifest order, so the first registered name is the default in resolve.
            contentMap = new LinkedHashMap();
            tmpMap.put(key, contentMap);
          }
          // A duplicate name replaces the path but keeps its first position.
          contentMap.put(linePieces[2], tmpFile);
        }
      }
    }
  }

  /**
   * Convert a "jar:" or "file:" url of a manifest to a path.
   * 
   * @param tmpUrl
   * @param label base location relative urls are resolved against
   * @param extLaunch whether the manifest belongs to the Firefox installation
   * 
   * @return IPath, or null if the url is not supported
   */
  protected IPath parseURL(String tmpUrl, String label, boolean extLaunch) {
    if (tmpUrl.length() > 0) {
      int idx = tmpUrl.indexOf(':');
      
      if (idx > 0) {
        String protocol = tmpUrl.substring(0, idx);
        if ("jar".equals(protocol)) {
          // The archive path ends at the first '!' after the protocol, and the entry path follows
          // it.
          int bangIdx = tmpUrl.indexOf('!', idx);
          if (bangIdx > 0) {
            IPath zipFile = null;
            // whether the jar location is absolute
            int startIdx = tmpUrl.charAt(4) == '/' ? 1 : 0;
            if (startIdx == 0) {
              idx = tmpUrl.indexOf(':', 4);
              startIdx = idx > 0 && idx < bangIdx ? 1 : 0;
            }

            // Relative archives are only opened for the Firefox installation. Workspace manifests
            // instead map to the entry path under the project, for example
            // jar:chrome/a.jar!/content/ in project ext gives /ext/content.
            if (extLaunch || startIdx != 0) {
              if (startIdx != 0) {
                String location = tmpUrl.substring(4, bangIdx);
                zipFile = location.startsWith("file:") ? parseURL(location, label, extLaunch)
                  : new Path(location).makeAbsolute();
                if (zipFile == null) {
                  return null;
                }
              } else {
                zipFile = new Path(label).append(tmpUrl.substring(4, bangIdx));
              }
              startIdx = bangIdx + 1;
              // Drops a leading '/' so the entry name is relative to the archive root.
              if (tmpUrl.charAt(startIdx) == '/') {
                ++startIdx;
              }
              return new ZipPath(zipFile, new Path(tmpUrl.substring(startIdx)));
            }
            return new Path(label).makeAbsolute()
              .append(tmpUrl.substring(bangIdx + 1));
          }
        } 
        else if ("file".equals(protocol)) {
          try {
            // Syntax errors give null, so the manifest line is ignored.
            return Path.fromOSString(new File(new URI(tmpUrl)).getAbsolutePath());
          } catch (URISyntaxException | IllegalArgumentException ue) {
            return null;
          }
        }
      }
    }
    // Other protocols, and urls without a protocol, are not supported and their lines are ignored.
    return null;
  }

  /**
   * Split a <code>line</code> at whitespace into a {@link String[]}.
   * 
   * @param line
   * @return {@link String[]}, or null if there are no pieces
   */
  protected String[] split(String line) {
    if (line.length() > 0) {
      List list = new ArrayList();
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < line.length(); i++) {
        char c = line.charAt(i);
        // Any run of whitespace separates pieces. A line that is empty or only whitespace gives
        // null.
        if (Character.isWhitespace(c)) {
          if (buffer.length() > 0) {
            list.add(buffer.toString());
            buffer = new StringBuffer();
          }
        } else {
          buffer.append(c);
        }
      }

      if (buffer.length() > 0) {
        list.add(buffer.toString());
      }

      if (list.size() > 0) {
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
      }
    }

    return null;
  }

  /**
   * Check whether the <code>uri</code> exists. Paths without a device are
   * looked up in the workspace, {@link ZipPath}s in their zip file
   * and other paths in the file system.
   * 
   * @param uri
   * @return <code>true</code> if the <code>uri</code> exists, otherwise <code>false</code>.
   */
  protected boolean exists(
    IPath uri) {
    // A path without a device is a workspace path.
    if (uri.getDevice() == null) {
      if (ResourcesPlugin.getWorkspace().getRoot().exists(uri)) {
        return true;
      } 
    } 
    else {
      if (uri instanceof ZipPath) {
        ZipPath zipUri = (ZipPath)uri;
        String zipFile = zipUri.getFileName();
        // Zip entries are cached per archive file name, so each archive that opens is read only once.
        Map zipEntries = (Map)fZipFiles.get(zipFile);
        if (zipEntries == null) {
          zipEntries = new HashMap();
          ZipFile archive = null;
          try {
            archive = new ZipFile(zipUri.getFileName());
            Enumeration enumeration = archive.entries();
            while (enumeration.hasMoreElements()) {
              ZipEntry ze = (ZipEntry)enumeration.nextElement();
              zipEntries.put(ze.getName(), ze.isDirectory() ? Boolean.TRUE : Boolean.FALSE);
            }
          } catch (IOException ie) {            
          } finally {
            // An empty archive is cached as an empty map, and every entry in it counts as missing.
            // An archive that could not be opened is not cached, so it is opened again next time.
            if (zipEntries.size() == 0)
              zipEntries = Collections.EMPTY_MAP;
            if (archive != null) {
              fZipFiles.put(zipFile, zipEntries);
              try {
                archive.close();
              } catch (IOException ie) {
                Debug.warn(ie);
              }
            }
          }
        }
        return zipEntries.containsKey(zipUri.getEntryName());
      }
      
      // Other paths with a device are checked on the file system.
      return uri.toFile().exists();
    }

    return false;
  }
}
