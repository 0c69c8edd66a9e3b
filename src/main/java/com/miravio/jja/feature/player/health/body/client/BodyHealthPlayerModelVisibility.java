/*
 * Hides player model parts whose body-part health has reached zero, for players whose body health
 * is enabled on the client. A player render takes two steps. preparePlayerModel stores the
 * resolved visibility for a model in a per-thread identity map. applyPreparedPlayerModel later
 * takes that entry, snapshots the model's flags and clears the parts that should be hidden. Armor
 * models need only one call, applyArmorModel, which acts on the parts of one equipment slot. Each
 * apply method returns a snapshot whose restore writes the captured flags and the head and hat
 * f_104201_ values back, so callers can undo the changes after drawing.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
/**
 * Applies per-body-part model visibility to player renderers.
 * When a body part reaches zero health, the corresponding model part is hidden.
 */
public final class BodyHealthPlayerModelVisibility {

    /**
     * Keyed by identity, so two models that compare equal never share an entry. Being per thread,
     * a prepare is only seen by an apply on the same thread. Entries exist only for models with at
     * least one hidden part, and applying removes them.
     */
    private static final ThreadLocal<Map<PlayerModel<?>, BodyPartVisibility>> PLAYER_MODEL_VISIBILITY =
            ThreadLocal.withInitial(IdentityHashMap::new);

    private BodyHealthPlayerModelVisibility() {
    }

    /**
     * A null model is ignored.
     */
    public static void preparePlayerModel(LivingEntity livingEntity, PlayerModel<?> model) {
        if (model == null) {
            return;
        }

        BodyPartVisibility visibility = resolve(livingEntity);
        // When nothing is hidden, the stale entry is removed rather than left in place. Otherwise
        // an entry from an earlier prepare whose apply never ran would hide parts on this render.
        if (BodyPartVisibility.VISIBLE.equals(visibility)) {
            PLAYER_MODEL_VISIBILITY.get().remove(model);
            return;
        }

        PLAYER_MODEL_VISIBILITY.get().put(model, visibility);
    }

    /**
     * Returns null for non-player models and for models with no pending entry. The entry is
     * removed here, so each prepare is applied at most once. Each body part is cleared together
     * with its second-layer part (hat, jacket, sleeve or pants in the snapshot). For example, a
     * false head flag clears both f_102808_ and f_102809_.
     */
    public static PlayerVisibilitySnapshot applyPreparedPlayerModel(HumanoidModel<?> model) {
        if (!(model instanceof PlayerModel<?> playerModel)) {
            return null;
        }

        BodyPartVisibility visibility = PLAYER_MODEL_VISIBILITY.get().remove(playerModel);
        if (visibility == null) {
            return null;
        }

        // Captured before any change, so restore brings back the exact earlier flags, including
        // parts that were already hidden.
        PlayerVisibilitySnapshot snapshot = PlayerVisibilitySnapshot.capture(playerModel);
        applyVisible(playerModel.f_102808_, visibility.head());
        applyVisible(playerModel.f_102809_, visibility.head());
        applyVisible(playerModel.f_102810_, visibility.body());
        applyVisible(playerModel.f_103378_, visibility.body());
        applyVisible(playerModel.f_102812_, visibility.leftArm());
        applyVisible(playerModel.f_103374_, visibility.leftArm());
        applyVisible(playerModel.f_102811_, visibility.rightArm());
        applyVisible(playerModel.f_103375_, visibility.rightArm());
        applyVisible(playerModel.f_102814_, visibility.leftLeg());
        applyVisible(playerModel.f_103376_, visibility.leftLeg());
        applyVisible(playerModel.f_102813_, visibility.rightLeg());
        applyVisible(playerModel.f_103377_, visibility.rightLeg());
        return snapshot;
    }

