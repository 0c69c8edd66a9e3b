/*
 * Hides model parts of players whose First Aid part health is zero, then lets callers restore the
 * flags afterwards. The player-model path has two steps. preparePlayerModel resolves which parts
 * should show and stores the result per thread under the model's identity.
 * applyPreparedPlayerModel consumes that entry once, snapshots all twelve part flags, ANDs each
 * base part and its overlay with the stored visibility, and returns the snapshot. The armour path
 * is applyArmorModel: it resolves visibility on the spot, changes only the parts tied to the
 * equipment slot, and returns a seven-part snapshot. Both paths change f_104207_ on the model's
 * own parts, so callers restore from the snapshot once drawing is done.
 */
package com.miravio.jja.feature.player.health.firstaid.client;

import com.miravio.jja.compat.firstaid.FirstAidDamageModelCompat;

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
public final class FirstAidPlayerModelVisibility {
    /**
     * Entries are keyed by model identity and removed when consumed, so a prepared state applies
     * to at most one later apply call.
     */
    private static final ThreadLocal<Map<PlayerModel<?>, BodyPartVisibility>> PLAYER_MODEL_VISIBILITY =
            ThreadLocal.withInitial(IdentityHashMap::new);

    private FirstAidPlayerModelVisibility() {
    }

    public static void preparePlayerModel(LivingEntity livingEntity, PlayerModel<?> model) {
        if (model == null) {
            return;
        }

        BodyPartVisibility visibility = resolve(livingEntity);
        // Removing the entry, rather than storing VISIBLE, makes the next apply return null and
        // change nothing. It also drops an entry left by an earlier prepare that was never
        // applied.
        if (BodyPartVisibility.VISIBLE.equals(visibility)) {
            PLAYER_MODEL_VISIBILITY.get().remove(model);
            return;
        }

        PLAYER_MODEL_VISIBILITY.get().put(model, visibility);
    }

    public static PlayerVisibilitySnapshot applyPreparedPlayerModel(HumanoidModel<?> model) {
        if (!(model instanceof PlayerModel<?> playerModel)) {
            // A null return means the model was not changed and there is nothing to restore.
            return null;
        }

        // remove makes the entry one-shot; a second apply without a new prepare returns null.
        BodyPartVisibility visibility = PLAYER_MODEL_VISIBILITY.get().remove(playerModel);
        if (visibility == null) {
            return null;
        }

        // The snapshot is taken before any change, so restore returns the exact earlier flags,
        // including parts hidden by other code.
        PlayerVisibilitySnapshot snapshot = PlayerVisibilitySnapshot.capture(playerModel);
        // applyVisible can only hide: a part that is already hidden stays hidden even when its
        // health is above zero.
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

    public static VisibilitySnapshot applyArmorModel(LivingEntity livingEntity, HumanoidModel<?> model,
            EquipmentSlot equipmentSlot) {
        if (model == null) {
            // empty() returns null, so a null model gives the caller a null snapshot to check
            // before calling restore.
            return VisibilitySnapshot.empty();
        }

        VisibilitySnapshot snapshot = VisibilitySnapshot.capture(model);
        BodyPartVisibility visibility = resolve(livingEntity);
        // Only parts tied to the slot are changed: HEAD covers head and hat, CHEST covers body and
        // both arms, and LEGS and FEET both cover the two legs. Any other slot leaves the model as
        // it was but still returns a snapshot.
        if (equipmentSlot == EquipmentSlot.HEAD) {
            // Reading the current flag first keeps a part hidden if it already was, the same rule
            // applyVisible follows.
            setVisible(model.f_102808_, model.f_102808_.f_104207_ && visibility.head());
            setVisible(model.f_102809_, model.f_102809_.f_104207_ && visibility.head());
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

    private static BodyPartVisibility resolve(LivingEntity livingEntity) {
        // Only players are looked up. Any other entity resolves to all visible, so nothing is
        // hidden.
        if (livingEntity instanceof Player player) {
            return new BodyPartVisibility(
                    !FirstAidDamageModelCompat.isPartHealthZero(player, "HEAD"),
                    !FirstAidDamageModelCompat.isPartHealthZero(player, "BODY"),
                    !FirstAidDamageModelCompat.isPartHealthZero(player, "LEFT_ARM"),
                    !FirstAidDamageModelCompat.isPartHealthZero(player, "RIGHT_ARM"),
                    !FirstAidDamageModelCompat.isPartHealthZero(player, "LEFT_LEG"),
                    !FirstAidDamageModelCompat.isPartHealthZero(player, "RIGHT_LEG"));
        }
        // This shared constant is what the equals check in preparePlayerModel matches against.
        // Record equality compares components, so any all-true value matches too.
        return BodyPartVisibility.VISIBLE;
    }

    private static void setVisible(ModelPart part, boolean visible) {
        if (part != null) {
            part.f_104207_ = visible;
        }
    }

    /**
     * Unlike setVisible, this ANDs with the current flag and never turns a part back on.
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
            boolean rightLeg) {
        private static final BodyPartVisibility VISIBLE = new BodyPartVisibility(
                true, true, true, true, true, true);
    }

    /**
     * Covers the seven parts touched on a HumanoidModel. capture and restore read the parts
     * directly, so they need a model whose parts are all non-null.
     */
    public record VisibilitySnapshot(
            boolean head,
            boolean hat,
            boolean body,
            boolean leftArm,
            boolean rightArm,
            boolean leftLeg,
            boolean rightLeg) {
        private static VisibilitySnapshot capture(HumanoidModel<?> model) {
            return new VisibilitySnapshot(
                    model.f_102808_.f_104207_,
                    model.f_102809_.f_104207_,
                    model.f_102810_.f_104207_,
                    model.f_102812_.f_104207_,
                    model.f_102811_.f_104207_,
                    model.f_102814_.f_104207_,
                    model.f_102813_.f_104207_);
        }

        private static VisibilitySnapshot empty() {
            return null;
        }

        /**
         * Writes the captured flags onto the given model, which should be the same model the
         * snapshot was taken from.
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
        }
    }

    /**
     * Twelve flags, one for each base part and one for each outer layer that
     * applyPreparedPlayerModel may hide.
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
            boolean rightPants) {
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
                    model.f_103377_.f_104207_);
        }

        /**
         * Writes all twelve flags back, undoing applyPreparedPlayerModel on that model.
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
        }
    }

}
