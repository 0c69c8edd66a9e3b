/*
 * Holds the per-loop state shared by the bridge methods, binding lazily to the wheel stack's tag
 * on the first prepare. Preparing prunes dead-entity adaptations, queues ready starts, and picks
 * an active key whose progress can still move, recording its progress as the baseline. The
 * remaining flags carry the progress-write, finalize, output and heal decisions between calls, and
 * commit writes back through the wheel handle.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class MahoragaJjcLoopContext {
  final LivingEntity livingEntity;
  final Entity entity;
  final MahoragaWheelStateAccess.WheelHandle wheelHandle;
  final MahoragaStageMessages stageMessages = new MahoragaStageMessages();
  CompoundTag tag;
  String activeKey = "";
  double oldProgress;
  boolean progressWriteReplaced;
  boolean finalized;
  boolean allowJjcOutput;
  boolean healHandled;
  Component nativeMessageReplacement;
  private boolean prepared;

  MahoragaJjcLoopContext(final LivingEntity livingEntity, final MahoragaWheelStateAccess.WheelHandle wheelHandle) {
    this.livingEntity = livingEntity;
    this.entity = livingEntity;
    this.wheelHandle = wheelHandle;
  }

  /**
   * Guarded so that owns, resolveDataKey and finalizeOutput can each call it freely. The work runs
   * once, and tag is non-null afterwards.
   */
  void prepare() {
    if (prepared)
      return;
    prepared = true;
    tag = wheelHandle.stack().m_41784_();
    MahoragaAdaptationState.pruneDeadEntityAdaptations(entity, tag);
    for (final String startedKey : MahoragaAdaptationHierarchy.startReadyPhenomena(tag, MahoragaAdaptationState.storedKeys(tag)))
      stageMessages.addStart(startedKey);
    normalizeActiveKey();
    if (!isProgressable(activeKey)) {
      MahoragaAdaptationProgress.promoteNextActive(entity, tag, stageMessages);
      normalizeActiveKey();
    }
    // Baseline read before any write; resolveProgressWrite overwrites it with the value actually
    // seen at write time.
    oldProgress = activeKey.isEmpty() ? 0.0 : tag.m_128459_(activeKey);
  }

  boolean owns(final CompoundTag candidate) {
    prepare();
    // Compares by reference, so only the exact tag instance from the wheel stack counts, not an
    // equal copy.
    return candidate == tag;
  }

  boolean isClientSide() {
    return livingEntity.m_9236_().m_5776_();
  }

  boolean commit() {
    return wheelHandle.commit();
  }

  /**
   * A missing key reads as 0, so it counts as not progressable, just like a finished key at 1000.
   */
  private boolean isProgressable(final String key) {
    if (key == null || key.isEmpty())
      return false;
    final double progress = tag.m_128459_(key);
    return progress > 0.0 && progress < 1000.0;
  }

  /**
   * An entity-bound key that can no longer progress is removed from the stored active marker and
   * treated as empty.
   */
  private void normalizeActiveKey() {
    activeKey = MahoragaAdaptationState.activeKey(tag);
    if (MahoragaEntityAdaptation.isKey(activeKey)
        && !MahoragaEntityAdaptation.canProgress(entity, tag, activeKey)) {
      tag.m_128473_("jja_adapt_active");
      activeKey = "";
    }
  }
}
