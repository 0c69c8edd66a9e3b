/*
 * Chooses one of three set-skill ids from the taken-over body's type id and, after a takeover,
 * resets the player's combat counters, passes that id with the "skill" key to the persistent
 * data's m_128347_, and hands an Integer.MAX_VALUE-duration CURSED_TECHNIQUE effect instance to
 * m_7292_.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

final class KenjakuGetoCursedSpiritSetService {
    static final int SCHOOL_GETO_SET_SKILL = 1817;
    static final int GETO_SET_SKILL = 1818;
    static final int KENJAKU_SET_SKILL = 1819;

    private KenjakuGetoCursedSpiritSetService() {
    }

    public static void triggerAfterTakeover(ServerPlayer player, @Nullable ResourceLocation bodyTypeId) {
        int skillId = resolveGetoSetSkill(bodyTypeId);
        // A null player or an unmapped body (skill id 0) does nothing.
        if (player == null || skillId == 0) {
            return;
        }
        JjcCombatState.resetCounters(player);
        player.getPersistentData().m_128347_("skill", skillId);
        // requireNonNull throws if JjcEffects has no CURSED_TECHNIQUE effect.
        player.m_7292_(new MobEffectInstance(Objects.requireNonNull(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE)),
                Integer.MAX_VALUE, 0, false, false));
    }

    static int resolveGetoSetSkill(@Nullable ResourceLocation bodyTypeId) {
        // Only ids whose m_135827_() equals "jujutsucraft" are mapped, by their m_135815_() value;
        // all others give 0.
        return bodyTypeId != null && "jujutsucraft".equals(bodyTypeId.m_135827_())
                ? resolveGetoSetSkillPath(bodyTypeId.m_135815_())
                : 0;
    }

    static int resolveGetoSetSkillPath(@Nullable String path) {
        // A null path is treated as "", which falls to the default 0, meaning no set skill.
        return switch (path == null ? "" : path) {
            case "geto_suguru" -> SCHOOL_GETO_SET_SKILL;
            case "geto_suguru_curse_user" -> GETO_SET_SKILL;
            case "kenjaku" -> KENJAKU_SET_SKILL;
            default -> 0;
        };
    }
}
