/*
 * Reads jja.mixins.json and its refmap from the test classpath, inspects the built mixin classes
 * with ASM and reflection, and gathers every mismatch into a list asserted empty at the end, so
 * one run reports all of them together. The first test walks the built classes under each family
 * to check that each @Mixin is listed, once, on the side it needs, then loads each listed mixin's
 * targets and checks each injector selector finds a declared method, through the refmap where
 * remapping is on. The second parses each listed class into a ClassNode and, for each injector,
 * target and selector, looks up the candidate methods and checks the handler's descriptor against
 * the shape that injector kind and @At point expect. The helpers below read annotation values,
 * look up candidates and compare shapes.
 */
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
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * jja.mixins.json against the built mixin classes: what Mixin itself checks when the game loads the
 * config (every listed class is a @Mixin, its target exists, each injector's method exists on it,
 * through the shipped refmap where remapping is on), and that every built mixin is listed, on the
 * side it needs.
 */
class MixinConfigTest {
    /**
     * Compared exactly in read, but used as a descriptor prefix by annotation in the second test.
     */
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    /**
     * The subdirectories of the mixin package that are walked; Files.walk throws
     * NoSuchFileException for a missing one, which fails the test.
     */
    private static final List<String> FAMILIES = List.of("jjc", "minecraft", "forge", "immersiveportals", "jujutsucraft",
            "geckolib", "playeranimator");
    /**
     * Internal-name prefixes (slash form) that mark a referenced type or target as client-only.
     */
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
        // names fails at once if either array lists a name twice.
        Set<String> common = names(config, "mixins");
        Set<String> client = names(config, "client");
        // The refmap the config names maps the selectors of injectors with remap on (Mojang names) to
        // the runtime member; "data"."searge" holds the same map, as Mixin's refmap format has.
        JsonObject refmap;
        // The refmap's resource name is taken from the config's "refmap" entry.
        try (InputStream in = MixinConfigTest.class.getResourceAsStream("/" + config.get("refmap").getAsString())) {
            assertTrue(in != null, "the jar holds no " + config.get("refmap").getAsString());
            refmap = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject mappings = refmap.getAsJsonObject("mappings");
        // Both maps must be equal, since the selector checks read only "mappings".
        assertEquals(mappings, refmap.getAsJsonObject("data").getAsJsonObject("searge"));
        // A name listed in both arrays is reported by its sorted intersection.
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
                    // Relative path with separators turned to dots and ".class" stripped, e.g.
                    // "minecraft/EntityMixin.class" becomes "minecraft.EntityMixin", the form the
                    // config lists.
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.')
                            .replaceAll("\\.class$", "");
                    // Nested and anonymous classes are skipped; only top-level classes are listed.
                    if (name.contains("$")) {
                        continue;
                    }
                    MixinClass built = read(Files.readAllBytes(file));
                    // Helper classes in the package that carry no @Mixin are not expected in the
                    // config.
                    if (!built.mixin) {
                        continue;
                    }
                    // Client-only when the name has a ".client." package or any referenced type or
                    // target is a client type.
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
            // The listed name joined to the package, dots turned to slashes, with a leading slash
            // and ".class" appended.
            String resource = "/" + (pkg + "." + name).replace('.', '/') + ".class";
            MixinClass mixin;
            boolean expressions;
            try (InputStream in = MixinConfigTest.class.getResourceAsStream(resource)) {
                if (in == null) {
                    problems.add(name + " is listed but not built");
                    continue;
                }
                byte[] bytes = in.readAllBytes();
                mixin = read(bytes);
                // ISO-8859-1 maps each byte to one char, so the annotation descriptor is found by
                // a plain search of the class bytes.
                expressions = new String(bytes, StandardCharsets.ISO_8859_1).contains("Lcom/llamalad7/mixinextras/expression/Expression;");
            }
            if (!mixin.mixin) {
                problems.add(name + " carries no @Mixin");
                continue;
            }
            if (expressions && !config.has("mixinextras")) {
                problems.add(name + " uses @Expression, which MixinExtras applies only when the config declares mixinextras.minVersion");
            }
            if (mixin.targets.isEmpty()) {
                problems.add(name + " names no target");
            }
            for (String targetName : mixin.targets) {
                Class<?> target;
                try {
                    // initialize is false, so loading a target runs none of its static
                    // initializers.
                    target = Class.forName(targetName, false, MixinConfigTest.class.getClassLoader());
                } catch (ClassNotFoundException missing) {
                    problems.add(name + ": target " + targetName + " does not exist");
                    continue;
                }
                Map<String, Set<String>> methods = new TreeMap<>();
                // Only methods declared on the target itself count; inherited ones are not found.
                for (java.lang.reflect.Method method : target.getDeclaredMethods()) {
                    methods.computeIfAbsent(method.getName(), key -> new HashSet<>()).add(Type.getMethodDescriptor(method));
                }
                // Constructor and static-initializer selectors always pass the name check, with no
                // descriptors to compare.
                methods.put("<init>", Set.of());
                methods.put("<clinit>", Set.of());
                String internalName = (pkg + "." + name).replace('.', '/');
                // This mixin's refmap entries, keyed by its internal name; an empty object when it
                // has none, so each remapped selector is then reported.
                JsonObject mapped = mappings.has(internalName) ? mappings.getAsJsonObject(internalName) : new JsonObject();
                mixin.selectors.forEach((handler, selectors) -> {
                    for (String selector : selectors) {
                        // "tick()V" gives "tick"; a selector with no "(" is used whole.
                        String method = selector.contains("(") ? selector.substring(0, selector.indexOf('(')) : selector;
                        // Remapped only when both the class and this handler keep remap on and the
                        // name is not "<init>" or "<clinit>".
                        boolean remapped = mixin.remap && !mixin.unremapped.contains(handler) && !method.startsWith("<");
                        if (remapped) {
                            // A Mojang name Mixin takes through the refmap to the runtime member ("Lowner;name(desc)").
                            if (!mapped.has(selector)) {
                                problems.add(name + "." + handler + ": the refmap has no entry for " + selector);
                                continue;
                            }
                            // A runtime entry "Lnet/x/Foo;m_1_(I)V" splits into owner "net/x/Foo",
                            // name "m_1_" and descriptor "(I)V".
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
                        // Without remapping only the name is checked; descriptors are ignored.
                        if (!methods.containsKey(method)) {
                            problems.add(name + "." + handler + ": " + target.getName() + " has no method " + method);
                        }
                    }
                });
            }
        }
        // Each refmap key must belong to a listed mixin; the substring drops the package plus its
        // slash, e.g. "com/a/mixin/minecraft/X" becomes "minecraft.X".
        for (String mixinName : mappings.keySet()) {
            if (!listed.contains(mixinName.substring(pkg.length() + 1).replace('/', '.'))) {
                problems.add("the refmap maps " + mixinName + ", which is not listed");
            }
        }
        assertTrue(problems.isEmpty(), String.join("\n", problems));
    }

