/*
 * Registers an item with Curios without a compile-time dependency. The Curios API and ICurioItem
 * are found by name, and a dynamic proxy stands in for the curio. The proxy's CurioHandler answers
 * getAttributeModifiers by pulling entity and identifier out of the slot context and calling the
 * AttributeModifiers callback. Any other interface method with a default body runs that body.
 * Every failure on the way, from a missing class to an exception inside Curios, turns into a false
 * return.
 */
package com.miravio.jja.integration.curios;

import com.google.common.collect.Multimap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Registers items as curios by reflection. The curio is a proxy of Curios' ICurioItem whose
 * attribute modifiers come from the given callback; every other method keeps Curios' default.
 */
public final class JjaCuriosItemCompat {
    private static final String API = "top.theillusivec4.curios.api.CuriosApi";
    private static final String CURIO_ITEM = "top.theillusivec4.curios.api.type.capability.ICurioItem";

    private JjaCuriosItemCompat() {
    }

    /**
     * False when Curios is absent or refuses the registration.
     */
    public static boolean registerCurio(Item item, AttributeModifiers modifiers) {
        if (item == null || modifiers == null || !JjaCuriosCompat.isCuriosLoaded()) {
            return false;
        }
        try {
            Class<?> api = Class.forName(API);
            // Loading the interface through the API's own class loader keeps both in one loader;
            // getMethod compares parameter types by Class identity, so a copy from another loader
            // would not match registerCurio.
            Class<?> curioItem = Class.forName(CURIO_ITEM, false, api.getClassLoader());
            Object curio = Proxy.newProxyInstance(curioItem.getClassLoader(), new Class<?>[] {curioItem},
                    new CurioHandler(modifiers));
            // This is a static call, hence the null receiver. An exception thrown inside Curios
            // arrives wrapped in InvocationTargetException, which the catch below also takes.
            api.getMethod("registerCurio", Item.class, curioItem).invoke(null, item, curio);
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            return false;
        }
    }

    @FunctionalInterface
    public interface AttributeModifiers {
        Multimap<Attribute, AttributeModifier> modifiers(@Nullable LivingEntity entity, @Nullable String identifier,
                UUID instanceId, ItemStack stack);
    }

    private record CurioHandler(AttributeModifiers modifiers) implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // The proxy passes null rather than an empty array for methods with no parameters, so
            // count guards the args lookups below.
            int count = args == null ? 0 : args.length;
            // Only equals, hashCode and toString reach here from Object. Equality is by identity,
            // and toString falls to the default arm.
            if (method.getDeclaringClass() == Object.class) {
                return switch (name) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> "JjaCurio[" + modifiers + "]";
                };
            }
            // getAttributeModifiers(SlotContext, UUID, ItemStack)
            if ("getAttributeModifiers".equals(name) && count == 3 && args[1] instanceof UUID instanceId
                    && args[2] instanceof ItemStack stack) {
                Object context = args[0];
                return modifiers.modifiers(
                        JjaCuriosCompat.slotValue(context, "entity", LivingEntity.class),
                        JjaCuriosCompat.slotValue(context, "identifier", String.class),
                        instanceId,
                        stack);
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            return null;
        }
    }
}
