/* Stand-in server part: the class loader of one plug-in (parent first, then its jar/folder, then the other plug-ins'). */
package standin.server;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Loads a plug-in's classes: first from the parent (the server and, in tests, the classpath), then
 * from the plug-in's own jar or folder, then from the other loaded plug-ins' jars or folders.
 */
final class PluginClassLoader extends URLClassLoader {

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final List<PluginClassLoader> loaders;

    PluginClassLoader(URL url, ClassLoader parent, List<PluginClassLoader> loaders) {
        super(new URL[] {url}, parent);
        this.loaders = loaders;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return findOwnClass(name);
        } catch (ClassNotFoundException notOwn) {
            for (PluginClassLoader other : loaders) {
                if (other != this) {
                    try {
                        return other.findOwnClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // Not in that plug-in either.
                    }
                }
            }
            throw notOwn;
        }
    }

    private Class<?> findOwnClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }
}