    private static final String SUGAR = "Lcom/llamalad7/mixinextras/sugar/";
    /**
     * The type appended as the last param in WrapOperation and WrapMethod shapes.
     */
    private static final Type OPERATION = Type.getObjectType("com/llamalad7/mixinextras/injector/wrapoperation/Operation");

    /**
     * What each injector does with its handler when Mixin/MixinExtras apply it: trailing sugar params
     * (@Local, @Share, @Cancellable) are taken off, @Local(argsOnly) must find its arg in the target
     * method; the rest must be what the injector passes (Mixin's validateParams: the exact types
     * unless @Coerce, then any leading part of the target's args) and return what it expects; @Inject
     * takes the target's args and CallbackInfo(Returnable), or that alone; a non-static handler cannot
     * serve a static target, and WrapMethod's must match it. Where the target method or the @At target
     * is not in the stand-ins, or the value comes from an expression, the types are not checked.
     */
    @Test
    void everyHandlerTakesAndReturnsWhatItsInjectorPasses() throws Exception {
        JsonObject config = json("/jja.mixins.json");
        String pkg = config.get("package").getAsString();
        JsonObject mappings = json("/" + config.get("refmap").getAsString()).getAsJsonObject("mappings");
        Set<String> listed = new TreeSet<>(names(config, "mixins"));
        listed.addAll(names(config, "client"));
        List<String> problems = new ArrayList<>();
        for (String name : listed) {
            String internal = (pkg + "." + name).replace('.', '/');
            // A listed class that is not built is skipped here; the first test reports it.
            org.objectweb.asm.tree.ClassNode node = new org.objectweb.asm.tree.ClassNode();
            try (InputStream in = MixinConfigTest.class.getResourceAsStream("/" + internal + ".class")) {
                if (in == null) {
                    continue;
                }
                new ClassReader(in.readAllBytes()).accept(node, 0);
            }
            AnnotationNode mixin = annotation(node.visibleAnnotations, node.invisibleAnnotations, MIXIN);
            if (mixin == null) {
                continue;
            }
            List<Class<?>> targets = new ArrayList<>();
            // Targets come from value as Types and from targets as internal names; load gives null
            // for one not found, which is skipped below.
            for (Object target : list(value(mixin, "value"))) {
                targets.add(load(((Type) target).getClassName()));
            }
            for (Object target : list(value(mixin, "targets"))) {
                targets.add(load(((String) target).replace('/', '.')));
            }
            JsonObject mapped = mappings.has(internal) ? mappings.getAsJsonObject(internal) : new JsonObject();
            for (MethodNode handler : node.methods) {
                AnnotationNode injector = null;
                // The last matching annotation wins: any injection-package annotation except @At
                // and @Slice, or any MixinExtras injector.
                for (AnnotationNode a : concat(handler.visibleAnnotations, handler.invisibleAnnotations)) {
                    if (a.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/")
                            && !a.desc.contains("/At;") && !a.desc.contains("/Slice;") || a.desc.startsWith("Lcom/llamalad7/mixinextras/injector/")) {
                        injector = a;
                    }
                }
                if (injector == null) {
                    continue;
                }
                // "Lorg/spongepowered/asm/mixin/injection/Inject;" gives "Inject".
                String kind = injector.desc.substring(injector.desc.lastIndexOf('/') + 1, injector.desc.length() - 1);
                // Remapping is off when either the @Mixin or the injector sets remap = false; an
                // unset remap reads as null and keeps it on.
                boolean remap = !Boolean.FALSE.equals(value(mixin, "remap")) && !Boolean.FALSE.equals(value(injector, "remap"));
                for (Class<?> target : targets) {
                    if (target == null) {
                        continue;
                    }
                    for (Object selector : list(value(injector, "method"))) {
                        String error = null;
                        boolean found = false;
                        // The first candidate that fits ends the search; a problem is recorded
                        // only when candidates exist and all fail, with the last one's error, and
                        // a selector with no candidate goes unchecked.
                        for (String[] method : candidates(target, (String) selector, remap, mapped)) {
                            found = true;
                            error = check(kind, injector, handler, method[1], Boolean.parseBoolean(method[2]), mapped);
                            if (error == null) {
                                break;
                            }
                        }
                        if (found && error != null) {
                            problems.add(name + "." + handler.name + handler.desc + " on " + target.getSimpleName() + "." + selector + ": " + error);
                        }
                    }
                }
            }
        }
        assertTrue(problems.isEmpty(), problems.size() + " handlers:\n" + String.join("\n", problems));
    }

