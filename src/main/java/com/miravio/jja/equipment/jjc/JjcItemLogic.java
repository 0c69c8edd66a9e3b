/*
 * Static facade that forwards item-behaviour calls to a single installed Port. Each public method
 * passes its arguments unchanged through requirePort, which throws NullPointerException with a
 * descriptive message if install has not run, so install must come before any item logic fires.
 * The port field is volatile, so a port installed on one thread is visible to callers on other
 * threads, and a later install replaces the earlier port.
 */
package com.miravio.jja.equipment.jjc;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class JjcItemLogic {
    /**
     * Null until install runs; unlike the renderer facade, there is no fallback, so early calls
     * fail instead of being ignored.
     */
    private static volatile Port port;

    private JjcItemLogic() {
    }

    public static void install(Port itemLogic) {
        // Rejecting null here means the requirePort error can only mean that install never ran.
        port = Objects.requireNonNull(itemLogic, "itemLogic");
    }

    public static void supremeMartialSolution(LevelAccessor world, Entity entity) {
        // The facade adds no checks or side effects of its own; its behaviour comes entirely from
        // the installed port.
        requirePort().supremeMartialSolution(world, entity);
    }

    public static void dragonBoneUse(LevelAccessor world, Entity entity) {
        requirePort().dragonBoneUse(world, entity);
    }

    public static void dragonBoneTick(LevelAccessor world, Entity entity, ItemStack stack) {
        requirePort().dragonBoneTick(world, entity, stack);
    }

    public static void nanamiWeaponOffhand(LevelAccessor world, Entity entity, ItemStack stack) {
        requirePort().nanamiWeaponOffhand(world, entity, stack);
    }

    /**
     * Position is passed as three doubles beside the entity, and the port receives them exactly as
     * given.
     */
    public static void gavel(LevelAccessor world, double x, double y, double z, Entity entity) {
        requirePort().gavel(world, x, y, z, entity);
    }

    public static void daitenguFan(LevelAccessor world, double x, double y, double z, Entity entity) {
        requirePort().daitenguFan(world, x, y, z, entity);
    }

    public static void hanamiHand(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack) {
        requirePort().hanamiHand(world, x, y, z, entity, stack);
    }

    public static void loudspeaker(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack) {
        requirePort().loudspeaker(world, x, y, z, entity, stack);
    }

    private static Port requirePort() {
        // Reads the volatile field once per call, so each delegated call uses a single consistent
        // port even if install runs at the same time.
        return Objects.requireNonNull(port, "JJC item-logic port has not been installed");
    }

    /**
     * Implementations receive exactly the arguments passed to the matching static method above,
     * one method for each facade entry.
     */
    public interface Port {
        void supremeMartialSolution(LevelAccessor world, Entity entity);

        void dragonBoneUse(LevelAccessor world, Entity entity);

        void dragonBoneTick(LevelAccessor world, Entity entity, ItemStack stack);

        void nanamiWeaponOffhand(LevelAccessor world, Entity entity, ItemStack stack);

        void gavel(LevelAccessor world, double x, double y, double z, Entity entity);

        void daitenguFan(LevelAccessor world, double x, double y, double z, Entity entity);

        void hanamiHand(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack);

        void loudspeaker(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack);
    }
}
