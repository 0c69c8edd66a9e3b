/*
 * Implements the attack visual port's driver with jujutsucraft entities. create builds a strike or
 * slash entity in the client level for the requested particle kind. configure then sizes an entity
 * such as that one and applies its texture and animation.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.miravio.jja.jujutsu.ct.jjc.visual.client.JjcAttackVisualPort;
import com.miravio.jja.jujutsu.ct.visual.AttackVisualParticleKind;

import net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackStrikeEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class JjcAttackVisualAdapter implements JjcAttackVisualPort.Driver {
    @Override
    public Entity create(AttackVisualParticleKind kind, ClientLevel level) {
        // Each kind maps to its registered jujutsucraft entity type, which builds a new instance
        // in the given level.
        return switch (kind) {
            case STRIKE -> JujutsucraftModEntities.ENTITY_ATTACK_STRIKE.get().m_20615_(level);
            case SLASH -> JujutsucraftModEntities.ENTITY_ATTACK_SLASH.get().m_20615_(level);
        };
    }

    @Override
    public void configure(Entity visualEntity, double size, String texture, String animation) {
        // Size is set through the mod's SIZE attribute, so only living entities that carry that
        // attribute are resized.
        if (visualEntity instanceof LivingEntity livingEntity) {
            AttributeInstance sizeAttribute = livingEntity.m_21051_(JujutsucraftModAttributes.SIZE.get());
            if (sizeAttribute != null) {
                sizeAttribute.m_22100_(size);
            }
        }
        // Texture and animation apply only to the strike and slash classes; any other entity gets
        // at most the size change.
        if (visualEntity instanceof EntityAttackStrikeEntity strikeEntity) {
            strikeEntity.setTexture(texture);
            PlayAnimationEntity2Procedure.execute(strikeEntity, animation);
        } else if (visualEntity instanceof EntityAttackSlashEntity slashEntity) {
            slashEntity.setTexture(texture);
            PlayAnimationEntity2Procedure.execute(slashEntity, animation);
        }
    }
}