    /** The stand-in methods (or constructors) a selector names: {name, descriptor, static}. */
    private static List<String[]> candidates(Class<?> target, String selector, boolean remap, JsonObject mapped) {
        String name = selector.contains("(") ? selector.substring(0, selector.indexOf('(')) : selector;
        String descriptor = selector.contains("(") ? selector.substring(selector.indexOf('(')) : null;
        if (remap && !name.startsWith("<")) {
            if (!mapped.has(selector)) {
                return List.of();
            }
            String runtime = mapped.get(selector).getAsString();
            name = runtime.substring(runtime.indexOf(';') + 1, runtime.indexOf('('));
            descriptor = runtime.substring(runtime.indexOf('('));
        }
        List<String[]> found = new ArrayList<>();
        for (java.lang.reflect.Method method : target.getDeclaredMethods()) {
            found.add(new String[] {method.getName(), Type.getMethodDescriptor(method),
                    String.valueOf(java.lang.reflect.Modifier.isStatic(method.getModifiers()))});
        }
        for (java.lang.reflect.Constructor<?> constructor : target.getDeclaredConstructors()) {
            found.add(new String[] {"<init>", Type.getConstructorDescriptor(constructor), "false"});
        }
        String wanted = name;
        String wantedDescriptor = descriptor;
        found.removeIf(m -> !m[0].equals(wanted) || wantedDescriptor != null && !m[1].equals(wantedDescriptor));
        return found;
    }

