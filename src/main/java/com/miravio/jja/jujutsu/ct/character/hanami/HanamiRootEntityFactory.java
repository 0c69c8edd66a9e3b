/*
 * Builds and configures Hanami root entities on the server side. createRootFromTemplate makes a
 * new entity of an existing root's type and carries over its owner, cnt6 charge, effects and size.
 * adjustDirectedRoot then places and aims a root at a target and writes its travel direction and
 * flags into persistent data. The remaining helpers tag roots with chain, lane and anchor keys,
 * build string chain ids from the owner id, skill, f_19797_ and a rounded index, and give the
 * spacing between successive roots.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.Vec3;

/**
 * Holds static helpers only; the private constructor blocks instances.
 */
final class HanamiRootEntityFactory {
    private HanamiRootEntityFactory() {
    }

    /**
     * Places a root that emerges at position straight away, with no sinking and no separate
     * emergence normal.
     */
    static void adjustDirectedRoot(Entity owner, Entity root, Vec3 position, Vec3 target, double charge, boolean flowerRoot, HanamiRootSpawnService.RootKind kind) {
        adjustDirectedRoot(owner, root, position, target, charge, flowerRoot, kind, false, 0.0, null);
    }

    /**
     * Aims the root from position toward target, places it (sunk back first when emergence is
     * delayed) and writes owner, flower flag, charge and direction into its persistent data.
     */
    static void adjustDirectedRoot(Entity owner, Entity root, Vec3 position, Vec3 target, double charge, boolean flowerRoot, HanamiRootSpawnService.RootKind kind, boolean delayedEmergence, double emergenceOffset, @Nullable Vec3 emergenceNormal) {
        Vec3 direction = target.m_82546_(position);
        // A target at position, or within 0.001 blocks of it (squared length under 1.0E-6), gives
        // no usable direction, so the owner's m_20154_ vector is used instead.
        if (direction.m_82556_() < 1.0E-6) {
            direction = owner.m_20154_();
        }
        // safeDirection is handed +Z as its fallback, so the rotation below has a direction to
        // work from.
        direction = HanamiRootTargeting.safeDirection(direction, new Vec3(0.0, 0.0, 1.0));
        HanamiRootSpawnService.Rotation rotation = HanamiRootTargeting.rotationFromDirection(direction);
        Vec3 finalPosition = position;
        // Without an explicit emergence normal, the root emerges along its travel direction.
        Vec3 normal = HanamiRootTargeting.safeDirection(emergenceNormal == null ? direction : emergenceNormal, direction);
        // Delayed roots start sunk back along the emergence normal and rise to the final position later
        Vec3 spawnPosition = delayedEmergence ? finalPosition.m_82546_(normal.m_82490_(Math.max(0.0, emergenceOffset))) : finalPosition;
        // With final position (0, 64, 0), normal (0, 1, 0) and offset 1.5, the root is placed at
        // (0, 62.5, 0); a negative offset is clamped to 0, which places it at the final position.
        root.m_7678_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_, rotation.yaw(), rotation.pitch());
        root.m_146922_(rotation.yaw());
        root.m_146926_(rotation.pitch());
        // The same yaw and pitch also go into f_19859_ and f_19860_, so these fields do not keep
        // the root's earlier angles.
        root.f_19859_ = rotation.yaw();
        root.f_19860_ = rotation.pitch();
        // Living roots have four more yaw fields set to the same yaw.
        if (root instanceof LivingEntity livingRoot) {
            livingRoot.m_5616_(rotation.yaw());
            livingRoot.m_5618_(rotation.yaw());
            livingRoot.f_20886_ = rotation.yaw();
            livingRoot.f_20884_ = rotation.yaw();
        }
        CompoundTag data = root.getPersistentData();
        // The owner is set here as well as in createRootFromTemplate, so a root not made from a
        // template still gets one.
        JjcEntityRelations.setOwner(root, owner);
        EntityPersistentData.set(data, HanamiEntityData.FLOWER_ROOT, flowerRoot);
        // Charge goes under cnt6 and the direction components under x_power, y_power and z_power;
        // move starts at 0.
        data.m_128347_("cnt6", charge);
        data.m_128347_("x_power", direction.f_82479_);
        data.m_128347_("y_power", direction.f_82480_);
        data.m_128347_("z_power", direction.f_82481_);
        data.m_128347_("move", 0.0);
        // Flower roots get no settled-root preparation; delayed roots receive finalPosition and
        // normal for their later emergence.
        if (!flowerRoot) {
            if (delayedEmergence) HanamiRootAiService.prepareDelayedSettledRoot(root, finalPosition, normal);
            else HanamiRootAiService.prepareSettledRoot(root);
        }
    }

    /**
     * NORMAL roots step a fixed 1.75 whatever the charge; other kinds use 2.5 scaled by charge,
     * e.g. charge 5 gives 2.5 * 2.0 = 5.0, and a negative charge counts as 0, giving 2.5.
     */
    static double rootStepDistance(HanamiRootSpawnService.RootKind kind, double charge) {
        return kind == HanamiRootSpawnService.RootKind.NORMAL ? 1.75 : 2.5 * (1.0 + Math.max(charge, 0.0) * 0.2);
    }

    /**
     * Reads the owner's cnt1; a missing key reads as 0.0.
     */
    static double rootIndex(Entity owner) {
        return owner.getPersistentData().m_128459_("cnt1");
    }

    /**
     * Returns null when the template's type yields no entity; the new root is not positioned here.
     */
    @Nullable
    static Entity createRootFromTemplate(ServerLevel level, Entity owner, Entity template) {
        Entity root = template.m_6095_().m_20615_(level);
        if (root == null) return null;
        JjcTechniqueRuntime.initializeRangedTechnique(owner, root);
        JjcEntityRelations.setOwner(root, owner);
        root.getPersistentData().m_128347_("cnt6", template.getPersistentData().m_128459_("cnt6"));
        // Copies the template's m_21525_ flag only when both entities are Mob instances.
        if (template instanceof Mob templateMob && root instanceof Mob rootMob) rootMob.m_21557_(templateMob.m_21525_());
        if (template instanceof LivingEntity templateLiving && root instanceof LivingEntity rootLiving) {
            // Each effect is copied into a new instance, so the root and the template hold
            // separate effect objects.
            for (MobEffectInstance effect : templateLiving.m_21220_()) rootLiving.m_7292_(new MobEffectInstance(effect));
            copyTemplateRootSize(templateLiving, rootLiving);
        }
        return root;
    }

    static void copyTemplateRootSize(LivingEntity template, LivingEntity root) {
        Attribute sizeAttribute = JjcAttributes.get(JjcAttribute.SIZE);
        // Returns early when either entity lacks the size attribute, leaving the root's size
        // untouched.
        if (!template.m_21204_().m_22171_(sizeAttribute) || !root.m_21204_().m_22171_(sizeAttribute)) return;
        AttributeInstance templateSize = template.m_21051_(sizeAttribute);
        AttributeInstance rootSize = root.m_21051_(sizeAttribute);
        if (templateSize != null && rootSize != null) rootSize.m_22100_(templateSize.m_22115_());
    }

    /**
     * Kind is stored as its ordinal, so reordering RootKind changes what already stored values
     * mean.
     */
    static void tagRootChain(Entity root, int skill, HanamiRootSpawnService.RootKind kind, String chainId) {
        CompoundTag data = root.getPersistentData();
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_ID, chainId);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_ROOT_SKILL, skill);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_ROOT_KIND, kind.ordinal());
    }

    static void tagRootNormalLane(Entity root, int lane) {
        EntityPersistentData.set(root, HanamiEntityData.ROOT_NORMAL_LANE, lane);
    }

    static void tagRootAnchor(Entity root, @Nullable String anchorRootUuid) {
        CompoundTag data = root.getPersistentData();
        // A null or blank id clears the key, so an earlier anchor does not remain on the root.
        if (anchorRootUuid == null || anchorRootUuid.isBlank()) {
            EntityPersistentData.clear(data, HanamiEntityData.ROOT_ANCHOR_UUID);
            return;
        }
        EntityPersistentData.set(data, HanamiEntityData.ROOT_ANCHOR_UUID, anchorRootUuid);
    }

    /**
     * For skill 3, kind ordinal 1, f_19797_ 120 and index 2.6 the id is "<owner id>:3:1:120:3";
     * calls with the same owner, arguments and f_19797_ value give equal ids.
     */
    static String createChainId(Entity owner, int skill, HanamiRootSpawnService.RootKind kind, double index) {
        String ownerUuid = owner.m_20149_();
        return ownerUuid + ":" + skill + ":" + kind.ordinal() + ":" + owner.f_19797_ + ":" + Math.round(index);
    }

    /**
     * Uses the createChainId layout with the literal normalFan in place of the kind ordinal and
     * the lane appended, so the lanes of one fan differ only in the last field.
     */
    static String createNormalFanChainId(Entity owner, int skill, double index, int lane) {
        String ownerUuid = owner.m_20149_();
        return ownerUuid + ":" + skill + ":normalFan:" + owner.f_19797_ + ":" + Math.round(index) + ":" + lane;
    }

    /**
     * Like the fan id, but with chargedBurst and a slot number as the last field.
     */
    static String createChargedBurstChainId(Entity owner, int skill, double index, int slot) {
        String ownerUuid = owner.m_20149_();
        return ownerUuid + ":" + skill + ":chargedBurst:" + owner.f_19797_ + ":" + Math.round(index) + ":" + slot;
    }
}
