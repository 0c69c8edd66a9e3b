/*
 * Every public operation goes through slots(), which turns the entity's Curios map into a flat
 * list of SlotHandle objects, one for each index of each slot identifier, optionally filtered to
 * one identifier. The handles read and write through Curios stack-handler methods that the nested
 * Reflection class looks up once and caches in a volatile field. Reflective failures are swallowed
 * and become an empty list, an empty stack or false. The SlotStack snapshot from
 * snapshotNonEmptyStacks is keyed by identifier and index, and setExactStacks and clearExactStacks
 * match on those same keys to write it back.
 */
package com.miravio.jja.integration.curios;

import com.miravio.jja.integration.forge.ModPresence;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Reaches a living entity's Curios slots by reflection, so Curios stays optional: when it is
 * absent, lookups find nothing, changes report failure, and empty snapshot work succeeds.
 */
public final class JjaCuriosCompat {
    /**
     * slots() checks this before any reflection, so no Curios class is loaded when the mod is
     * absent.
     */
    static final String MODID = "curios";
    private static final String API = "top.theillusivec4.curios.api.CuriosApi";
    private static final String STACKS_HANDLER = "top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler";
    private static final String DYNAMIC_HANDLER = "top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler";

    /**
     * This is filled on first use. A failed lookup is cached too, as an unavailable instance, so
     * the lookup is never retried.
     */
    private static volatile Reflection reflection;

    private JjaCuriosCompat() {
    }

    public static boolean isCuriosLoaded() {
        return ModPresence.isLoaded(MODID);
    }

    /**
     * Reads one accessor of Curios' SlotContext record; null when it is missing.
     */
    @Nullable
    public static <T> T slotValue(@Nullable Object context, String accessor, Class<T> type) {
        if (context == null) {
            return null;
        }
        try {
            // getMethod finds only public accessors. A value of another type, such as an Integer
            // asked for as a String, gives null, just as a missing accessor does.
            Object value = context.getClass().getMethod(accessor).invoke(context);
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return null;
        }
    }

    public static boolean hasUsableSlot(@Nullable LivingEntity entity, String identifier, Predicate<ItemStack> allowedStack) {
        // Empty slots reach the predicate as the empty stack, so a predicate that accepts empty
        // stacks makes any free slot usable, and a null predicate accepts every slot. With no
        // slots at all, for example when Curios is absent or the identifier is unknown, the answer
        // is false.
        for (SlotHandle slot : slots(entity, identifier)) {
            if (allowedStack == null || allowedStack.test(slot.get())) {
                return true;
            }
        }
        return false;
    }

    public static Optional<ItemStack> findManagedStack(@Nullable LivingEntity entity, String identifier, Predicate<ItemStack> matcher) {
        for (SlotHandle slot : slots(entity, identifier)) {
            ItemStack stack = slot.get();
            // Empty slots are skipped before the matcher runs, so the matcher never sees an empty
            // stack, and a null matcher finds nothing.
            if (!stack.m_41619_() && matcher != null && matcher.test(stack)) {
                return Optional.of(stack);
            }
        }
        return Optional.empty();
    }

    /**
     * Puts the stack into the first slot whose current stack may be replaced.
     */
    public static boolean equipManaged(@Nullable LivingEntity entity, String identifier, ItemStack stack, Predicate<ItemStack> managedCopy) {
        if (stack == null) {
            return false;
        }
        for (SlotHandle slot : slots(entity, identifier)) {
            // Only the first slot that passes is written, and its set result is returned as is; if
            // that write fails, later slots are not tried. No copy of the stack is made here.
            if (managedCopy == null || managedCopy.test(slot.get())) {
                return slot.set(stack);
            }
        }
        return false;
    }

    public static boolean removeManagedFromLogicalSlot(@Nullable LivingEntity entity, String identifier, Predicate<ItemStack> matcher) {
        for (SlotHandle slot : slots(entity, identifier)) {
            ItemStack stack = slot.get();
            // Only the first matching stack is removed, even if several match.
            if (!stack.m_41619_() && matcher != null && matcher.test(stack)) {
                return slot.set(ItemStack.f_41583_);
            }
        }
        return false;
    }

    public static int clearMatchingItems(@Nullable LivingEntity entity, String identifier, Predicate<ItemStack> matcher, int maxCount) {
        int cleared = 0;
        for (SlotHandle slot : slots(entity, identifier)) {
            // A maxCount of zero or less clears nothing. Only successful writes are counted: with
            // maxCount 2 and three matching slots, the first two are emptied and 2 is returned.
            if (cleared >= maxCount) {
                break;
            }
            ItemStack stack = slot.get();
            if (!stack.m_41619_() && matcher != null && matcher.test(stack) && slot.set(ItemStack.f_41583_)) {
                cleared++;
            }
        }
        return cleared;
    }

