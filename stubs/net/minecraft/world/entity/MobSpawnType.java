// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType: only the members this mod calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    SPAWNER,
    STRUCTURE,
    BREEDING,
    MOB_SUMMONED,
    EVENT,
    CONVERSION,
    TRIGGERED,
    SPAWN_EGG,
    COMMAND
}
