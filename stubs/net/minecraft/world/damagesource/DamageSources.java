// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final ResourceKey<DamageType> GENERIC = DamageTypes.key("generic");
    private static final ResourceKey<DamageType> GENERIC_KILL = DamageTypes.key("generic_kill");
    private static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = DamageTypes.key("out_of_world");
    private static final ResourceKey<DamageType> PLAYER_ATTACK = DamageTypes.key("player_attack");
    private static final ResourceKey<DamageType> MOB_ATTACK = DamageTypes.key("mob_attack");

    private final RegistryAccess registryAccess;

    public DamageSources(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /**
     * A null registry access gives a source with a null type; Minecraft needs the registry.
     */
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return this.registryAccess == null ? null : this.registryAccess.m_175515_(Registries.f_268580_).m_246971_(key);
    }

    public DamageSource m_269079_(ResourceKey<DamageType> key) {
        return new DamageSource(this.holder(key));
    }

    /**
     * Builds a new source on each call; Minecraft returns one cached at construction.
     */
    public DamageSource m_269425_() {
        return this.m_269079_(GENERIC);
    }

    public DamageSource m_269264_() {
        return this.m_269079_(GENERIC_KILL);
    }

    public DamageSource m_287172_() {
        return this.m_269079_(FELL_OUT_OF_WORLD);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(this.holder(MOB_ATTACK), mob);
    }

    public DamageSource m_269075_(Player player) {
        return new DamageSource(this.holder(PLAYER_ATTACK), player);
    }
}
