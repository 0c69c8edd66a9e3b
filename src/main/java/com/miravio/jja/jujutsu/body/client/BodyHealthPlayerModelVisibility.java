/*
 * Hides parts of a player's model on the client when the body-health state reports that part's
 * health at zero. preparePlayerModel resolves per-part flags for an entity and files them under
 * the model instance in a per-thread map. applyPreparedPlayerModel then takes that entry out,
 * captures the model's current flags and turns parts off, returning the capture so the caller can
 * restore it after drawing. applyArmorModel resolves and applies the flags directly for one
 * equipment slot. Every path treats non-players, disabled sync, or missing or uninitialized state
 * as fully visible.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;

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
public final class BodyHealthPlayerModelVisibility {
    // Visibility prepared for a model before rendering, consumed once by applyPreparedPlayerModel.
    private static final ThreadLocal<Map<PlayerModel<?>, BodyPartVisibility>> PLAYER_MODEL_VISIBILITY = ThreadLocal.withInitial(IdentityHashMap::new);

    private BodyHealthPlayerModelVisibility() {
    }

    public static void preparePlayerModel(LivingEntity livingEntity, PlayerModel<?> model) {
        if (model == null) {
            return;
        }

        BodyPartVisibility visibility = resolve(livingEntity);
        // Records compare by their components, so any result with all six flags true matches
        // VISIBLE. Such a result drops a stale entry instead of storing one, and the next apply
        // then returns null and leaves the model alone.
        if (BodyPartVisibility.VISIBLE.equals(visibility)) {
            PLAYER_MODEL_VISIBILITY.get().remove(model);
        } else {
            PLAYER_MODEL_VISIBILITY.get().put(model, visibility);
        }
    }

    /**
     * Returns null, with the model unchanged, when the model is not a PlayerModel or nothing was
     * prepared for that exact instance.
     */
    public static PlayerVisibilitySnapshot applyPreparedPlayerModel(HumanoidModel<?> model) {
        if (!(model instanceof PlayerModel<?> playerModel)) {
            return null;
        }

        // remove rather than get makes each prepared entry single-use, so a second apply without a
        // new prepare returns null.
        BodyPartVisibility visibility = PLAYER_MODEL_VISIBILITY.get().remove(playerModel);
        if (visibility == null) {
            return null;
        }

        // The capture is taken before any flag changes, so restore brings back the pre-apply
        // state, including the f_104201_ values of f_102808_ and f_102809_.
        PlayerVisibilitySnapshot snapshot = PlayerVisibilitySnapshot.capture(playerModel);
        // Each flag drives a pair of parts, and applyVisible can only turn a part off. For
        // example, f_102808_ true with head false gives false, while f_102808_ false with head
        // true stays false.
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
     * Unlike the player-model path, this uses no prepared entry: visibility is resolved on every
     * call. The returned snapshot is taken before any change.
     */
    public static VisibilitySnapshot applyArmorModel(LivingEntity livingEntity, HumanoidModel<?> model, EquipmentSlot equipmentSlot) {
        if (model == null) {
            // empty() yields null, so the caller must null-check the result before calling
            // restore.
            return VisibilitySnapshot.empty();
        }

        VisibilitySnapshot snapshot = VisibilitySnapshot.capture(model);
        BodyPartVisibility visibility = resolve(livingEntity);
        // Only the parts for the given slot are changed, and each keeps its current flag ANDed
        // with the resolved one. Any slot other than the four named leaves every flag as it was
        // but still returns a snapshot.
        if (equipmentSlot == EquipmentSlot.HEAD) {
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
     * Gives true unless the entity is a player with sync enabled whose initialized state reports
     * this part at zero. A null part is also true. Any BodyPart can be asked, not only the six
     * that resolve checks.
     */
    public static boolean isPartVisible(LivingEntity livingEntity, BodyPart part) {
        if (!(livingEntity instanceof Player player) || part == null || !BodyHealthClientSync.isEnabled(player)) {
            return true;
        }

        PlayerBodyHealthState state = BodyHealthAccess.getState(player);
        return state == null || !state.isInitialized() || !state.isPartZero(part);
    }

    /**
     * Guards run cheapest first. The state is only fetched once the entity is known to be a player
     * with sync enabled.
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

        // A part whose health reached zero is hidden.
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
     * Overwrites the flag outright. Callers pass the current flag ANDed with the resolved one,
     * which has the same effect as applyVisible.
     */
    private static void setVisible(ModelPart part, boolean visible) {
        if (part != null) {
            part.f_104207_ = visible;
        }
    }

    /**
     * ANDs the flag, so this can only hide a part, never reveal one already hidden. Null parts are
     * skipped.
     */
    private static void applyVisible(ModelPart part, boolean visible) {
        if (part != null) {
            part.f_104207_ = part.f_104207_ && visible;
        }
    }

    private record BodyPartVisibility(
            boolean head,
            boolean body,
            boolean leftArm,
            boolean rightArm,
            boolean leftLeg,
            boolean rightLeg
    ) {
        /**
         * Shared all-true value used both as the fallback result and for the equals check in
         * preparePlayerModel.
         */
        private static final BodyPartVisibility VISIBLE = new BodyPartVisibility(true, true, true, true, true, true);
    }

    /**
     * Holds twelve flags plus the f_104201_ of f_102808_ and f_102809_. It must be restored onto
     * the same model it was captured from.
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
         * A null model is a no-op. Otherwise every captured field is written back, whether or not
         * apply changed it.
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

    /**
     * The armor-model counterpart: seven flags and the same two f_104201_ values, read from a
     * HumanoidModel.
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

        /**
         * Returns null, not an empty instance.
         */
        private static VisibilitySnapshot empty() {
            return null;
        }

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
}
