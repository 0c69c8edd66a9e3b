package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Okkotsu's Rika rules shared by the copied-technique, reserve and summon paths. */
public final class OkkotsuRikaRules {
    public static final ResourceLocation SKILL_CURSE_IS_LIFTED_ID =
            ResourceLocation.fromNamespaceAndPath("jja", "skill_curse_is_lifted");
    static final int OKKOTSU_TECHNIQUE_ID = 5;

    private OkkotsuRikaRules() {
    }

    /**
     * Before the curse is lifted a copied technique is not used up, so its item is marked to be
     * kept. After the lift the mark is removed and the registered copy is consumed on start.
     */
    public static void markCopiedTechniqueUseForPreservation(@Nullable Entity entity, @Nullable ItemStack itemstack) {
        if (!(entity instanceof ServerPlayer player) || itemstack == null || itemstack.m_41619_()) {
            return;
        }
        if (PlayerAdvancementService.has(player, SKILL_CURSE_IS_LIFTED_ID)) {
            itemstack.m_41784_().m_128473_(OkkotsuEntityData.PRESERVED_COPIED_TECHNIQUE);
        } else {
            itemstack.m_41784_().m_128379_(OkkotsuEntityData.PRESERVED_COPIED_TECHNIQUE, true);
        }
    }

    /**
     * A Rika manifested by an Okkotsu owner is flagged as recovering; while she is out the owner's
     * natural CE recovery is boosted until the pool is full.
     */
    public static void queueFullCERecoveryOnRikaSummon(@Nullable Entity owner, @Nullable Entity summoned) {
        if (owner == null || summoned == null || owner.m_9236_().m_5776_()
                || !JjcPlayerStates.hasTechnique(owner, OKKOTSU_TECHNIQUE_ID)
                || !isRika(summoned)) {
            return;
        }
        if (JjcEntityRelations.ownerUuid(summoned).isEmpty()) {
            JjcEntityRelations.setOwner(summoned, owner);
        }
        EntityPersistentData.set(summoned, OkkotsuEntityData.RIKA_RECOVERING, true);
    }

    static boolean isRika(@Nullable Entity entity) {
        return JjcEntityKinds.is(entity, JjcEntityKind.Rika2Entity) || JjcEntityKinds.is(entity, JjcEntityKind.RikaEntity);
    }
}
