/*
 * Contract that JjcBodyEntities forwards to: four per-entity queries and one action, each taking
 * only the entity.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.world.entity.Entity;

public interface JjcBodyEntityPort {
    boolean isSchoolDaysDying(Entity entity);

    boolean isSchoolDaysAwaking(Entity entity);

    void triggerSchoolDaysHurt(Entity entity);

    int naoyaCursedSpiritForm(Entity entity);

    boolean isSukunaFushiguroPerfectMode(Entity entity);
}
