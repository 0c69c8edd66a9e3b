// Stand-in for Minecraft's net.minecraft.world.damagesource.CombatTracker: only the members this mod calls.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private final List<Entry> entries = new ArrayList<>();

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    /**
     * Only stores the entry; Minecraft also updates the combat and damage timing state here.
     */
    public void m_289194_(DamageSource source, float damage) {
        this.entries.add(new Entry(source, damage, this.mob.m_21223_()));
    }

    private record Entry(DamageSource source, float damage, float healthBefore) {
    }
}
