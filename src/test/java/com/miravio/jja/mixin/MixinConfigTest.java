package com.miravio.jja.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.JjaMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * jja.mixins.json against the built mixin classes: what Mixin itself checks when the game loads the
 * config (every listed class is a @Mixin, its target exists, each injector's method exists on it,
 * through the shipped refmap where remapping is on), and that every built mixin is listed, on the
 * side it needs.
 */
class MixinConfigTest {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final List<String> FAMILIES = List.of("jjc", "minecraft", "forge", "immersiveportals", "jujutsucraft",
            "geckolib", "playeranimator");
    private static final List<String> CLIENT_PACKAGES = List.of("net/minecraft/client/", "com/mojang/blaze3d/",
            "net/minecraftforge/client/", "net/mcreator/jujutsucraft/client/", "qouteall/imm_ptl/core/render/");

    /** An SRG method name: what the runtime (and the stand-ins) call a remapped Minecraft method. */
    private static final java.util.regex.Pattern SRG = java.util.regex.Pattern.compile("m_\\d+_");

    /** What one built mixin class says: its @Mixin targets, the injectors' method selectors, the classes it names. */
    private static final class MixinClass {
        boolean mixin;
        boolean remap = true;
        final Set<String> unremapped = new HashSet<>();
        final List<String> targets = new ArrayList<>();
        final Map<String, List<String>> selectors = new TreeMap<>();
        final Set<String> referenced = new HashSet<>();
    }

