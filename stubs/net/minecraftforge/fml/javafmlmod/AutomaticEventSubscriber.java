// Stand-in for FML's net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber: registers @Mod.EventBusSubscriber
// classes on their bus, as FML does at mod construction. The host hands it the classes (or a package to scan).
package net.minecraftforge.fml.javafmlmod;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    /** Registers each class marked @Mod.EventBusSubscriber for modId (or with no modid) whose sides include the current dist. */
    public static List<Class<?>> inject(String modId, Iterable<Class<?>> classes) {
        List<Class<?>> registered = new ArrayList<>();
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            subscriber.bus().bus().get().register(type);
            registered.add(type);
        }
        return registered;
    }

    /** Stand-in only: the classes under packageName on the loader's classpath (directories and jars), loaded without initializing. */
    public static List<Class<?>> scan(String packageName, ClassLoader loader) throws IOException {
        String path = packageName.replace('.', '/');
        List<String> names = new ArrayList<>();
        Enumeration<URL> roots = loader.getResources(path);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(path + "/") && entry.endsWith(".class")) {
                            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else {
                Path dir;
                try {
                    dir = new File(url.toURI()).toPath();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(file -> file.toString().endsWith(".class")).forEach(file -> {
                        String relative = dir.relativize(file).toString().replace(File.separatorChar, '.');
                        names.add((packageName.isEmpty() ? "" : packageName + ".") + relative.substring(0, relative.length() - 6));
                    });
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot be loaded here cannot subscribe either
            }
        }
        return classes;
    }
}