    /**
     * Unlike the player path, this resolves visibility on the spot and needs no prepare step. HEAD
     * also passes the model to the head-only alignment service. CHEST covers the torso and both
     * arms, and LEGS and FEET both cover the two legs. Any other slot only captures the snapshot,
     * and a null model returns null.
     */
    public static VisibilitySnapshot applyArmorModel(LivingEntity livingEntity, HumanoidModel<?> model, EquipmentSlot equipmentSlot) {
        if (model == null) {
            return VisibilitySnapshot.empty();
        }

        // Taken before the head-only alignment call, so restore also resets the f_104201_ values
        // kept as headY and hatY.
        VisibilitySnapshot snapshot = VisibilitySnapshot.capture(model);
        BodyPartVisibility visibility = resolve(livingEntity);

        if (equipmentSlot == EquipmentSlot.HEAD) {
            // The current flag is ANDed in, so a part that is already hidden stays hidden, and a
            // zero-health part turns it off: true && false gives false.
            setVisible(model.f_102808_, model.f_102808_.f_104207_ && visibility.head());
            setVisible(model.f_102809_, model.f_102809_.f_104207_ && visibility.head());
            BodyHealthHeadOnlyModelAlignmentService.applyHeadOnlyArmorModel(livingEntity, model);
        } else if (equipmentSlot == EquipmentSlot.CHEST) {
            setVisible(model.f_102810_, model.f_102810_.f_104207_ && visibility.body());
            setVisible(model.f_102812_, model.f_102812_.f_104207_ && visibility.leftArm());
            setVisible(model.f_102811_, model.f_102811_.f_104207_ && visibility.rightArm());
        } else if (equipmentSlot == EquipmentSlot.LEGS || equipmentSlot == EquipmentSlot.FEET) {
            setVisible(model.f_102814_, model.f_102814_.f_104207_ && visibility.leftLeg());
            setVisible(model.f_102813_, model.f_102813_.f_104207_ && visibility.rightLeg());
        }
        return snapshot;
    }

    /**
     * A non-player, a null part, a player without body health enabled, or a missing or
     * uninitialized state all count as visible. Only a part at zero health returns false.
     */
    public static boolean isPartVisible(LivingEntity livingEntity, BodyPart part) {
        if (!(livingEntity instanceof Player player)
                || part == null
                || !BodyHealthClientSync.isEnabled(player)) {
            return true;
        }
        PlayerBodyHealthState state = BodyHealthAccess.getState(player);
        return state == null || !state.isInitialized() || !state.isPartZero(part);
    }

    /**
     * Falls back to VISIBLE in the same cases as isPartVisible. Otherwise each flag is the inverse
     * of isPartZero, with TORSO feeding the body flag.
     */
    private static BodyPartVisibility resolve(LivingEntity livingEntity) {
        if (!(livingEntity instanceof Player player)) {
            return BodyPartVisibility.VISIBLE;
        }
        if (!BodyHealthClientSync.isEnabled(player)) {
            return BodyPartVisibility.VISIBLE;
        }

        PlayerBodyHealthState state = BodyHealthAccess.getState(player);
        if (state == null || !state.isInitialized()) {
            return BodyPartVisibility.VISIBLE;
        }

        return new BodyPartVisibility(
                !state.isPartZero(BodyPart.HEAD),
                !state.isPartZero(BodyPart.TORSO),
                !state.isPartZero(BodyPart.LEFT_ARM),
                !state.isPartZero(BodyPart.RIGHT_ARM),
                !state.isPartZero(BodyPart.LEFT_LEG),
                !state.isPartZero(BodyPart.RIGHT_LEG)
        );
    }

    /**
     * Overwrites the flag outright; callers fold in the current value themselves.
     */
    private static void setVisible(ModelPart part, boolean visible) {
        if (part != null) {
            part.f_104207_ = visible;
        }
    }

    /**
     * Can only hide a part, never show one that is already hidden.
     */
    private static void applyVisible(ModelPart part, boolean visible) {
        if (part != null) {
            part.f_104207_ = part.f_104207_ && visible;
        }
    }

    /**
     * One flag per body part; true means the part may be drawn.
     */
    private record BodyPartVisibility(
            boolean head,
            boolean body,
            boolean leftArm,
            boolean rightArm,
            boolean leftLeg,
            boolean rightLeg
    ) {
        /**
         * preparePlayerModel compares against this value with record equals, so any newly built
         * record with all six flags true also counts as fully visible.
         */
        private static final BodyPartVisibility VISIBLE = new BodyPartVisibility(true, true, true, true, true, true);
    }

