/*
 * Runs every packet in JjaPacketCatalog through its own encoder and decoder and checks that
 * nothing is lost. For each spec, roundTrip builds sample messages by reflection. It uses the
 * type's public static factories, or sample when there are none, and fills every parameter with a
 * non-default value of its type. Each message is encoded, decoded and checked for leftover bytes.
 * Records are then compared field by field through the private assertSame, and other classes by
 * re-encoding the decoded copy and matching the bytes.
 */
package com.miravio.jja.registration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaPacketSpec;

import host.JjaHostExample;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Every catalogued packet through its own codec: what the sender encodes, the receiver decodes whole and equal. */
class PacketCatalogRoundTripTest {
    /**
     * Starting the host fills the registries, and sample takes its ItemStack from the item
     * registry.
     */
    private static final JjaHostExample HOST = JjaHostExample.start(false);

    @Test
    void everyCataloguedPacketDecodesToWhatWasEncoded() throws Exception {
        List<JjaPacketSpec<?>> packets = JjaPacketCatalog.packets();
        assertFalse(packets.isEmpty());
        Set<Integer> discriminators = new HashSet<>();
        List<String> problems = new ArrayList<>();
        for (JjaPacketSpec<?> spec : packets) {
            // Discriminators must be unique across the catalogue, so a repeat fails at once
            // instead of being collected.
            assertTrue(discriminators.add(spec.discriminator()), "discriminator used twice: " + spec.discriminator());
            try {
                // Failures are gathered per packet, so one run reports every broken codec, each
                // with its semantic id and class name.
                roundTrip(spec);
            } catch (Throwable failure) {
                problems.add(spec.semanticId() + " (" + spec.messageType().getSimpleName() + "): " + failure);
            }
        }
        assertTrue(problems.isEmpty(), String.join("\n", problems));
    }

    /** One message per public static factory of the type (e.g. one per page), else one from its constructor. */
    private static <T> void roundTrip(JjaPacketSpec<T> spec) throws Exception {
        List<Object> messages = new ArrayList<>();
        for (java.lang.reflect.Method factory : spec.messageType().getDeclaredMethods()) {
            // Only public static methods that return the message type qualify, and any with a
            // FriendlyByteBuf parameter is left out, so no factory is called with a buffer.
            if (Modifier.isPublic(factory.getModifiers()) && Modifier.isStatic(factory.getModifiers())
                    && factory.getReturnType() == spec.messageType()
                    && !Arrays.asList(factory.getParameterTypes()).contains(FriendlyByteBuf.class)) {
                Object[] values = new Object[factory.getParameterCount()];
                for (int i = 0; i < values.length; i++) {
                    // Arguments start at depth 1, the same budget a constructor's arguments get
                    // when the type itself is sampled at depth 0.
                    values[i] = sample(factory.getParameterTypes()[i], factory.getGenericParameterTypes()[i], 1);
                }
                messages.add(factory.invoke(null, values));
            }
        }
        if (messages.isEmpty()) {
            // When there is no factory, the type itself is sampled through its record constructor
            // or its other constructors.
            messages.add(sample(spec.messageType(), spec.messageType(), 0));
        }
        for (Object message : messages) {
            roundTrip(spec, spec.messageType().cast(message));
        }
    }

    private static <T> void roundTrip(JjaPacketSpec<T> spec, T message) throws Exception {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        spec.encoder().accept(message, buffer);
        byte[] sent = buffer.toByteArray();
        // Decodes twice from separate copies of the same bytes: the first result is compared, and
        // the second buffer is kept to count what the decoder left unread.
        T decoded = spec.decoder().apply(new FriendlyByteBuf(sent));
        FriendlyByteBuf read = new FriendlyByteBuf(sent);
        spec.decoder().apply(read);
        // A non-zero count means the decoder stopped before the end of what the encoder wrote.
        assertEquals(0, read.readableBytes(), "bytes left unread");
        assertEquals(spec.messageType(), decoded.getClass());
        if (spec.messageType().isRecord()) {
            // This is the class's own assertSame below, not JUnit's, so records are compared
            // component by component.
            assertSame(message, decoded);
        } else {
            // Non-records may lack a useful equals, so the decoded copy is encoded again and its
            // bytes must match the first encoding exactly.
            FriendlyByteBuf again = new FriendlyByteBuf();
            spec.encoder().accept(decoded, again);
            assertArrayEquals(sent, again.toByteArray());
        }
    }

