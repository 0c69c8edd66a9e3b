package com.miravio.jja.player.mobility.fly;

import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * When the mod grants JJC's fly effect on its own: held Hiten, the kurourushi chestplate, fly
 * chestplates worn in Curios, and the Kaori physical technique. The grant is short and renewed
 * while the condition holds; fall damage stays off for a while after the last grant.
 */
public final class FlyEffectGrantRules {
    /**
     * The physical fly technique's JJC technique id.
     */
    static final int KAORI_TECHNIQUE_ID = 41;

    private static final int SUPPLEMENT_INCREMENT = 10;
    private static final int MAX_GRANTED_DURATION = 40;
    private static final int FALL_GUARD_TICKS = 100;
    private static final String LAST_GRANT_TICK = "jjaAddonFlyTick";

    private static final String KUROURUSHI_CHESTPLATE = "kurourushi_chestplate";
    private static final Set<String> FLY_CHESTPLATES = Set.of("clothes_angel_chestplate", KUROURUSHI_CHESTPLATE);

    private FlyEffectGrantRules() {
    }

    public static void applyHitenGroundedFlyEffect(Entity entity) {
        if (entity instanceof LivingEntity living
                && FlyEquipmentContext.holdsUsable(living, FlyEffectGrantRules::isHiten)) {
            applyGroundedFlyEffect(living, SUPPLEMENT_INCREMENT);
        }
    }

    public static void applyKurourushiChestplateFlyEffect(Entity entity) {
        if (entity instanceof LivingEntity living
                && KUROURUSHI_CHESTPLATE.equals(path(FlyEquipmentContext.resolveEquipment(living, EquipmentSlot.CHEST)))) {
            applyGroundedFlyEffect(living, SUPPLEMENT_INCREMENT);
        }
    }

    /**
     * A fly chestplate worn in Curios gets no native armor tick, so its flight is granted here.
     */
    public static void applyCuriosFlyChestplateSupplement(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        boolean[] found = {false};
        FlyEquipmentContext.visitManagedChestItems(living, stack -> found[0] |= FLY_CHESTPLATES.contains(path(stack)));
        if (found[0]) {
            applyGroundedFlyEffect(living, SUPPLEMENT_INCREMENT);
        }
    }

    /**
     * The fly technique in either technique slot, whichever is active.
     */
    public static boolean hasRawPhysicalFlyTechnique(Entity entity) {
        return JjcPlayerStates.hasTechnique(entity, KAORI_TECHNIQUE_ID);
    }

    public static boolean shouldApplyOwnedPhysicalFlySupplement(Entity entity, boolean passiveActive, boolean hasOwnedTechnique) {
        return entity instanceof LivingEntity && passiveActive && hasOwnedTechnique;
    }

    public static boolean shouldApplyKaoriPassiveFlySupplement(Entity entity, boolean passiveActive) {
        return entity instanceof LivingEntity
                && passiveActive
                && JjcPlayerStates.activeTechniqueId(entity) == KAORI_TECHNIQUE_ID;
    }

    /**
     * Extends the fly effect by increment ticks, up to a short cap, and notes the tick for the
     * fall guard.
     */
    public static void applyGroundedFlyEffect(LivingEntity entity, int increment) {
        if (entity == null || increment <= 0 || entity.m_9236_().m_5776_()) {
            return;
        }
        MobEffect fly = JjcEffects.get(JjcEffect.FLY_EFFECT);
        MobEffectInstance current = entity.m_21124_(fly);
        int remaining = current == null ? 0 : current.m_19557_();
        int duration = Math.min(remaining + increment, MAX_GRANTED_DURATION);
        if (duration > remaining) {
            entity.m_7292_(new MobEffectInstance(fly, duration, 0, false, false));
        }
        entity.getPersistentData().m_128405_(LAST_GRANT_TICK, entity.f_19797_);
    }

    /**
     * True while the fly effect lasts and for a few seconds after the mod last granted it.
     */
    public static boolean shouldSuppressFallDamageAfterAddonFly(@Nullable LivingEntity entity) {
        if (entity == null || !entity.getPersistentData().m_128441_(LAST_GRANT_TICK)) {
            return false;
        }
        int since = entity.f_19797_ - entity.getPersistentData().m_128451_(LAST_GRANT_TICK);
        return entity.m_21023_(JjcEffects.get(JjcEffect.FLY_EFFECT)) || (since >= 0 && since <= FALL_GUARD_TICKS);
    }

    private static boolean isHiten(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() == JjcItems.get(JjcItem.HITEN);
    }

    @Nullable
    private static String path(@Nullable ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        ResourceLocation id = GameContentRegistry.id(stack.m_41720_());
        return id == null || !"jujutsucraft".equals(id.m_135827_()) ? null : id.m_135815_();
    }
}