    /**
     * Holds the flags of the seven humanoid parts that applyArmorModel may change, plus the
     * f_104201_ values of the head and hat fields.
     */
    public record VisibilitySnapshot(
            boolean head,
            boolean hat,
            boolean body,
            boolean leftArm,
            boolean rightArm,
            boolean leftLeg,
            boolean rightLeg,
            float headY,
            float hatY
    ) {
        /**
         * Reads the part fields without null checks, so every one of them must be non-null.
         */
        private static VisibilitySnapshot capture(HumanoidModel<?> model) {
            return new VisibilitySnapshot(
                    model.f_102808_.f_104207_,
                    model.f_102809_.f_104207_,
                    model.f_102810_.f_104207_,
                    model.f_102812_.f_104207_,
                    model.f_102811_.f_104207_,
                    model.f_102814_.f_104207_,
                    model.f_102813_.f_104207_,
                    model.f_102808_.f_104201_,
                    model.f_102809_.f_104201_
            );
        }

        private static VisibilitySnapshot empty() {
            return null;
        }

        /**
         * Writes back all nine captured values; a null model is ignored.
         */
        public void restore(HumanoidModel<?> model) {
            if (model == null) {
                return;
            }
            model.f_102808_.f_104207_ = head;
            model.f_102809_.f_104207_ = hat;
            model.f_102810_.f_104207_ = body;
            model.f_102812_.f_104207_ = leftArm;
            model.f_102811_.f_104207_ = rightArm;
            model.f_102814_.f_104207_ = leftLeg;
            model.f_102813_.f_104207_ = rightLeg;
            model.f_102808_.f_104201_ = headY;
            model.f_102809_.f_104201_ = hatY;
        }
    }

    /**
     * Like VisibilitySnapshot, but it also covers the second-layer parts of a PlayerModel: twelve
     * flags plus the head and hat f_104201_ values.
     */
    public record PlayerVisibilitySnapshot(
            boolean head,
            boolean hat,
            boolean body,
            boolean jacket,
            boolean leftArm,
            boolean leftSleeve,
            boolean rightArm,
            boolean rightSleeve,
            boolean leftLeg,
            boolean leftPants,
            boolean rightLeg,
            boolean rightPants,
            float headY,
            float hatY
    ) {
        private static PlayerVisibilitySnapshot capture(PlayerModel<?> model) {
            return new PlayerVisibilitySnapshot(
                    model.f_102808_.f_104207_,
                    model.f_102809_.f_104207_,
                    model.f_102810_.f_104207_,
                    model.f_103378_.f_104207_,
                    model.f_102812_.f_104207_,
                    model.f_103374_.f_104207_,
                    model.f_102811_.f_104207_,
                    model.f_103375_.f_104207_,
                    model.f_102814_.f_104207_,
                    model.f_103376_.f_104207_,
                    model.f_102813_.f_104207_,
                    model.f_103377_.f_104207_,
                    model.f_102808_.f_104201_,
                    model.f_102809_.f_104201_
            );
        }

        /**
         * Restores all fourteen captured values, including the f_104201_ values, which
         * applyPreparedPlayerModel never writes.
         */
        public void restore(PlayerModel<?> model) {
            if (model == null) {
                return;
            }
            model.f_102808_.f_104207_ = head;
            model.f_102809_.f_104207_ = hat;
            model.f_102810_.f_104207_ = body;
            model.f_103378_.f_104207_ = jacket;
            model.f_102812_.f_104207_ = leftArm;
            model.f_103374_.f_104207_ = leftSleeve;
            model.f_102811_.f_104207_ = rightArm;
            model.f_103375_.f_104207_ = rightSleeve;
            model.f_102814_.f_104207_ = leftLeg;
            model.f_103376_.f_104207_ = leftPants;
            model.f_102813_.f_104207_ = rightLeg;
            model.f_103377_.f_104207_ = rightPants;
            model.f_102808_.f_104201_ = headY;
            model.f_102809_.f_104201_ = hatY;
        }
    }
}