    @Test
    void everyBuiltMixinIsListedOnItsSideAndEveryListedOneFindsItsTargetAndMethods() throws Exception {
        JsonObject config;
        try (InputStream in = MixinConfigTest.class.getResourceAsStream("/jja.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        assertEquals("com.miravio.jja.mixin", pkg);
        Set<String> common = names(config, "mixins");
        Set<String> client = names(config, "client");
        // The refmap the config names maps the selectors of injectors with remap on (Mojang names) to
        // the runtime member; "data"."searge" holds the same map, as Mixin's refmap format has.
        JsonObject refmap;
        try (InputStream in = MixinConfigTest.class.getResourceAsStream("/" + config.get("refmap").getAsString())) {
            assertTrue(in != null, "the jar holds no " + config.get("refmap").getAsString());
            refmap = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject mappings = refmap.getAsJsonObject("mappings");
        assertEquals(mappings, refmap.getAsJsonObject("data").getAsJsonObject("searge"));
        Set<String> both = new TreeSet<>(common);
        both.retainAll(client);
        assertTrue(both.isEmpty(), "listed on both sides: " + both);

        // Every built mixin of the version in use is listed, on the side it needs.
        Path root = Path.of(JjaMod.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve(pkg.replace('.', '/'));
        List<String> problems = new ArrayList<>();
        for (String family : FAMILIES) {
            try (Stream<Path> files = Files.walk(root.resolve(family))) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.')
                            .replaceAll("\\.class$", "");
                    if (name.contains("$")) {
                        continue;
                    }
                    MixinClass built = read(Files.readAllBytes(file));
                    if (!built.mixin) {
                        continue;
                    }
                    boolean clientOnly = name.contains(".client.") || touchesClient(built);
                    Set<String> side = clientOnly ? client : common;
                    if (!side.contains(name)) {
                        problems.add(name + " is not in \"" + (clientOnly ? "client" : "mixins") + "\""
                                + (clientOnly ? " (client)" : ""));
                    }
                }
            }
        }

        // Every listed one exists, is a @Mixin, and its targets and their methods exist.
        Set<String> listed = new TreeSet<>(common);
        listed.addAll(client);
        for (String name : listed) {
            String resource = "/" + (pkg + "." + name).replace('.', '/') + ".class";
            MixinClass mixin;
            try (InputStream in = MixinConfigTest.class.getResourceAsStream(resource)) {
                if (in == null) {
                    problems.add(name + " is listed but not built");
                    continue;
                }
                mixin = read(in.readAllBytes());
            }
            if (!mixin.mixin) {
                problems.add(name + " carries no @Mixin");
                continue;
            }
            if (mixin.targets.isEmpty()) {
                problems.add(name + " names no target");
            }
            for (String targetName : mixin.targets) {
                Class<?> target;
                try {
                    target = Class.forName(targetName, false, MixinConfigTest.class.getClassLoader());
                } catch (ClassNotFoundException missing) {
                    problems.add(name + ": target " + targetName + " does not exist");
                    continue;
                }
                Map<String, Set<String>> methods = new TreeMap<>();
                for (java.lang.reflect.Method method : target.getDeclaredMethods()) {
                    methods.computeIfAbsent(method.getName(), key -> new HashSet<>()).add(Type.getMethodDescriptor(method));
                }
                methods.put("<init>", Set.of());
                methods.put("<clinit>", Set.of());
                String internalName = (pkg + "." + name).replace('.', '/');
                JsonObject mapped = mappings.has(internalName) ? mappings.getAsJsonObject(internalName) : new JsonObject();
                mixin.selectors.forEach((handler, selectors) -> {
                    for (String selector : selectors) {
                        String method = selector.contains("(") ? selector.substring(0, selector.indexOf('(')) : selector;
                        boolean remapped = mixin.remap && !mixin.unremapped.contains(handler) && !method.startsWith("<");
                        if (remapped) {
                            // A Mojang name Mixin takes through the refmap to the runtime member ("Lowner;name(desc)").
                            if (!mapped.has(selector)) {
                                problems.add(name + "." + handler + ": the refmap has no entry for " + selector);
                                continue;
                            }
                            String runtime = mapped.get(selector).getAsString();
                            String owner = runtime.substring(1, runtime.indexOf(';'));
                            String srg = runtime.substring(runtime.indexOf(';') + 1, runtime.indexOf('('));
                            String descriptor = runtime.substring(runtime.indexOf('('));
                            if (!owner.equals(target.getName().replace('.', '/'))) {
                                problems.add(name + "." + handler + ": the refmap maps " + selector + " into " + owner);
                            } else if (SRG.matcher(srg).matches()
                                    && !methods.getOrDefault(srg, Set.of()).contains(descriptor)) {
                                problems.add(name + "." + handler + ": " + target.getName() + " has no method " + srg + descriptor);
                            }
                            // Any other runtime name is one that appears nowhere in the tree (README): only the class is checked.
                            continue;
                        }
                        if (!methods.containsKey(method)) {
                            problems.add(name + "." + handler + ": " + target.getName() + " has no method " + method);
                        }
                    }
                });
            }
        }
        for (String mixinName : mappings.keySet()) {
            if (!listed.contains(mixinName.substring(pkg.length() + 1).replace('/', '.'))) {
                problems.add("the refmap maps " + mixinName + ", which is not listed");
            }
        }
        assertTrue(problems.isEmpty(), String.join("\n", problems));
    }

    private static Set<String> names(JsonObject config, String key) {
        Set<String> names = new TreeSet<>();
        for (JsonElement element : config.getAsJsonArray(key)) {
            assertTrue(names.add(element.getAsString()), "listed twice in " + key + ": " + element);
        }
        return names;
    }

    private static boolean touchesClient(MixinClass mixin) {
        for (String type : mixin.referenced) {
            for (String prefix : CLIENT_PACKAGES) {
                if (type.startsWith(prefix)) {
                    return true;
                }
            }
            if (type.startsWith("com/miravio/jja/") && type.contains("/client/")) {
                return true;
            }
        }
        for (String target : mixin.targets) {
            if (touchesClientName(target.replace('.', '/'))) {
                return true;
            }
        }
        return false;
    }

    private static boolean touchesClientName(String internal) {
        return CLIENT_PACKAGES.stream().anyMatch(internal::startsWith);
    }

    private static MixinClass read(byte[] bytes) {
        MixinClass result = new MixinClass();
        Remapper recorder = new Remapper() {
            @Override
            public String map(String internalName) {
                result.referenced.add(internalName);
                return internalName;
            }
        };
        ClassVisitor reader = new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!MIXIN.equals(descriptor)) {
                    return null;
                }
                result.mixin = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("remap".equals(name) && Boolean.FALSE.equals(value)) {
                            result.remap = false;
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String ignored, Object value) {
                                if ("value".equals(name) && value instanceof Type type) {
                                    result.targets.add(type.getClassName());
                                } else if ("targets".equals(name) && value instanceof String target) {
                                    result.targets.add(target.replace('/', '.'));
                                }
                            }
                        };
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String handler, String descriptor, String signature,
                                             String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        boolean injector = annotation.startsWith("Lorg/spongepowered/asm/mixin/injection/")
                                || annotation.startsWith("Lcom/llamalad7/mixinextras/injector/");
                        if (!injector) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if ("remap".equals(name) && Boolean.FALSE.equals(value)) {
                                    result.unremapped.add(handler);
                                }
                            }

                            @Override
                            public AnnotationVisitor visitArray(String name) {
                                if (!"method".equals(name)) {
                                    return null;
                                }
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visit(String ignored, Object value) {
                                        result.selectors.computeIfAbsent(handler, key -> new ArrayList<>()).add((String) value);
                                    }
                                };
                            }
                        };
                    }
                };
            }
        };
        new ClassReader(bytes).accept(reader, 0);
        new ClassReader(bytes).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9) { }, recorder), 0);
        return result;
    }
}
