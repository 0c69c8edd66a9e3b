/*
 * Lets Mahoraga's wheel state take over an adaptation loop that reads and writes numbered DATA
 * keys, progress values, messages, sounds and healing. Each method receives the value the caller
 * would otherwise use and returns it unchanged unless a loop context applies. A context is created
 * only by resolveEntityActiveEquipmentRead for the head slot. resolveDataKey and
 * resolveProgressWrite then redirect reads and writes to the wheel's active key, and
 * finalizeOutput settles the result once. The remaining resolve/shouldSkip methods read the flags
 * finalizeOutput left on the context.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class MahoragaJjcAdaptationBridge {
  /**
   * Compared in resolveSoundValue; a matching sound is swapped for the wheel's adaptation sound
   * only after finalizeOutput has allowed output.
   */
  private static final ResourceLocation JJC_ADAPTATION_SOUND_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "gacon");

  private MahoragaJjcAdaptationBridge() {
  }

  /**
   * Non-head slots fall straight through to the wheel equipment read and get no context. For the
   * head slot, suppression wins first. Otherwise a resolved wheel handle supplies the stack, and
   * beginLoop may still return null, so callers must accept a null context.
   */
  public static MahoragaEntityActiveEquipmentRead resolveEntityActiveEquipmentRead(final Entity entity,
      final LivingEntity livingEntity, final EquipmentSlot slot, final ItemStack original) {
    if (slot != EquipmentSlot.HEAD)
      return new MahoragaEntityActiveEquipmentRead(MahoragaWheelEquipment.resolveEquipmentRead(livingEntity, slot, original), null);
    // Suppression clears any waiting transient damage state and reports the empty stack, so no
    // loop starts.
    if (MahoragaWheelEquipment.suppressesActiveAdaptation(livingEntity)) {
      MahoragaDamageObservation.clearWaitingTransientState(livingEntity);
      return new MahoragaEntityActiveEquipmentRead(ItemStack.f_41583_, null);
    }
    return MahoragaWheelStateAccess.resolveHandle(livingEntity)
        .map(handle -> new MahoragaEntityActiveEquipmentRead(handle.stack(), beginLoop(entity, handle)))
        .orElseGet(() -> new MahoragaEntityActiveEquipmentRead(MahoragaWheelEquipment.resolveEquipmentRead(livingEntity, slot, original), null));
  }

  /**
   * Redirects only keys with a numeric suffix after "DATA" on the tag this context owns. Index 1
   * becomes the active key and every other index becomes "", so the loop sees a single slot:
   * "DATA1" yields activeKey, "DATA2" yields "".
   */
  public static String resolveDataKey(final MahoragaJjcLoopContext context, final CompoundTag tag, final String dataKey, final String originalValue) {
    if (context == null || !MahoragaAdaptationState.hasNumericSuffix(dataKey, "DATA"))
      return originalValue;
    // Binds the context to the wheel tag before the ownership check can compare against it.
    context.prepare();
    if (!context.owns(tag))
      return originalValue;
    return dataIndex(dataKey) == 1 ? context.activeKey : "";
  }

  /**
   * Replaces only the first increasing write to the active key per context, and only while stored
   * progress is strictly between 0 and 1000. The replacement is the old value plus the wheel's own
   * step, capped at 1000. For example, old 950 with step 100 gives 1000 rather than the caller's
   * value.
   */
  public static double resolveProgressWrite(final MahoragaJjcLoopContext context, final CompoundTag tag,
      final String key, final double originalValue) {
    if (context == null || !context.owns(tag) || !key.equals(context.activeKey) || context.progressWriteReplaced)
      return originalValue;
    final double oldProgress = tag.m_128459_(key);
    if (oldProgress <= 0.0 || oldProgress >= 1000.0 || originalValue <= oldProgress)
      return originalValue;
    // Saved so finalizeOutput can count crossed stage boundaries from this exact starting point.
    context.oldProgress = oldProgress;
    context.progressWriteReplaced = true;
    return Math.min(1000.0, oldProgress + MahoragaAdaptationProgress.progressStep(tag, key));
  }

  /**
   * Runs its body once per context; later calls return the cached decision. The client side always
   * yields false. The server path queues stage messages, synchronizes children, promotes the next
   * active key and commits. Display, healing and rewards happen only after a successful commit.
   */
  public static boolean finalizeOutput(final MahoragaJjcLoopContext context, final boolean original,
      final boolean jjcAdaptationCycle, final boolean mahoraga, final double jjcHealRatio) {
    if (context == null)
      return original;
    if (context.finalized)
      return context.allowJjcOutput;
    context.finalized = true;
    context.prepare();
    if (context.isClientSide()) {
      context.allowJjcOutput = false;
      return false;
    }

    final CompoundTag tag = context.tag;
    final String activeKey = context.activeKey;
    // Read after the write, so it reflects the value returned by resolveProgressWrite.
    final double activeProgress = activeKey.isEmpty() ? 0.0 : tag.m_128459_(activeKey);
    // Without a replaced write there is no trusted baseline, so no stage counts as advanced.
    final int activeStageAdvances = context.progressWriteReplaced
        ? MahoragaAdaptationProgress.crossedStageBoundaryCount(context.oldProgress, activeProgress)
        : 0;
    final boolean stageAdvanced = activeStageAdvances > 0;
    final List<String> synchronizedCompletedKeys = new ArrayList<>();
    if (stageAdvanced) {
      if (activeProgress >= 1000.0)
        context.stageMessages.addCompletion(activeKey);
      else
        context.stageMessages.addProgress(activeKey);
      synchronizePhenomenonChildren(context, tag, activeKey, activeStageAdvances, synchronizedCompletedKeys);
      // A stage advance can satisfy the start conditions of other phenomena; each newly started
      // key is queued as a start message.
      for (final String startedKey : MahoragaAdaptationHierarchy.startReadyPhenomena(tag, MahoragaAdaptationState.storedKeys(tag))) {
        context.stageMessages.addStart(startedKey);
      }
    }

    if (stageAdvanced) {
      if ("toLiving".equals(activeKey))
        MahoragaPehkuiScaleEvents.applyStageScale(context.entity, tag);
      context.stageMessages.add(
          MahoragaAdaptationProgress.advanceCompletedHierarchy(context.entity, tag, activeKey, synchronizedCompletedKeys));
    } else if (context.stageMessages.startCount() > 0) {
      MahoragaEntityAdaptation.recordCompletedAdaptations(tag, List.of());
    }

    boolean stageHealRequested = false;
    boolean periodicHealRequested = false;
    // A stage heal resets cnt_heal and takes priority. A periodic heal needs the caller's cycle
    // flag, a positive ratio, no incomplete adaptation and a body below full health.
    if (stageAdvanced && mahoraga) {
      tag.m_128347_("cnt_heal", 0.0);
      stageHealRequested = true;
    } else if (mahoraga && jjcAdaptationCycle && jjcHealRatio > 0.0
        && !MahoragaAdaptationState.hasIncompleteAdaptation(tag)
        && !BodyHealthAccess.isEffectivelyAtFullHealth(context.livingEntity)) {
      periodicHealRequested = true;
    }

    // Moves on to another active key after an advance or start, or when the current key is empty
    // or outside the open range of 0 to 1000.
    if (stageAdvanced || context.stageMessages.startCount() > 0
        || activeKey.isEmpty() || activeProgress <= 0.0 || activeProgress >= 1000.0) {
      MahoragaAdaptationProgress.promoteNextActive(context.entity, tag, context.stageMessages);
    }

    // Captured before commit, since the allow decision below depends on it.
    final boolean hasProgressMessages = context.stageMessages.hasProgressMessages();
    // A failed commit drops everything: no messages, no heal, no reward, and the caller's output
    // is suppressed.
    if (!context.commit()) {
      context.allowJjcOutput = false;
      return false;
    }

    // True when this write crossed 100 from below, for example old 90 to new 150; the caller is
    // then expected to show its own generic message, which displayMessages will replace.
    final boolean nativeGenericMessageExpected = jjcAdaptationCycle && context.progressWriteReplaced
        && context.oldProgress < 100.0 && activeProgress >= 100.0;
    displayMessages(context, nativeGenericMessageExpected);

    boolean periodicHealTriggered = false;
    if (stageHealRequested) {
      // healHandled is what later makes shouldSkipSetHealth and shouldSkipRegenerationRemoval
      // return true. Only a successful periodic heal counts toward allowing output.
      context.healHandled = MahoragaAdaptationHealing.apply(context.livingEntity);
    } else if (periodicHealRequested) {
      context.healHandled = MahoragaAdaptationHealing.apply(context.livingEntity);
      periodicHealTriggered = context.healHandled;
    }
    if (stageAdvanced)
      MahoragaAdaptationReward.awardCutTheWorld(context.entity, tag);
    context.allowJjcOutput = hasProgressMessages || periodicHealTriggered;
    return context.allowJjcOutput;
  }

  public static Component resolveGenericMessage(final MahoragaJjcLoopContext context, final Component original) {
    return context != null && context.nativeMessageReplacement != null ? context.nativeMessageReplacement : original;
  }

  public static Object resolveSoundValue(final MahoragaJjcLoopContext context, final ResourceLocation location,
      final Object originalValue) {
    return context != null && context.allowJjcOutput && JJC_ADAPTATION_SOUND_ID.equals(location)
        ? MahoragaSounds.ADAPTATION_WHEEL.get()
        : originalValue;
  }

  /**
   * Skips only for the same entity instance whose heal this context already applied.
   */
  public static boolean shouldSkipSetHealth(final MahoragaJjcLoopContext context, final LivingEntity livingEntity) {
    return context != null && context.healHandled && context.livingEntity == livingEntity;
  }

  public static boolean shouldSkipRegenerationRemoval(final MahoragaJjcLoopContext context, final LivingEntity livingEntity,
      final MobEffect effect) {
    // Matches only the one effect constant tested here, and only after a heal was handled for this
    // entity.
    return context != null && context.healHandled && context.livingEntity == livingEntity
        && effect == MobEffects.f_19605_;
  }

  /**
   * Needs a living entity, a wheel helmet stack that is not on cooldown, and no active
   * suppression; otherwise no context is made.
   */
  private static MahoragaJjcLoopContext beginLoop(final Entity entity, final MahoragaWheelStateAccess.WheelHandle wheelHandle) {
    return entity instanceof LivingEntity livingEntity
        && wheelHandle != null
        && MahoragaWheelEquipment.isWheelHelmet(wheelHandle.stack())
        && !MahoragaWheelEquipment.isOnCooldown(entity, wheelHandle.stack())
        && !MahoragaWheelEquipment.suppressesActiveAdaptation(entity)
        ? new MahoragaJjcLoopContext(livingEntity, wheelHandle)
        : null;
  }

  /**
   * Parses the text after the four-character prefix, so "DATA3" gives 3. A non-integer suffix
   * gives -1, which resolveDataKey maps to "".
   */
  private static int dataIndex(final String key) {
    try {
      return Integer.parseInt(key.substring("DATA".length()));
    } catch (final NumberFormatException exception) {
      return -1;
    }
  }

  /**
   * Applies only when the active key is a phenomenon. Its stage advances are pushed into concrete
   * child keys, and each child that crossed 1000 during this update is collected for hierarchy
   * completion.
   */
  private static void synchronizePhenomenonChildren(final MahoragaJjcLoopContext context, final CompoundTag tag,
      final String activeKey, final int stageAdvances, final List<String> synchronizedCompletedKeys) {
    if (!MahoragaPhenomenonCatalog.isPhenomenonKey(activeKey))
      return;
    for (final MahoragaAdaptationHierarchy.ChildProgressUpdate update
        : MahoragaAdaptationHierarchy.applyPhenomenonStageProgressToConcrete(
            tag, MahoragaAdaptationState.storedKeys(tag), activeKey, stageAdvances)) {
      MahoragaAdaptationProgress.addSynchronizedChildMessage(context.stageMessages, update);
      if (update.updatedProgress() >= 1000.0 && update.oldProgress() < 1000.0)
        synchronizedCompletedKeys.add(update.key());
    }
  }

  /**
   * Completion messages come before progress messages, and at most one of them is held back as the
   * replacement for the caller's generic message. Start messages are always shown directly.
   */
  private static void displayMessages(final MahoragaJjcLoopContext context, final boolean nativeGenericMessageExpected) {
    if (!context.stageMessages.hasProgressMessages() && context.stageMessages.startCount() == 0)
      return;
    // The first stage message replaces the generic message JJC shows itself, when one is expected.
    boolean reserveNative = nativeGenericMessageExpected;
    for (final String key : context.stageMessages.completionKeys) {
      final var message = MahoragaAdaptationDisplay.stageProgressMessage(true, key, context.entity);
      if (reserveNative) {
        context.nativeMessageReplacement = message;
        reserveNative = false;
      } else {
        MahoragaAdaptationDisplay.display(context.entity, message);
      }
    }
    for (final String key : context.stageMessages.progressKeys) {
      final var message = MahoragaAdaptationDisplay.stageProgressMessage(false, key, context.entity);
      if (reserveNative) {
        context.nativeMessageReplacement = message;
        reserveNative = false;
      } else {
        MahoragaAdaptationDisplay.display(context.entity, message);
      }
    }
    for (final String key : context.stageMessages.startKeys)
      MahoragaAdaptationDisplay.displayStart(context.entity, key);
  }
}