    /** Null when the handler fits the target method (descriptor, static) and its injection point, else why not. */
    private static String check(String kind, AnnotationNode injector, MethodNode handler, String target, boolean targetStatic,
                                JsonObject mapped) {
        // A static target needs a static handler; WrapMethod also needs a non-static handler for a
        // non-static target.
        boolean handlerStatic = (handler.access & Opcodes.ACC_STATIC) != 0;
        if (targetStatic && !handlerStatic || kind.equals("WrapMethod") && targetStatic != handlerStatic) {
            return "static " + handlerStatic + " for a " + (targetStatic ? "static" : "non-static") + " target";
        }
        Type[] params = Type.getArgumentTypes(handler.desc);
        Type returned = Type.getReturnType(handler.desc);
        Type[] args = Type.getArgumentTypes(target);
        Type targetReturn = Type.getReturnType(target);
        // core ends up at the first of the trailing sugar params: with four params of which the
        // last two carry sugar, core is 2.
        int core = params.length;
        for (int i = params.length - 1; i >= 0 && parameterAnnotation(handler, i, SUGAR) != null; i--) {
            core = i;
        }
        for (int i = 0; i < params.length; i++) {
            AnnotationNode local = parameterAnnotation(handler, i, SUGAR + "Local;");
            // Any sugar param before core breaks the trailing rule.
            if (i < core && parameterAnnotation(handler, i, SUGAR) != null) {
                return "sugar param " + i + " before a non-sugar one";
            }
            if (local != null && Boolean.TRUE.equals(value(local, "argsOnly"))) {
                String ref = params[i].getInternalName();
                // A primitive ref type such as LocalIntRef yields "Int": the start is moved past
                // "Local" and "Ref" is cut from the end; LocalRef itself is generic and not
                // checked.
                String primitive = ref.startsWith("com/llamalad7/mixinextras/sugar/ref/Local") && !ref.endsWith("/LocalRef")
                        ? ref.substring(ref.lastIndexOf('/') + 6, ref.length() - 3) : null;
                Type type = primitive == null ? params[i] : Type.getType(Map.of("Boolean", "Z", "Byte", "B", "Char", "C",
                        "Double", "D", "Float", "F", "Int", "I", "Long", "J", "Short", "S").get(primitive));
                String error = ref.endsWith("/LocalRef") ? null : argument(local, type, args, targetStatic);
                if (error != null) {
                    return "@Local(argsOnly) param " + i + " " + error;
                }
            }
        }
        // The params the injector passes, without the trailing sugar ones.
        Type[] taken = java.util.Arrays.copyOf(params, core);
        // @Inject takes CallbackInfoReturnable when the target returns a value, else CallbackInfo;
        // the handler must return void and take either that alone or every target arg followed by
        // it.
        if (kind.equals("Inject")) {
            Type info = Type.getObjectType("org/spongepowered/asm/mixin/injection/callback/CallbackInfo"
                    + (targetReturn.getSort() == Type.VOID ? "" : "Returnable"));
            List<Type> full = new ArrayList<>(List.of(args));
            full.add(info);
            boolean fits = returned.getSort() == Type.VOID && (taken.length == 1 && taken[0].equals(info)
                    || taken.length == full.size() && fits(handler, taken, full));
            return fits ? null : "handler " + Type.getMethodDescriptor(returned, taken) + ", @Inject wants "
                    + Type.getMethodDescriptor(Type.VOID_TYPE, full.toArray(Type[]::new)) + " or (" + info + ")V";
        }
        // The first @At when several are given; null when there is none, which leaves point and
        // member empty.
        AnnotationNode at = value(injector, "at") instanceof List<?> ats ? (AnnotationNode) ats.get(0) : (AnnotationNode) value(injector, "at");
        String point = at == null ? "" : (String) value(at, "value");
        String member = at == null || value(at, "target") == null ? "" : (String) value(at, "target");
        // An @At target with a refmap entry is replaced by its runtime form before parsing.
        member = mapped.has(member) ? mapped.get(member).getAsString() : member;
        // "Lnet/x/Foo;bar(I)V" gives owner "net/x/Foo", name "bar" and descriptor "(I)V"; a field
        // "Lnet/x/Foo;baz:I" gives descriptor ":I"; without "L...;" the owner is null.
        String owner = member.startsWith("L") && member.contains(";") ? member.substring(1, member.indexOf(';')) : null;
        String rest = owner == null ? member : member.substring(member.indexOf(';') + 1);
        int split = rest.contains("(") ? rest.indexOf('(') : rest.contains(":") ? rest.indexOf(':') : rest.length();
        String memberName = rest.substring(0, split);
        String descriptor = rest.substring(split);
        Boolean memberStatic = owner == null ? null : memberStatic(owner, memberName, descriptor);
        Integer opcode = (Integer) value(at, "opcode");
        // Each shape: what the handler must return, then the params it must take first.
        List<List<Type>> shapes = new ArrayList<>();
        // A receiver param is expected unless the member is known to be static; when staticness is
        // unknown, the INVOKE and FIELD cases also try each shape without one.
        List<Type> receivers = new ArrayList<>();
        if (owner != null && !Boolean.TRUE.equals(memberStatic)) {
            receivers.add(Type.getObjectType(owner));
        }
        // WrapMethod has no @At, so its key is "WrapMethod " with an empty point.
        switch (kind + " " + point) {
            // Each shape lists the return type first, then the params.
            case "ModifyReturnValue RETURN", "ModifyReturnValue TAIL" -> shapes.add(List.of(targetReturn, targetReturn));
            case "WrapMethod " -> {
                List<Type> shape = new ArrayList<>(List.of(targetReturn));
                shape.addAll(List.of(args));
                shape.add(OPERATION);
                // WrapMethod must return the target's type and take exactly the target's args and
                // then Operation, with no @Coerce and no extra args.
                if (!(returned.equals(targetReturn) && List.of(params).subList(0, core).equals(shape.subList(1, shape.size())))) {
                    return "handler " + handler.desc + ", @WrapMethod wants " + Type.getMethodDescriptor(targetReturn,
                            shape.subList(1, shape.size()).toArray(Type[]::new));
                }
                return null;
            }
            case "ModifyArgs INVOKE" -> shapes.add(List.of(Type.VOID_TYPE, Type.getObjectType("org/spongepowered/asm/mixin/injection/invoke/arg/Args")));
            default -> {
                if (kind.equals("ModifyVariable")) {
                    // With argsOnly, the returned type must name a target arg, as argument checks.
                    String error = Boolean.TRUE.equals(value(injector, "argsOnly")) ? argument(injector, returned, args, targetStatic) : null;
                    if (error != null) {
                        return "argsOnly local " + error;
                    }
                    shapes.add(List.of(returned, returned));
                } else if (kind.equals("ModifyConstant") || point.equals("CONSTANT")) {
                    AnnotationNode constant = value(injector, "constant") instanceof List<?> cs ? (AnnotationNode) cs.get(0) : null;
                    // The constant's type key comes from an attribute of @Constant ending in
                    // "Value", or else from the first @At arg, e.g. "intValue=3" gives "intValue";
                    // an unknown key leaves the handler unchecked.
                    String key = constant != null && constant.values != null ? constant.values.stream().filter(k -> k instanceof String s
                            && s.endsWith("Value")).map(String.class::cast).findFirst().orElse("") : list(value(at, "args")).isEmpty()
                            ? "" : ((String) list(value(at, "args")).get(0)).split("=")[0];
                    Type type = Map.of("intValue", Type.INT_TYPE, "floatValue", Type.FLOAT_TYPE, "longValue", Type.LONG_TYPE,
                            "doubleValue", Type.DOUBLE_TYPE, "stringValue", Type.getType(String.class)).get(key);
                    if (type == null) {
                        return null;
                    }
                    shapes.add(List.of(type, type));
                } else if (point.equals("INVOKE") && descriptor.startsWith("(") && kind.equals("ModifyArg")) {
                    // ModifyArg on INVOKE has rules of its own, checked in modifyArg.
                    return modifyArg(injector, Type.getArgumentTypes(descriptor), taken, returned);
                } else if (point.equals("INVOKE") && descriptor.startsWith("(") && !memberName.equals("<init>")) {
                    Type[] invoked = Type.getArgumentTypes(descriptor);
                    Type value = Type.getReturnType(descriptor);
                    // A receiver-less shape is tried too only while staticness is unknown.
                    for (List<Type> receiver : memberStatic == null ? List.of(receivers, List.<Type>of()) : List.of(receivers)) {
                        List<Type> shape = new ArrayList<>(receiver);
                        shape.addAll(List.of(invoked));
                        switch (kind) {
                            case "ModifyExpressionValue" -> shapes.add(List.of(value, value));
                            case "WrapOperation" -> shapes.add(with(value, shape, OPERATION));
                            case "WrapWithCondition" -> shapes.add(with(Type.BOOLEAN_TYPE, shape, null));
                            case "Redirect" -> shapes.add(with(value, shape, null));
                            default -> { }
                        }
                    }
                } else if (point.equals("FIELD") && descriptor.startsWith(":")) {
                    Type field = Type.getType(descriptor.substring(1));
                    for (List<Type> receiver : memberStatic == null ? List.of(receivers, List.<Type>of()) : List.of(receivers)) {
                        // With no opcode given, both a read and a write are tried; PUTFIELD and
                        // PUTSTATIC mark a write.
                        boolean put = opcode != null && (opcode == Opcodes.PUTFIELD || opcode == Opcodes.PUTSTATIC);
                        for (boolean write : opcode == null ? List.of(false, true) : List.of(put)) {
                            List<Type> shape = new ArrayList<>(receiver);
                            if (write) {
                                shape.add(field);
                            }
                            Type value = write ? Type.VOID_TYPE : field;
                            switch (kind) {
                                // An empty shape stands for a form that injector cannot take on
                                // this access, and is reported as "no such form".
                                case "ModifyExpressionValue" -> shapes.add(write ? List.of() : List.of(field, field));
                                case "WrapOperation" -> shapes.add(with(value, shape, OPERATION));
                                case "WrapWithCondition" -> shapes.add(write ? with(Type.BOOLEAN_TYPE, shape, null) : List.of());
                                case "Redirect" -> shapes.add(with(value, shape, null));
                                default -> { }
                            }
                        }
                    }
                } else if (point.equals("NEW") && owner != null || point.equals("NEW") && member.startsWith("(")) {
                    // The constructed type is the member descriptor's return type, or else the
                    // owner.
                    Type made = member.startsWith("(") ? Type.getReturnType(member) : Type.getObjectType(owner);
                    if (kind.equals("ModifyExpressionValue")) {
                        shapes.add(List.of(made, made));
                    } else if (kind.equals("WrapOperation") && member.startsWith("(")) {
                        shapes.add(with(made, List.of(Type.getArgumentTypes(member)), OPERATION));
                    }
                }
            }
        }
        // No expected shape means this injector and point are not checked.
        if (shapes.isEmpty()) {
            return null;
        }
        for (List<Type> shape : shapes) {
            // A shape fits when the return type matches and the passed params plus any leading
            // target args match.
            if (!shape.isEmpty() && shape.get(0).equals(returned) && takes(handler, taken, shape.subList(1, shape.size()), args)) {
                return null;
            }
        }
        List<String> wanted = new ArrayList<>();
        for (List<Type> shape : shapes) {
            wanted.add(shape.isEmpty() ? "no such form" : Type.getMethodDescriptor(shape.get(0), shape.subList(1, shape.size()).toArray(Type[]::new)));
        }
        return "handler " + Type.getMethodDescriptor(returned, taken) + ", @" + kind + " at " + point + " wants " + String.join(" or ", wanted)
                + " (then target args)";
    }