    /** Records compare by equals, except ItemStack (no equals of its own) by item, count and tag. */
    private static void assertSame(Object expected, Object actual) throws Exception {
        // assertEquals on the two tags also passes when both stacks have a null tag.
        if (expected instanceof ItemStack stack && actual instanceof ItemStack other) {
            assertEquals(stack.m_41720_(), other.m_41720_());
            assertEquals(stack.m_41613_(), other.m_41613_());
            assertEquals(stack.m_41783_(), other.m_41783_());
        } else if (expected != null && expected.getClass().isRecord() && actual != null) {
            for (RecordComponent component : expected.getClass().getRecordComponents()) {
                // Accessors of non-public records need setAccessible before invoke, and each
                // component is compared recursively, so nested records, lists and stacks are
                // handled the same way.
                component.getAccessor().setAccessible(true);
                assertSame(component.getAccessor().invoke(expected), component.getAccessor().invoke(actual));
            }
            assertEquals(expected.getClass(), actual.getClass());
        } else if (expected instanceof List<?> list && actual instanceof List<?> other) {
            assertEquals(list.size(), other.size());
            for (int i = 0; i < list.size(); i++) {
                assertSame(list.get(i), other.get(i));
            }
        } else {
            // Everything else, including null, falls back to plain equality.
            assertEquals(expected, actual);
        }
    }

