/*
 * Decides whether an entity's main skill selection value should be replaced before a technique
 * starts, and returns NONE, APPLY with a new value, or CANCEL. resolve first asks
 * TechniqueStartContext for a registered slot override. A cancel from it ends the call at once,
 * and an applied slot suppresses the Kenjaku deck, Rika and id-33 adjustments. The final rule
 * raises a selection of 20 to 21 while the entity has the domain-expansion effect, whether or not
 * a slot applied.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuVirtualDeckService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class MainSkillSelectOverride {

    private MainSkillSelectOverride() {
    }

    public static Result resolve(
            LevelAccessor world,
            Entity entity,
            double currentCt,
            double currentSelect
    ) {
        if (entity == null) {
            return Result.none();
        }

        double select = currentSelect;
        boolean changed = false;
        // The technique id is rounded from the double, so 4.6 becomes 5. The Kenjaku branch may
        // replace it with the current deck technique, and the checks below then use that id.
        int effectiveCurseTechniqueId = (int) Math.round(currentCt);

        Result slotOverride = TechniqueStartContext.resolveSlotOverride(entity, currentCt);
        if (slotOverride.type() == OverrideType.CANCEL) {
            return slotOverride;
        }
        boolean registeredSlotApplied = false;
        if (slotOverride.type() == OverrideType.APPLY) {
            select = slotOverride.select();
            changed = true;
            registeredSlotApplied = true;
        }

        if (!registeredSlotApplied && KenjakuVirtualDeckService.isKenjakuActive(entity)) {
            effectiveCurseTechniqueId = KenjakuVirtualDeckService.resolveCurrentDeckTechniqueId(entity, effectiveCurseTechniqueId);
            // Deck technique 81 forces 5. Any other id goes through resolveJjcMainSelect, which
            // keeps the current select when the id is unmapped.
            double kenjakuSelect = effectiveCurseTechniqueId == 81 ? 5.0 : resolveJjcMainSelect(effectiveCurseTechniqueId, select);
            if (Double.compare(select, kenjakuSelect) != 0) {
                select = kenjakuSelect;
                changed = true;
            }
        }

        // Rewrites 10 to 19 only for technique 5 when locateRika succeeds. 10 is the value
        // resolveJjcMainSelect gives for id 5.
        if (!registeredSlotApplied && effectiveCurseTechniqueId == 5 && select == 10.0 && JjcTechniqueLogic.locateRika(world, entity)) {
            select = 19.0;
            changed = true;
        }

        if (!registeredSlotApplied && effectiveCurseTechniqueId == 33) {
            select = 5.0;
            changed = true;
        }

        if (select == 20.0
                && entity instanceof LivingEntity livingEntity
                && livingEntity.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))) {
            select = 21.0;
            changed = true;
        }

        // The slot, Rika and id-33 branches set changed even when the value is already equal, so
        // APPLY can carry an unchanged value.
        return changed ? Result.apply(select) : Result.none();
    }

    /**
     * Maps a technique id to its main selection value. Id 8 gives 7.0, id 42 gives 0.0, and an
     * unmapped id such as 99 returns fallback.
     */
    public static double resolveJjcMainSelect(int curseTechniqueId, double fallback) {
        return switch (curseTechniqueId) {
            case 3, 39 -> 8.0;
            case 1, 2, 7, 12, 13, 15, 16, 19, 20, 21, 22, 24, 25, 30, 31, 32, 35, 36, 44, 45, 47, 48, 49, 50 -> 5.0;
            case 4, 10, 17, 29, 34, 40 -> 6.0;
            case 5, 9, 18, 37, 38, 41, 46 -> 10.0;
            case 6 -> 4.0;
            case 8 -> 7.0;
            case 11, 28 -> 15.0;
            case 42 -> 0.0;
            case 43 -> 5.0;
            case 26 -> 11.0;
            case 27, 33 -> 20.0;
            case 23 -> 6.0;
            default -> fallback;
        };
    }

    public enum OverrideType {
        NONE,
        APPLY,
        CANCEL
    }

    public record Result(OverrideType type, double select) {

        /**
         * The 0.0 in none and cancel is only a placeholder. resolve reads select from a slot
         * result only when its type is APPLY.
         */
        public static Result none() {
            return new Result(OverrideType.NONE, 0.0);
        }

        public static Result apply(double select) {
            return new Result(OverrideType.APPLY, select);
        }

        public static Result cancel() {
            return new Result(OverrideType.CANCEL, 0.0);
        }
    }
}