    /**
     * Builds a shape: the return type, the given params, then last when it is not null.
     */
    private static List<Type> with(Type returned, List<Type> params, Type last) {
        List<Type> shape = new ArrayList<>(List.of(returned));
        shape.addAll(params);
        if (last != null) {
            shape.add(last);
        }
        return shape;
    }

    /** Mixin's validateParams: the expected params in order, then any leading part of the target's args. */
    private static boolean takes(MethodNode handler, Type[] taken, List<Type> expected, Type[] targetArgs) {
        // The handler takes every expected param and then up to all target args; with 2 expected
        // and 3 target args, 2 to 5 params pass.
        if (taken.length < expected.size() || taken.length > expected.size() + targetArgs.length) {
            return false;
        }
        List<Type> all = new ArrayList<>(expected);
        // The target args used are the leading ones, as many as the handler takes beyond the
        // expected params.
        all.addAll(List.of(targetArgs).subList(0, taken.length - expected.size()));
        return fits(handler, taken, all);
    }

    private static boolean fits(MethodNode handler, Type[] taken, List<Type> expected) {
        for (int i = 0; i < taken.length; i++) {
            if (taken[i].equals(expected.get(i))) {
                continue;
            }
            boolean coerce = parameterAnnotation(handler, i, "Lorg/spongepowered/asm/mixin/injection/Coerce;") != null;
            Class<?> wide = taken[i].getSort() == Type.OBJECT ? load(taken[i].getClassName()) : null;
            Class<?> narrow = expected.get(i).getSort() == Type.OBJECT ? load(expected.get(i).getClassName()) : null;
            if (!coerce || wide == null || narrow == null || !wide.isAssignableFrom(narrow)) {
                return false;
            }
        }
        return true;
    }