    /** A value of the given type that is not a default (so a field left out of the codec shows). */
    private static Object sample(Class<?> type, Type generic, int depth) throws Exception {
        // Each primitive gets a small non-zero value and booleans get true, so a field the codec
        // drops decodes to a visible default.
        if (type == int.class || type == Integer.class) return 2;
        if (type == long.class || type == Long.class) return 7L;
        if (type == double.class || type == Double.class) return 1.5;
        if (type == float.class || type == Float.class) return 2.5F;
        if (type == boolean.class || type == Boolean.class) return true;
        if (type == byte.class || type == Byte.class) return (byte) 3;
        if (type == short.class || type == Short.class) return (short) 4;
        if (type == String.class) return "jja";
        if (type == UUID.class) return UUID.fromString("00000000-0000-0000-0000-00000000002a");
        if (type == ResourceLocation.class) return ResourceLocation.fromNamespaceAndPath("jja", "sample");
        if (type == Vec3.class) return new Vec3(1.5, 2.0, -3.0);
        if (type == BlockPos.class) return new BlockPos(1, 2, 3);
        if (Component.class.isAssignableFrom(type)) return Component.m_237113_("jja");
        if (type == CompoundTag.class) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("sample", 2);
            return tag;
        }
        if (type == ItemStack.class) {
            // Takes the first registered item other than Items.f_41852_, with a count of 2, so a
            // dropped count also shows.
            Item item = ForgeRegistries.ITEMS.getValues().stream().filter(each -> each != net.minecraft.world.item.Items.f_41852_)
                    .findFirst().orElseThrow();
            return new ItemStack(item, 2);
        }
        if (type.isEnum()) {
            Object[] constants = type.getEnumConstants();
            // Takes the second constant when there is one, so a codec that always writes the first
            // constant is caught.
            return constants[constants.length > 1 ? 1 : 0];
        }
        // Containers hold exactly one sampled element, whose class comes from the declared type
        // argument. An unresolved argument yields Object, which is sampled as a new Object()
        // through its public constructor.
        if (type == Optional.class) return Optional.of(sample(argument(generic, 0), argumentType(generic, 0), depth + 1));
        if (List.class.isAssignableFrom(type) || type == Iterable.class || type == java.util.Collection.class) {
            return List.of(sample(argument(generic, 0), argumentType(generic, 0), depth + 1));
        }
        if (Set.class.isAssignableFrom(type)) return Set.of(sample(argument(generic, 0), argumentType(generic, 0), depth + 1));
        if (Map.class.isAssignableFrom(type)) {
            Map<Object, Object> map = new LinkedHashMap<>();
            map.put(sample(argument(generic, 0), argumentType(generic, 0), depth + 1),
                    sample(argument(generic, 1), argumentType(generic, 1), depth + 1));
            return map;
        }
        if (type.isArray()) {
            // Arrays get length one and are sampled from the component class, so any type
            // arguments of the component are lost here.
            Object array = Array.newInstance(type.getComponentType(), 1);
            Array.set(array, 0, sample(type.getComponentType(), type.getComponentType(), depth + 1));
            return array;
        }
        // The limit sits after the leaf and container cases, so it stops only records and other
        // classes nested more than four levels deep, which ends recursion through types that
        // contain themselves.
        if (depth > 4) {
            throw new IllegalStateException("no sample for " + type);
        }
        if (type.isRecord()) {
            RecordComponent[] components = type.getRecordComponents();
            Class<?>[] types = Arrays.stream(components).map(RecordComponent::getType).toArray(Class<?>[]::new);
            Object[] values = new Object[components.length];
            for (int i = 0; i < components.length; i++) {
                values[i] = sample(components[i].getType(), components[i].getGenericType(), depth + 1);
            }
            // The canonical constructor takes the components' types in declaration order, which
            // matches the types array built above.
            Constructor<?> constructor = type.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(values);
        }
        // Other classes: the public static factory or the constructor taking the most arguments.
        List<Constructor<?>> constructors = new ArrayList<>(Arrays.asList(type.getDeclaredConstructors()));
        // Public constructors come first, then those with more parameters. The first one without a
        // FriendlyByteBuf parameter is used, and if sampling or invoking it throws, no other
        // constructor is tried.
        constructors.sort(Comparator.comparingInt((Constructor<?> each) -> Modifier.isPublic(each.getModifiers()) ? 0 : 1)
                .thenComparing(Comparator.comparingInt(Constructor<?>::getParameterCount).reversed()));
        for (Constructor<?> constructor : constructors) {
            if (Arrays.asList(constructor.getParameterTypes()).contains(FriendlyByteBuf.class)) {
                continue;
            }
            Object[] values = new Object[constructor.getParameterCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = sample(constructor.getParameterTypes()[i], constructor.getGenericParameterTypes()[i], depth + 1);
            }
            constructor.setAccessible(true);
            return constructor.newInstance(values);
        }
        // Reached when there is no constructor or when every constructor takes a FriendlyByteBuf.
        throw new IllegalStateException("no sample for " + type);
    }

    /**
     * Raw or non-generic types give Object.class, so their elements are sampled as plain objects.
     */
    private static Type argumentType(Type generic, int index) {
        return generic instanceof ParameterizedType parameterized ? parameterized.getActualTypeArguments()[index] : Object.class;
    }

    /**
     * Reduces a type argument to a class: the raw type of a parameterized argument, the first
     * upper bound of a wildcard (List<? extends Foo> gives Foo), or Object for anything else, such
     * as a type variable.
     */
    private static Class<?> argument(Type generic, int index) {
        Type argument = argumentType(generic, index);
        if (argument instanceof ParameterizedType parameterized) {
            return (Class<?>) parameterized.getRawType();
        }
        if (argument instanceof java.lang.reflect.WildcardType wildcard) {
            Type bound = wildcard.getUpperBounds()[0];
            return bound instanceof ParameterizedType parameterized ? (Class<?>) parameterized.getRawType() : (Class<?>) bound;
        }
        return argument instanceof Class<?> raw ? raw : Object.class;
    }
}
