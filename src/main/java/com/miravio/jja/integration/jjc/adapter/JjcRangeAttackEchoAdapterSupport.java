/*
 * Supports a twinned-body echo of a ranged attack. shouldReplay decides whether a second pass may
 * run, and runPrimaryPass and runEchoPass wrap each pass in a TwinnedBodyCombatPassContext scope
 * tagged with its pass kind and resolved hand. While a pass runs, withCurrentTarget, logDamage and
 * logBlackFlash read that scope. captureRuntime builds a copy of the attacker's persistent data
 * whose Damage value is converted from the primary hand's item to the echo hand's item, and
 * restoreRuntime overwrites the persistent data with a given tag. The pass context is the shared
 * state, and the log methods report UNKNOWN when called outside a pass.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.jujutsu.ce.BlackFlashDebugContext;
import com.miravio.jja.jujutsu.ce.blackflash.BlackFlashDebugLogger;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatHandResolver;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatPassContext;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHands;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyResolvedHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyStatus;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class JjcRangeAttackEchoAdapterSupport {
  private JjcRangeAttackEchoAdapterSupport() {}

  /**
   * Returns true only for a living attacker that JjcCombatState reports as attacking, is marked by
   * TwinnedBodyStatus, can use the extra right attack arm and has a current skill of at least 100.
   * The attacker must also have no echo recorded as consumed at the time read through
   * m_9236_().m_46467_(). The first failing check skips the rest.
   */
  public static boolean shouldReplay(Entity attacker) {
    if (!(attacker instanceof LivingEntity livingAttacker)
        || !JjcCombatState.isAttacking(livingAttacker)) {
      return false;
    }
    return TwinnedBodyStatus.isMarked(livingAttacker)
        && TwinnedBodyExtraHands.canUseExtraRightAttackArm(livingAttacker)
        && JjcTechniqueState.currentSkill(livingAttacker) >= 100
        && !TwinnedBodyStatus.isCombatEchoConsumed(
            livingAttacker, livingAttacker.m_9236_().m_46467_());
  }

  /**
   * Records the echo as consumed at the same time reading that shouldReplay checks; a null
   * attacker is ignored.
   */
  public static void markConsumed(Entity attacker) {
    if (attacker != null) {
      TwinnedBodyStatus.markCombatEchoConsumed(attacker, attacker.m_9236_().m_46467_());
    }
  }

  public static void runWithExtraRightHand(Entity attacker, Runnable action) {
    TwinnedBodyExtraHands.runEchoWithExtraRightHand(attacker, action);
  }

  /**
   * The target is null here; withCurrentTarget adds it per target while the pass runs.
   */
  public static void runPrimaryPass(Entity attacker, Runnable action) {
    TwinnedBodyCombatPassContext.withScope(
        attacker,
        null,
        TwinnedBodyCombatPassContext.PassKind.PRIMARY,
        primaryHand(attacker),
        action);
  }

  /**
   * The scope is entered before the extra right hand run starts, so the action sees both the ECHO
   * pass context and the hand resolved by echoHand.
   */
  public static void runEchoPass(Entity attacker, Runnable action) {
    TwinnedBodyCombatPassContext.withScope(
        attacker,
        null,
        TwinnedBodyCombatPassContext.PassKind.ECHO,
        echoHand(attacker),
        () -> runWithExtraRightHand(attacker, action));
  }

  /**
   * Needs both an open context and a non-null pass kind.
   */
  public static boolean hasPassContext() {
    return TwinnedBodyCombatPassContext.hasContext()
        && TwinnedBodyCombatPassContext.currentPassKind() != null;
  }

  /**
   * Outside any pass, the action runs with no new scope. Inside one, a nested scope copies the
   * current pass kind and hand and adds the target. The finally block closes that scope even when
   * the action throws.
   */
  public static boolean withCurrentTarget(
      Entity attacker, Entity target, BooleanSupplier action) {
    var passKind = TwinnedBodyCombatPassContext.currentPassKind();
    if (passKind == null) {
      return action.getAsBoolean();
    }
    var scope =
        TwinnedBodyCombatPassContext.enter(
            attacker,
            target,
            passKind,
            TwinnedBodyCombatPassContext.currentHand());
    try {
      return action.getAsBoolean();
    } finally {
      scope.close();
    }
  }

  public static void logDamage(
      Entity attacker, Entity target, double rawDamage, double dealtDamage) {
    BlackFlashDebugLogger.logDamage(
        attacker, target, debugPassKind(), rawDamage, dealtDamage);
  }

  public static void logBlackFlash(
      Entity attacker, Entity target, double dealtDamage) {
    BlackFlashDebugLogger.logBlackFlash(
        attacker, target, debugPassKind(), dealtDamage);
  }

  /**
   * Maps the pass context's kind onto the logger's enum; no context, or any other kind, gives
   * UNKNOWN.
   */
  private static BlackFlashDebugContext.PassKind debugPassKind() {
    var passKind = TwinnedBodyCombatPassContext.currentPassKind();
    if (passKind == TwinnedBodyCombatPassContext.PassKind.PRIMARY) {
      return BlackFlashDebugContext.PassKind.PRIMARY;
    }
    if (passKind == TwinnedBodyCombatPassContext.PassKind.ECHO) {
      return BlackFlashDebugContext.PassKind.ECHO;
    }
    return BlackFlashDebugContext.PassKind.UNKNOWN;
  }

  public static TwinnedBodyResolvedHand primaryHand(Entity attacker) {
    return TwinnedBodyCombatHandResolver.resolvePrimaryCombatHand(attacker);
  }

  public static TwinnedBodyResolvedHand echoHand(Entity attacker) {
    return TwinnedBodyCombatHandResolver.resolveEchoCombatHand(attacker);
  }

  // Copies the runtime data and rescales its stored damage from the primary hand's item to the echo hand's item.
  public static CompoundTag captureRuntime(Entity attacker) {
    // Everything below edits only this copy, so the attacker's own persistent data is not changed
    // here.
    var runtime = attacker.getPersistentData().m_6426_();
    // A non-living or unmarked attacker gets the copy with Damage untouched.
    if (!(attacker instanceof LivingEntity livingAttacker)
        || !TwinnedBodyStatus.isMarked(livingAttacker)) {
      return runtime;
    }
    var primaryHand = primaryHand(livingAttacker).copySnapshot();
    var primaryItemDamageBonus = heldItemAttackDamageBonus(primaryHand);
    // The runtime's cnt6 value feeds the Power ramp in heldItemDamageMultiplier for both hands.
    var primaryDamageMultiplier =
        heldItemDamageMultiplier(primaryHand, runtime.m_128459_("cnt6"));
    var attackDamage = attackDamage(livingAttacker);
    var masteryStrength = masteryStrengthBonus(livingAttacker);
    // A NaN mastery bonus falls back to the effect-based strength bonus.
    var strength = Double.isNaN(masteryStrength) ? strengthBonus(livingAttacker) : masteryStrength;
    var weakness = weaknessPenalty(livingAttacker);
    // First strip the primary item: divide out its damage multiplier and rescale from the full
    // attack damage to the attack damage without that item's bonus.
    var bareHandDamage =
        bareHandDamage(
            runtime.m_128459_("Damage"),
            attackDamage,
            primaryItemDamageBonus,
            primaryDamageMultiplier,
            strength,
            weakness);
    var echoHand = echoHand(livingAttacker).copySnapshot();
    // Then re-apply the echo hand's item on top of the bare-hand value, passing the attribute
    // total minus the primary item's bonus as the bare base. Example with no effects and no Power
    // tags: Damage 10 with attribute 4, of which the primary item gives 3, yields bare-hand damage
    // of about 7.70. An echo item that also gives 3 brings it back to 10, and an echo item with no
    // bonus leaves about 7.70.
    runtime.m_128347_(
        "Damage",
        handDamage(
            bareHandDamage,
            attackDamage - primaryItemDamageBonus,
            echoHand,
            runtime.m_128459_("cnt6"),
            strength,
            weakness));
    return runtime;
  }

  /**
   * Replaces the attacker's persistent data wholesale. Keys added since the runtime was taken are
   * dropped, and a copy of the given tag is merged in, so later edits to that tag do not reach the
   * attacker.
   */
  public static void restoreRuntime(Entity attacker, CompoundTag runtime) {
    var attackerData = attacker.getPersistentData();
    // Iterates a snapshot of the key set so that removing keys does not disturb the loop.
    for (var key : Set.copyOf(attackerData.m_128431_())) {
      attackerData.m_128473_(Objects.requireNonNull(key));
    }
    attackerData.m_128391_(Objects.requireNonNull(runtime.m_6426_()));
  }

  /**
   * Yields 0 when the attacker's attribute map fails the m_22171_ check for f_22281_ or no
   * instance comes back; otherwise it yields that instance's m_22135_ value.
   */
  private static double attackDamage(LivingEntity attacker) {
    if (!attacker.m_21204_().m_22171_(Objects.requireNonNull(Attributes.f_22281_))) {
      return 0.0D;
    }
    var attackDamage = attacker.m_21051_(Objects.requireNonNull(Attributes.f_22281_));
    return attackDamage == null ? 0.0D : attackDamage.m_22135_();
  }

  /**
   * Yields 0 without the effect, otherwise 1 plus the effect's m_19564_ value, so a reading of 0
   * still counts as 1.
   */
  private static double strengthBonus(LivingEntity attacker) {
    var effect = attacker.m_21124_(Objects.requireNonNull(MobEffects.f_19600_));
    return effect == null ? 0.0D : 1.0D + effect.m_19564_();
  }

  /**
   * Built the same way as strengthBonus, and subtracted in strengthMultiplier.
   */
  private static double weaknessPenalty(LivingEntity attacker) {
    var effect = attacker.m_21124_(Objects.requireNonNull(MobEffects.f_19613_));
    return effect == null ? 0.0D : 1.0D + effect.m_19564_();
  }

  /**
   * The owner is the source itself when it is a player, else its root living owner when that is a
   * player, else null. A NaN result makes captureRuntime fall back to strengthBonus.
   */
  private static double masteryStrengthBonus(Entity source) {
    var owner =
        source instanceof Player player
            ? player
            : JjcEntityRelations.rootLivingOwner(source.m_9236_(), source) instanceof Player ownerPlayer
                ? ownerPlayer
                : null;
    return JjaMasteryProgressionService.resolveMasteryStrengthBonusFor(
        source, owner, JjcPlayerStates.find(owner));
  }

  /**
   * Sums the amounts of every MAINHAND modifier whose attribute is f_22281_, matched by identity,
   * so several such modifiers add up.
   */
  private static double heldItemAttackDamageBonus(ItemStack hand) {
    double bonus = 0.0D;
    for (var entry : hand.m_41638_(EquipmentSlot.MAINHAND).entries()) {
      if (entry.getKey() == Attributes.f_22281_) {
        bonus += entry.getValue().m_22218_();
      }
    }
    return bonus;
  }

  /**
   * An empty stack gives 1. A positive Power ramps in at 0.2 per contact tick and reaches full
   * strength at 5 ticks: Power 0.5 at 3 ticks gives 1 + 0.5 * 0.6 = 1.3. A negative Power applies
   * at once, so -0.2 gives 0.8. PLAYFUL_CLOUD scales the result by 1.25.
   */
  private static double heldItemDamageMultiplier(ItemStack hand, double contactTicks) {
    if (hand.m_41619_()) {
      return 1.0D;
    }
    var tag = hand.m_41783_();
    var power = tag == null ? 0.0D : tag.m_128459_("Power");
    var multiplier =
        power > 0.0D
            ? 1.0D + (power * Math.max(Math.min(contactTicks * 0.2D, 1.0D), 0.0D))
            : (power < 0.0D ? 1.0D + power : 1.0D);
    return hand.m_41720_() == JjcItems.get(JjcItem.PLAYFUL_CLOUD)
        ? multiplier * 1.25D
        : multiplier;
  }

  /**
   * Divides out the item multiplier, where values at or below 0 count as 1 so the division cannot
   * hit zero or flip sign. It then rescales from the full attack-damage multiplier to the one
   * without the item bonus. When the full multiplier is not positive, only the item multiplier is
   * removed. The result is never negative.
   */
  private static double bareHandDamage(
      double currentDamage,
      double sourceAttackDamage,
      double selectedBonus,
      double selectedDamageMultiplier,
      double strengthBonus,
      double weaknessPenalty) {
    var normalizedDamageMultiplier =
        selectedDamageMultiplier > 0.0D ? selectedDamageMultiplier : 1.0D;
    var sourceMultiplier = strengthMultiplier(sourceAttackDamage, strengthBonus, weaknessPenalty);
    var bareHandMultiplier =
        strengthMultiplier(sourceAttackDamage - selectedBonus, strengthBonus, weaknessPenalty);
    return sourceMultiplier <= 0.0D
        ? Math.max(0.0D, currentDamage / normalizedDamageMultiplier)
        : Math.max(
            0.0D,
            ((currentDamage / normalizedDamageMultiplier) / sourceMultiplier) * bareHandMultiplier);
  }

  /**
   * Reverses bareHandDamage for the given hand: it rescales from the bare multiplier to the one
   * that includes this hand's bonus, then applies this hand's item multiplier. When the bare
   * multiplier is not positive, it applies the item multiplier alone. The result is never
   * negative.
   */
  private static double handDamage(
      double bareHandDamage,
      double sourceAttackDamage,
      ItemStack hand,
      double contactTicks,
      double strengthBonus,
      double weaknessPenalty) {
    var selectedBonus = heldItemAttackDamageBonus(hand);
    var selectedDamageMultiplier = heldItemDamageMultiplier(hand, contactTicks);
    var bareHandMultiplier =
        strengthMultiplier(sourceAttackDamage, strengthBonus, weaknessPenalty);
    var selectedMultiplier =
        strengthMultiplier(sourceAttackDamage + selectedBonus, strengthBonus, weaknessPenalty);
    return bareHandMultiplier <= 0.0D
        ? Math.max(0.0D, bareHandDamage * selectedDamageMultiplier)
        : Math.max(
            0.0D,
            ((bareHandDamage / bareHandMultiplier) * selectedMultiplier)
                * selectedDamageMultiplier);
  }

  /**
   * Each attack-damage point adds 0.333 * 0.333, and each strength or weakness point adds or
   * removes 0.333. For example, attack damage 4 with no effects gives 1 + 1.332 * 0.333, about
   * 1.444. Enough weakness drives the result to zero or below, which both callers check for.
   */
  private static double strengthMultiplier(
      double attackDamage, double strengthBonus, double weaknessPenalty) {
    return 1.0D
        + ((attackDamage * 0.333D) + strengthBonus - weaknessPenalty) * 0.333D;
  }
}