    /** @ModifyArg: returns the arg at index (or the only one of its type), taking that arg alone or all of them. */
    private static String modifyArg(AnnotationNode injector, Type[] invoked, Type[] taken, Type returned) {
        // With no index exactly one invoked arg may have the returned type; with an index it must
        // be in range and of that type; the handler takes either that one arg or all invoked args
        // exactly.
        Integer index = (Integer) value(injector, "index");
        long same = java.util.Arrays.stream(invoked).filter(returned::equals).count();
        if (index == null && same != 1 || index != null && (index >= invoked.length || !invoked[index].equals(returned))) {
            return "returns " + returned + ", not the arg " + (index == null ? "of that type (" + same + " are)" : "at " + index)
                    + " of " + Type.getMethodDescriptor(Type.VOID_TYPE, invoked);
        }
        boolean fits = taken.length == 1 ? taken[0].equals(returned) : java.util.Arrays.equals(taken, invoked);
        return fits ? null : "takes " + List.of(taken) + ", not the one arg or all of " + List.of(invoked);
    }

    /** A @Local(argsOnly) or @ModifyVariable(argsOnly): a target arg of that type, by ordinal, index or as the only one. */
    private static String argument(AnnotationNode local, Type type, Type[] args, boolean targetStatic) {
        long same = java.util.Arrays.stream(args).filter(type::equals).count();
        Integer ordinal = (Integer) value(local, "ordinal");
        Integer index = (Integer) value(local, "index");
        if (ordinal != null && ordinal >= 0) {
            return same > ordinal ? null : type + " ordinal " + ordinal + ": the target has " + same + " such args";
        }
        if (index != null && index >= 0) {
            int slot = targetStatic ? 0 : 1;
            for (Type arg : args) {
                if (slot == index) {
                    return arg.equals(type) ? null : type + " index " + index + " is a " + arg;
                }
                slot += arg.getSize();
            }
            return type + " index " + index + " is no arg";
        }
        if (value(local, "name") != null) {
            return null;
        }
        return same == 1 ? null : type + ": the target has " + same + " such args (implicit needs one)";
    }

