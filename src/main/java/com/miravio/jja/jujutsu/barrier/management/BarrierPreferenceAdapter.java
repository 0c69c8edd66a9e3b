/*
 * Implements the barrier management port by delegating to barrier services and repositories.
 * Integer slot and category ids from the port become TechniqueBranchSlot and
 * TechniqueSettingCategory values through fromId before each call. Results from the getters and
 * setters come back unchanged. availability and managementView copy service records into port
 * records field by field, so the port types never expose the service types.
 */
package com.miravio.jja.jujutsu.barrier.management;

import com.miravio.jja.jujutsu.barrier.antidomain.state.AntiDomainStateRepository;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionStateRepository;
import com.miravio.jja.jujutsu.barrier.de.DomainImbueService;
import com.miravio.jja.jujutsu.barrier.de.DomainImbueSessionRegistry;
import com.miravio.jja.jujutsu.ct.management.BarrierPreferencePort;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementAvailability;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class BarrierPreferenceAdapter
    implements BarrierPreferencePort.Access {
  @Override
  public boolean ensureInitialized(Player player) {
    return BarrierTechniquePreferenceService.ensureInitialized(player);
  }

  @Override
  public BarrierPreferencePort.Availability availability(ServerPlayer player) {
    // The three masks are copied into the port record in the same order: visible categories,
    // anti-domain availability, then domain type availability.
    TechniqueManagementAvailability availability =
        BarrierTechniquePreferenceService.resolveAvailability(player);
    return new BarrierPreferencePort.Availability(
        availability.visibleCategoriesMask(),
        availability.antiDomainAvailableMask(),
        availability.domainTypeAvailableMask());
  }

  @Override
  public int antiDomainOptionId(Entity entity, int slotId) {
    return BarrierTechniquePreferenceService.getAntiDomainOptionId(entity,
        TechniqueBranchSlot.fromId(slotId));
  }

  @Override
  public boolean setAntiDomainOptionId(Entity entity, int slotId, int optionId) {
    // The service's boolean result is passed back unchanged; the anti-domain and domain-type
    // setters work the same way.
    return BarrierTechniquePreferenceService.setAntiDomainOptionId(entity,
        TechniqueBranchSlot.fromId(slotId), optionId);
  }

  @Override
  public int domainTypeId(Entity entity, int slotId) {
    return BarrierTechniquePreferenceService.getDomainTypeId(entity,
        TechniqueBranchSlot.fromId(slotId));
  }

  @Override
  public boolean setDomainTypeId(Entity entity, int slotId, int optionId) {
    return BarrierTechniquePreferenceService.setDomainTypeId(entity,
        TechniqueBranchSlot.fromId(slotId), optionId);
  }

  @Override
  public BarrierPreferencePort.ManagementView managementView(
      ServerPlayer player) {
    // One imbue view supplies both the per-domain entries and the capacity, usage, max mode, lock
    // and cost-ignored values used below, so it is built only once per call.
    DomainImbueService.DomainImbueView view = DomainImbueService.buildView(player);
    // Each view entry becomes a port DomainEntry with the same thirteen fields in the same order.
    // Stream.toList yields an unmodifiable list.
    List<BarrierPreferencePort.DomainEntry> entries =
        view.entries().stream()
            .map(entry -> new BarrierPreferencePort.DomainEntry(
                entry.topologyKey(), entry.assignmentKey(),
                entry.curseTechniqueId(), entry.selectTechniqueId(),
                entry.skillId(), entry.canonicalName(),
                entry.displayName(), entry.rawCost(), entry.displayCost(),
                entry.activeCapacityCost(), entry.configuredModeId(),
                entry.activeModeId(), entry.maxModeId()))
            .toList();
    // The four base and branch options come straight from the anti-domain and domain-expansion
    // repositories, not from the imbue view, and maxMode is passed only as its id.
    return new BarrierPreferencePort.ManagementView(
        AntiDomainStateRepository.baseOption(player),
        AntiDomainStateRepository.branchOption(player),
        DomainExpansionStateRepository.baseTypeOption(player),
        DomainExpansionStateRepository.branchTypeOption(player),
        view.capacity(), view.used(), view.maxMode().id(),
        view.locked(), view.costIgnored(), entries);
  }

  @Override
  public boolean cycleSetting(ServerPlayer player, int categoryId, int slotId) {
    // Both ids are converted through fromId, so the category and slot choose which setting the
    // command service cycles.
    return BarrierTechniqueSettingCommandService.cycle(player,
        TechniqueSettingCategory.fromId(categoryId), TechniqueBranchSlot.fromId(slotId));
  }

  @Override
  public boolean cycleDomainImbue(ServerPlayer player, String topologyKey,
      String assignmentKey, boolean reverse) {
    // reverse sets the direction in which the entry named by topologyKey and assignmentKey is
    // cycled.
    return BarrierTechniqueSettingCommandService.cycleDomainImbue(player, topologyKey,
        assignmentKey, reverse);
  }

  @Override
  public boolean isDomainImbueLocked(ServerPlayer player) {
    // Reads the lock straight from the session registry, so no imbue view is built just to check
    // it.
    return DomainImbueSessionRegistry.isLocked(player);
  }
}