    /**
     * Clears every matching stack in every slot identifier; true when at least one went.
     */
    public static boolean clearManagedCopies(@Nullable LivingEntity entity, Predicate<ItemStack> managedCopy) {
        boolean cleared = false;
        for (SlotHandle slot : slots(entity, null)) {
            ItemStack stack = slot.get();
            if (!stack.m_41619_() && managedCopy != null && managedCopy.test(stack)) {
                // There is no limit here, and a failed write does not stop the loop; |= keeps the
                // result true once any write has succeeded.
                cleared |= slot.set(ItemStack.f_41583_);
            }
        }
        return cleared;
    }

    /**
     * Copies of every non-empty stack, by identifier and index.
     */
    public static List<SlotStack> snapshotNonEmptyStacks(@Nullable LivingEntity entity) {
        List<SlotStack> stacks = new ArrayList<>();
        for (SlotHandle slot : slots(entity, null)) {
            ItemStack stack = slot.get();
            if (!stack.m_41619_()) {
                // Each stack is copied, so later changes to the worn stacks do not reach the
                // snapshot. List.copyOf returns an unmodifiable list.
                stacks.add(new SlotStack(slot.identifier(), slot.index(), stack.m_41777_()));
            }
        }
        return List.copyOf(stacks);
    }

    /**
     * True when the entity has every listed slot position. An empty list always fits.
     */
    public static boolean canSetExactStacks(@Nullable LivingEntity entity, List<SlotStack> stacks) {
        if (stacks == null || stacks.isEmpty()) {
            return true;
        }
        // Only positions are checked, not contents. When Curios is absent there are no slots, so
        // any non-empty list fails.
        List<SlotHandle> slots = slots(entity, null);
        for (SlotStack stack : stacks) {
            if (find(slots, stack) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties every listed slot position; nothing changes unless all positions exist.
     */
    public static boolean clearExactStacks(@Nullable LivingEntity entity, List<SlotStack> stacks) {
        if (!canSetExactStacks(entity, stacks)) {
            return false;
        }
        // The slots are read again after the check. Each listed position is still written after an
        // earlier write has failed, and the result is false if any write failed.
        List<SlotHandle> slots = slots(entity, null);
        boolean done = true;
        for (SlotStack stack : stacks) {
            done &= find(slots, stack).set(ItemStack.f_41583_);
        }
        return done;
    }

    /**
     * Puts a copy of each listed stack at its position; nothing changes unless all positions exist.
     */
    public static boolean setExactStacks(@Nullable LivingEntity entity, List<SlotStack> stacks) {
        if (!canSetExactStacks(entity, stacks)) {
            return false;
        }
        List<SlotHandle> slots = slots(entity, null);
        boolean done = true;
        for (SlotStack stack : stacks) {
            // A null stack in the list empties that position; otherwise a copy goes in, so the
            // caller's SlotStack stays separate from the worn stack.
            ItemStack value = stack.stack() == null ? ItemStack.f_41583_ : stack.stack().m_41777_();
            done &= find(slots, stack).set(value);
        }
        return done;
    }

    public static void visitStacks(@Nullable LivingEntity entity, String identifier, Consumer<ItemStack> visitor) {
        // A null visitor does nothing, and empty slots are never visited.
        if (visitor == null) {
            return;
        }
        for (SlotHandle slot : slots(entity, identifier)) {
            ItemStack stack = slot.get();
            if (!stack.m_41619_()) {
                visitor.accept(stack);
            }
        }
    }

    @Nullable
    private static SlotHandle find(List<SlotHandle> slots, SlotStack stack) {
        for (SlotHandle slot : slots) {
            // Positions match on identifier text and index, and the first match wins.
            if (slot.identifier().equals(stack.identifier()) && slot.index() == stack.index()) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The entity's slots for one identifier, or for all identifiers when identifier is null.
     */
    private static List<SlotHandle> slots(@Nullable LivingEntity entity, @Nullable String identifier) {
        // The mod check comes first, so reflection() is never reached when Curios is absent.
        if (entity == null || !isCuriosLoaded()) {
            return List.of();
        }
        Reflection access = reflection();
        if (access == null) {
            return List.of();
        }
        try {
            Map<?, ?> curios = access.curios(entity);
            List<SlotHandle> slots = new ArrayList<>();
            for (Map.Entry<?, ?> entry : curios.entrySet()) {
                // Keys are compared as text through String.valueOf, so a key of any type can match
                // the identifier.
                String slotId = String.valueOf(entry.getKey());
                if (identifier != null && !identifier.equals(slotId)) {
                    continue;
                }
                Object handler = access.getStacks.invoke(entry.getValue());
                // Each handler reports its slot count, and one handle is made for each index: a
                // count of 2 gives indices 0 and 1, and a count of 0 gives none.
                int count = (Integer) access.getSlots.invoke(handler);
                for (int index = 0; index < count; index++) {
                    slots.add(new SlotHandle(access, handler, slotId, index));
                }
            }
            return slots;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Any failure, including a bad cast of the count, drops the whole list instead of
            // returning the slots found so far.
            return List.of();
        }
    }

    @Nullable
    private static Reflection reflection() {
        Reflection access = reflection;
        if (access == null) {
            access = Reflection.load();
            reflection = access;
        }
        // An unavailable instance stays in the cache but is reported as null, which slots() turns
        // into no slots.
        return access.available ? access : null;
    }

    /**
     * A stack at a numbered position within a named slot identifier.
     */
    public record SlotStack(String identifier, int index, ItemStack stack) {
    }

    private record SlotHandle(Reflection access, Object handler, String identifier, int index) {
        /**
         * Each call reads the handler again, so a handle always sees the current stack. Anything
         * that is not an ItemStack, including null, reads as empty.
         */
        ItemStack get() {
            try {
                Object stack = access.getStackInSlot.invoke(handler, index);
                return stack instanceof ItemStack itemStack ? itemStack : ItemStack.f_41583_;
            } catch (ReflectiveOperationException | RuntimeException exception) {
                return ItemStack.f_41583_;
            }
        }

        boolean set(ItemStack stack) {
            try {
                // A true result means only that the invoke did not throw.
                access.setStackInSlot.invoke(handler, index, stack);
                return true;
            } catch (ReflectiveOperationException | RuntimeException exception) {
                return false;
            }
        }
    }

    /**
     * The Curios API methods, looked up once. Newer Curios hands the inventory out through
     * CuriosApi.getCuriosInventory, older builds through getCuriosHelper().getCuriosHandler.
     */
    private static final class Reflection {
        /**
         * When this is false, no Method field is set, and reflection() never hands such an
         * instance out.
         */
        private final boolean available;
        private Method getInventory;
        private Method getHelper;
        private Method getHandler;
        private Method getCurios;
        private Method getStacks;
        private Method getSlots;
        private Method getStackInSlot;
        private Method setStackInSlot;

        private Reflection(boolean available) {
            this.available = available;
        }

        static Reflection load() {
            try {
                // The API class is loaded and initialized here; the remaining classes come from
                // its class loader without being initialized.
                Class<?> api = Class.forName(API);
                ClassLoader loader = api.getClassLoader();
                Reflection access = new Reflection(true);
                try {
                    access.getInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
                } catch (NoSuchMethodException missing) {
                    // If the older methods are missing too, the NoSuchMethodException leaves this
                    // block, and the outer catch marks the whole lookup unavailable.
                    access.getHelper = api.getMethod("getCuriosHelper");
                    access.getHandler = access.getHelper.getReturnType().getMethod("getCuriosHandler", LivingEntity.class);
                }
                Class<?> itemHandler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler", false, loader);
                access.getCurios = itemHandler.getMethod("getCurios");
                access.getStacks = Class.forName(STACKS_HANDLER, false, loader).getMethod("getStacks");
                Class<?> dynamic = Class.forName(DYNAMIC_HANDLER, false, loader);
                access.getSlots = dynamic.getMethod("getSlots");
                access.getStackInSlot = dynamic.getMethod("getStackInSlot", int.class);
                access.setStackInSlot = dynamic.getMethod("setStackInSlot", int.class, ItemStack.class);
                return access;
            } catch (ReflectiveOperationException | LinkageError exception) {
                // LinkageError is caught as well as reflection errors, so a class that fails to
                // link also yields an unavailable instance.
                return new Reflection(false);
            }
        }

        Map<?, ?> curios(LivingEntity entity) throws ReflectiveOperationException {
            // load() sets exactly one of the two routes. getCuriosInventory and getCuriosHelper
            // are invoked with no receiver, as static methods.
            Object lazy = getInventory != null
                    ? getInventory.invoke(null, entity)
                    : getHandler.invoke(getHelper.invoke(null), entity);
            if (!(lazy instanceof LazyOptional<?> optional)) {
                return Map.of();
            }
            // resolve() gives an empty Optional when the LazyOptional holds nothing, which reads
            // as an empty map and so as no slots.
            Optional<?> handler = optional.resolve();
            if (handler.isEmpty()) {
                return Map.of();
            }
            Object curios = getCurios.invoke(handler.get());
            return curios instanceof Map<?, ?> map ? map : Map.of();
        }
    }
}