    /** Whether the stand-in's member (method "(desc)" or field ":desc", in the class or above) is static; null if not there. */
    private static Boolean memberStatic(String owner, String name, String descriptor) {
        // Walks the class and its superclasses, each with its directly declared interfaces; the
        // first method or field matching name and descriptor gives the answer, and a class that
        // does not load ends the walk with null.
        for (Class<?> c = load(owner.replace('/', '.')); c != null; c = c.getSuperclass()) {
            List<Class<?>> types = new ArrayList<>(List.of(c));
            types.addAll(List.of(c.getInterfaces()));
            for (Class<?> type : types) {
                for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(name) && descriptor.equals(Type.getMethodDescriptor(method))) {
                        return java.lang.reflect.Modifier.isStatic(method.getModifiers());
                    }
                }
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name) && descriptor.equals(":" + Type.getDescriptor(field.getType()))) {
                        return java.lang.reflect.Modifier.isStatic(field.getModifiers());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads without initializing; a missing class or a linkage error yields null.
     */
    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, MixinConfigTest.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError missing) {
            return null;
        }
    }

    private static JsonObject json(String resource) throws java.io.IOException {
        try (InputStream in = MixinConfigTest.class.getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * ASM keeps attribute names and values alternating in one list and holds only those written in
     * the class file, so an attribute left at its default reads as null, as does any attribute of
     * a null annotation.
     */
    private static Object value(AnnotationNode annotation, String key) {
        for (int i = 0; annotation != null && annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Turns an attribute value into a list: a list as is, one value as a one-item list, null as
     * empty.
     */
    private static List<?> list(Object value) {
        return value instanceof List<?> values ? values : value == null ? List.of() : List.of(value);
    }

    private static List<AnnotationNode> concat(List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        List<AnnotationNode> all = new ArrayList<>(visible == null ? List.of() : visible);
        all.addAll(invisible == null ? List.of() : invisible);
        return all;
    }

    /**
     * The first annotation whose descriptor starts with prefix, visible ones before invisible
     * ones; null if none.
     */
    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, String prefix) {
        return concat(visible, invisible).stream().filter(a -> a.desc.startsWith(prefix)).findFirst().orElse(null);
    }

    /**
     * Either parameter annotation array may be null, and then counts as no annotations.
     */
    private static AnnotationNode parameterAnnotation(MethodNode handler, int i, String prefix) {
        return annotation(handler.visibleParameterAnnotations == null ? null : handler.visibleParameterAnnotations[i],
                handler.invisibleParameterAnnotations == null ? null : handler.invisibleParameterAnnotations[i], prefix);
    }

    /**
     * Sorted; a name listed twice fails the test at once.
     */
    private static Set<String> names(JsonObject config, String key) {
        Set<String> names = new TreeSet<>();
        for (JsonElement element : config.getAsJsonArray(key)) {
            assertTrue(names.add(element.getAsString()), "listed twice in " + key + ": " + element);
        }
        return names;
    }

    /**
     * Client-only when any referenced type is under a client prefix or is one of the mod's own
     * types in a client package, or when any target is under a client prefix.
     */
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
                // Only @Mixin itself is read; other class annotations are ignored.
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
                        // The array's name comes from the enclosing visitArray call: value entries
                        // are Types, targets entries are internal names turned to dotted form.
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
                        // Any annotation from the injection package or a MixinExtras injector
                        // package is read for remap and method.
                        boolean injector = annotation.startsWith("Lorg/spongepowered/asm/mixin/injection/")
                                || annotation.startsWith("Lcom/llamalad7/mixinextras/injector/");
                        if (!injector) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                // remap = false on any such annotation of the handler marks it
                                // unremapped.
                                if ("remap".equals(name) && Boolean.FALSE.equals(value)) {
                                    result.unremapped.add(handler);
                                }
                            }

                            @Override
                            public AnnotationVisitor visitArray(String name) {
                                // Only the method array is kept; its strings are appended under
                                // the handler's name.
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
