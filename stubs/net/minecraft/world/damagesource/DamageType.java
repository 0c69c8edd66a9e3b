// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType: only the members this mod calls.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_, float f_268642_) {
    public DamageType(String msgId) {
        this(msgId, 0.0F);
    }
}
