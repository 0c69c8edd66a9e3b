// Stand-in for the mod loader's Mixin service (the host's part that, in the game, applies the mixin configs
// a mod jar's manifest names): the Mixin service of the host example when it runs as a program. It reads
// class bytes from the classpath, applies `jja.mixins.json` with the real Mixin runtime and MixinExtras,
// and loads the mod and the stand-ins (every class of target/classes) through a child-first class loader
// that transforms them. For the stand-ins only: a target class whose mixins fail to apply (an injector whose
// call is absent from a stand-in's empty body fails its `require = 1`, which Mixin 0.8.7 enforces even with
// its `mixin.ignoreRequired` option) is reported on standard error and loaded unwoven.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static final ClassLoader APP = HostMixinService.class.getClassLoader();
    private static Woven woven;

    /**
     * Outside the woven loader: runs `main` of the same class inside the woven loader and returns true.
     * Inside it: returns false, so that the host's main goes on.
     */
    public static boolean weave(Class<?> main, String[] args) throws IOException {
        if (main.getClassLoader() instanceof Woven) {
            return false;
        }
        try {
            Class.forName(main.getName(), true, loader(args.length > 0 && "--client".equals(args[0])))
                    .getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException io) {
                throw io;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Starts Mixin once as the game's loader does (on the client or the server side) and returns the woven loader. */
    public static synchronized ClassLoader loader(boolean client) {
        if (woven == null) {
            MixinBootstrap.init();
            MixinEnvironment.getCurrentEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            HostMixinService service = (HostMixinService) org.spongepowered.asm.service.MixinService.getService();
            woven = new Woven(service.getInternal(IMixinTransformerFactory.class).createTransformer());
            MixinExtrasBootstrap.init();
            Mixins.addConfiguration("jja.mixins.json");
        }
        return woven;
    }

    /** Child-first: defines each class of target/classes from its transformed bytes; the rest comes from the classpath. */
    private static final class Woven extends ClassLoader {
        private final IMixinTransformer transformer;
        private final String classes = APP.getResource("host/JjaHostExample.class").toString().replace("host/JjaHostExample.class", "");

        Woven(IMixinTransformer transformer) {
            super("jja-host-woven", APP);
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            URL url = APP.getResource(name.replace('.', '/') + ".class");
            if (url == null || !url.toString().startsWith(classes) || name.startsWith(HostMixinService.class.getName())) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes;
                    try (InputStream in = url.openStream()) {
                        bytes = in.readAllBytes();
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    try {
                        // The mixin package's classes (the host's scan loads every class) stay as they are.
                        bytes = name.startsWith("com.miravio.jja.mixin.") ? bytes : transformer.transformClassBytes(name, name, bytes);
                    } catch (Throwable failure) {
                        Throwable cause = failure;
                        while (cause.getCause() != null) {
                            cause = cause.getCause();
                        }
                        System.err.println("[host] " + name + " left unwoven: " + cause.getMessage());
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }
    }

    /** Mixin's global properties (the blackboard Mixin and MixinExtras share), kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(key.toString());
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(key.toString(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(key.toString(), defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(key.toString());
            return value != null ? value.toString() : defaultValue;
        }

        private record Key(String name) implements IPropertyKey {
            @Override
            public String toString() {
                return name;
            }
        }
    }

    @Override
    public String getName() {
        return "JJA host";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public MixinEnvironment.Phase getInitialPhase() {
        return MixinEnvironment.Phase.DEFAULT;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return APP.getResourceAsStream(name);
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, woven != null ? woven : APP);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, APP);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream in = APP.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }
}
