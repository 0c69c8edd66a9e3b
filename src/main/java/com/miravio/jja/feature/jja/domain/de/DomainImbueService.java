/*
 * Decides which of a player's techniques are imbued into their domain and at which
 * DomainImbueMode, keeps those choices in player state under scoped storage keys, and answers the
 * domain runtime's questions about them. Candidates come from registration probes plus native
 * domain entries. cycle and ensureInitialAssignment write modes, and normalizeRuntimeAssignments
 * rewrites them so they fit the capacity budget and the sure-kill coexistence rules. When a
 * barrier starts, the assignments are frozen into a session tag in the player's persistent data.
 * While that tag exists, changes are refused and the query methods read the session instead of
 * live storage.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.config.JjaCommonConfig;
import com.miravio.jja.feature.jja.resource.ce.CursePowerScalingRules;
import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.family.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRikaInventoryService;
import com.miravio.jja.feature.jja.technique.shared.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueInputSlot;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSettingCategory;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSettingDomainImbueEntry;
import com.miravio.jja.feature.jja.technique.shared.registration.DomainImbueEligibility;
import com.miravio.jja.feature.jja.technique.shared.registration.JjaSkillManagementProbe;
import com.miravio.jja.feature.jja.technique.shared.registration.TechniqueRegistrationCandidate;
import com.miravio.jja.feature.jja.technique.shared.selection.UpstreamTechniqueSelectionMetadata;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

public final class DomainImbueService {
   private static final Logger LOGGER = LogUtils.getLogger();
   private static final int DOMAIN_EXPANSION_SELECT_ID = 20;
   private static final int DOMAIN_RELEASE_SELECT_ID = 21;
   /**
    * Field names inside a candidate descriptor. writeCandidateDescriptor, readCandidateDescriptor
    * and the session code spell these same strings as literals, so renaming a key means changing
    * both places, or stored descriptors no longer read back.
    */
   private static final String DESCRIPTOR_ASSIGNMENT_KEY = "assignmentKey";
   private static final String DESCRIPTOR_CURSE_TECHNIQUE_ID = "curseTechniqueId";
   private static final String DESCRIPTOR_SELECT_TECHNIQUE_ID = "selectTechniqueId";
   private static final String DESCRIPTOR_SKILL_ID = "skillId";
   private static final String DESCRIPTOR_CANONICAL_NAME = "canonicalName";
   private static final String DESCRIPTOR_DISPLAY_NAME = "displayName";
   private static final String DESCRIPTOR_RAW_COST = "rawCost";
   private static final String DESCRIPTOR_EFFECT = "effect";
   private static final String DESCRIPTOR_SHIKIGAMI_NAME = "shikigamiName";
   private static final String DESCRIPTOR_SHIKIGAMI_HP = "shikigamiHp";
   private static final String DESCRIPTOR_NATIVE_DOMAIN_TECHNIQUE = "nativeDomainTechnique";
   private static final String DESCRIPTOR_MODE_ID = "modeId";
   /**
    * Scoped storage keys join scope and assignment key with "||", and a specific topology is added
    * to the scope after ":". Scope "7" with assignment key "7|3|x" is stored as "7||7|3|x". The
    * single "|" belongs to assignment keys and to legacy-key detection.
    */
   private static final String STORAGE_SCOPE_SEPARATOR = "||";
   private static final String STORAGE_TOPOLOGY_SEPARATOR = ":";
   /**
    * Persistent-data key of the latched session compound, followed by the field names inside it.
    * The session methods below also write these strings as literals.
    */
   private static final String KEY_DOMAIN_IMBUE_SESSION = "jja_domain_imbue_session";
   private static final String SESSION_ID = "sessionId";
   private static final String SESSION_DOMAIN_ID = "domainId";
   private static final String SESSION_TOPOLOGY = "topology";
   private static final String SESSION_ASSIGNMENTS = "assignments";
   /**
    * Exclusions checked last by isDomainImbueCandidate. A match on either the skill id set or the
    * canonical name set rejects a registration candidate that passed every other test.
    */
   private static final Set<Integer> DOMAIN_IMBUE_EXCLUDED_UTILITY_SKILLS = Set.of(205, 216, 1907);
   private static final Set<String> DOMAIN_IMBUE_EXCLUDED_UTILITY_NAMES = Set.of("jujutsu.technique.jja_gojo_teleport", "jujutsu.technique.top_speed");

   private DomainImbueService() {
   }

   /**
    * Collects the view candidates, which include those present only in a latched session. Each
    * configured topology is normalized first, so the modes read back are already trimmed to
    * capacity, and then one entry is emitted per topology and candidate. While a session is
    * latched, normalization does nothing and the modes shown come from the session.
    */
   public static DomainImbueView buildView(ServerPlayer player) {
      List<DomainImbueCandidate> candidates = DomainImbueService.collectCandidatesForView(player);
      DomainImbueMode maxMode = DomainImbueService.resolveMaxMode(player);
      boolean locked = DomainImbueService.isDomainImbueMutationLocked(player);
      long capacity = Math.round(DomainImbueService.resolveCapacity(player));
      List<DomainImbueTopology> topologies = DomainImbueService.resolveConfiguredTopologies(player);
      for (DomainImbueTopology topology : topologies) {
         DomainImbueService.normalizeRuntimeAssignments(player, topology);
      }
      // Used capacity is measured against the first configured topology only. When no topology is
      // configured it is 0.
      long used = topologies.isEmpty()
         ? 0L
         : Math.round(DomainImbueService.resolveUsedCapacity(player, candidates, maxMode, topologies.get(0)));
      // Pre-sized for candidates times topologies. The max(1, ...) keeps the size positive when
      // the topology list is empty, in which case the loop below adds nothing.
      List<TechniqueSettingDomainImbueEntry> entries = new ArrayList<>(candidates.size() * Math.max(1, topologies.size()));

      for (DomainImbueTopology topology : topologies) {
         for (DomainImbueCandidate candidate : candidates) {
            DomainImbueMode mode = DomainImbueService.resolveViewMode(player, candidate, maxMode, topology);
            // mode is the candidate's current mode in this topology, and candidateMaxMode is the
            // highest mode the catalog allows this candidate under the player's overall cap. The
            // menu uses both ids to show the present value and its limit.
            DomainImbueMode candidateMaxMode = DomainImbueCatalog.resolveCandidateMaxMode(candidate, maxMode);
            entries.add(
               new TechniqueSettingDomainImbueEntry(
                  topology.key(),
                  candidate.assignmentKey(),
                  candidate.curseTechniqueId(),
                  candidate.selectTechniqueId(),
                  candidate.skillId(),
                  candidate.canonicalName(),
                  candidate.displayName(),
                  Math.round(candidate.rawCost()),
                  Math.round(candidate.displayCost(mode)),
                  mode.id(),
                  candidateMaxMode.id()
               )
            );
         }
      }

      return new DomainImbueView(capacity, used, maxMode, locked, List.copyOf(entries));
   }

   public static boolean cycle(ServerPlayer player, String assignmentKey) {
      // Forward cycling in the default topology.
      return cycle(player, assignmentKey, false);
   }

   public static boolean cycle(ServerPlayer player, String assignmentKey, boolean reverse) {
      // Passes the default topology key. resolveRequestedTopology later maps it to the runtime
      // topology for players whose assignments are topology-scoped.
      return cycle(player, DomainImbueTopology.DEFAULT.key(), assignmentKey, reverse);
   }

   /**
    * Moves one candidate to its next assignable mode in the requested topology and returns true
    * when any stored value changed. It returns false for a null or empty key, while any session is
    * latched, for a topology outside the configured list, and for a player without addon stats.
    */
   public static boolean cycle(ServerPlayer player, String topologyKey, String assignmentKey, boolean reverse) {
      if (assignmentKey != null && !assignmentKey.isEmpty()) {
         if (DomainImbueService.isDomainImbueMutationLocked(player)) {
            return false;
         }
         DomainImbueTopology topology = DomainImbueService.resolveRequestedTopology(player, topologyKey);
         if (!DomainImbueService.resolveConfiguredTopologies(player).contains(topology)) {
            return false;
         }
         if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
            return false;
         }
         // The topology is marked initialized before the candidate lookup. A cycle that later
         // returns false therefore still stops ensureInitialAssignment from seeding defaults for
         // this scope.
         com.miravio.jja.feature.player.state.JjaPlayerStateApi.markDomainImbueInitialized(
            player, DomainImbueService.resolveInitializationKey(player, topology)
         );
         // Normalizing before reading the current mode makes the starting point the
         // capacity-trimmed value rather than a stale stored one.
         DomainImbueService.normalizeRuntimeAssignments(player, topology);
         List<DomainImbueCandidate> candidates = DomainImbueService.collectCandidatesForView(player);
         DomainImbueCandidate target = DomainImbueService.findCandidate(candidates, assignmentKey);
         if (target == null) {
            return false;
         }
         DomainImbueMode maxMode = DomainImbueService.resolveMaxMode(player);
         DomainImbueMode current = DomainImbueCatalog.normalizeModeForCandidate(
            target, DomainImbueMode.fromId(DomainImbueService.getStoredDomainImbueModeId(player, assignmentKey, topology)), maxMode
         );
         DomainImbueMode next = DomainImbueService.resolveNextAssignableMode(
            player, candidates, target, current, maxMode, reverse, topology
         );
         // resolveNextAssignableMode returns current when no other mode is reachable. This is
         // reported as no change and nothing is written.
         if (next == current) {
            return false;
         }
         boolean changed = false;
         // Promoting the target to sure-kill demotes each other stored sure-kill candidate that
         // cannot coexist with it to sure-hit, as normalized for that candidate. Without this, the
         // final normalization could keep the older holder and cut the newcomer.
         if (next == DomainImbueMode.SURE_KILL) {
            for (DomainImbueCandidate candidate : candidates) {
               if (!candidate.assignmentKey().equals(assignmentKey)
                  && DomainImbueMode.fromId(
                        DomainImbueService.getStoredDomainImbueModeId(player, candidate.assignmentKey(), topology)
                     )
                     == DomainImbueMode.SURE_KILL
                  && !DomainImbueCatalog.canCoexistSureKill(player, candidate, target, topology)) {
                  DomainImbueMode demotedMode = DomainImbueCatalog.normalizeModeForCandidate(candidate, DomainImbueMode.SURE_HIT, maxMode);
                  changed |= DomainImbueService.setStoredDomainImbueModeId(player, candidate.assignmentKey(), demotedMode.id(), topology);
               }
            }
         }

         changed |= DomainImbueService.setStoredDomainImbueModeId(player, assignmentKey, next.id(), topology);
         // A target moved to DISABLED keeps its descriptor at this point. The closing
         // normalization clears it, because normalization clears the descriptor of every disabled
         // candidate.
         if (next != DomainImbueMode.DISABLED) {
            changed |= DomainImbueService.rememberCandidate(player, target, topology);
         }

         // The final pass re-applies capacity and coexistence in priority order, so the stored
         // result can differ from next when an earlier candidate claims the budget first.
         changed |= DomainImbueService.normalizeRuntimeAssignments(player, topology);
         return changed;
      } else {
         return false;
      }
   }

   /**
    * Normalizes the runtime topology only. The other configured topologies are normalized when
    * buildView or cycle touches them.
    */
   public static boolean normalizeAssignments(ServerPlayer player) {
      return DomainImbueService.normalizeRuntimeAssignments(player);
   }

   /**
    * The lock only tests that a session tag exists. It does not check that the session's domain or
    * topology matches the current state.
    */
   public static boolean isDomainImbueMutationLocked(ServerPlayer player) {
      return DomainImbueService.hasLatchedDomainImbueSession(player);
   }

   public static boolean normalizeRuntimeAssignments(ServerPlayer player) {
      return DomainImbueService.normalizeRuntimeAssignments(player, DomainImbueService.resolveRuntimeTopology(player));
   }

   /**
    * Rewrites stored modes for one topology in two steps. First it deletes stale keys of this
    * scope. Then it walks the candidates in priority order and keeps each mode only while it fits
    * capacity and does not clash with a sure-kill already kept. It does nothing while a session is
    * latched or the player lacks addon stats.
    */
   private static boolean normalizeRuntimeAssignments(ServerPlayer player, DomainImbueTopology topology) {
      if (DomainImbueService.hasLatchedDomainImbueSession(player)) {
         return false;
      }
      if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
         return false;
      }
      List<DomainImbueCandidate> candidates = DomainImbueService.collectCandidates(player);
      boolean changed = false;
      // The scope key is derived from the active curse technique context and the topology. An
      // empty scope makes the storage keys equal to the plain assignment keys.
      String storageScopeKey = DomainImbueService.resolveStorageScopeKey(player, topology);
      Set<String> validStorageKeys = new HashSet<>();
      Set<String> validLegacyKeys = new HashSet<>();

      // validStorageKeys holds the scoped keys of the current candidates. validLegacyKeys holds
      // their plain assignment keys, so legacy entries that still match a live candidate survive
      // the cleanup.
      for (DomainImbueCandidate candidate : candidates) {
         validStorageKeys.add(DomainImbueService.storageAssignmentKey(player, candidate.assignmentKey(), topology));
         validLegacyKeys.add(candidate.assignmentKey());
      }

      // The stored keys are copied into a list before the loop, so the loop walks a fixed list
      // while entries are cleared.
      List<String> storedKeys = new ArrayList<>();

      for (String key : com.miravio.jja.feature.player.state.JjaPlayerStateApi.domainImbueAssignmentKeys(player)) {
         storedKeys.add(key);
      }

      // A key is removed when no current candidate owns it and it belongs to this scope: either it
      // carries this scope's "||" prefix, or it is a legacy key for the scope that matches no
      // current candidate. With scope "7", "7||7|3|old" goes and "7|3|x" stays while a candidate
      // has key "7|3|x". Keys of other scopes are never touched.
      for (String key : storedKeys) {
         if (!validStorageKeys.contains(key)
            && (
               DomainImbueService.isStorageAssignmentKeyInScope(key, storageScopeKey)
                  || DomainImbueService.isLegacyAssignmentKeyForScope(key, storageScopeKey) && !validLegacyKeys.contains(key)
            )) {
            changed |= com.miravio.jja.feature.player.state.JjaPlayerStateApi.clearDomainImbueModeId(player, key);
         }
      }

      // The budget is filled greedily. used grows by each kept candidate's capacity cost in the
      // order of the sorted list.
      DomainImbueMode maxMode = DomainImbueService.resolveMaxMode(player);
      double capacity = DomainImbueService.resolveCapacity(player);
      double used = 0.0;
      List<DomainImbueCandidate> sureKillCandidates = new ArrayList<>();

      for (DomainImbueCandidate candidate : DomainImbueService.orderCandidatesForSureKillNormalization(player, candidates, topology)) {
         DomainImbueMode mode = DomainImbueService.normalizeStoredRuntimeMode(
            candidate,
            DomainImbueMode.fromId(DomainImbueService.getStoredDomainImbueModeId(player, candidate.assignmentKey(), topology)),
            maxMode
         );
         // A sure-kill candidate is checked against every sure-kill already kept in this pass. The
         // first conflict demotes it to sure-hit, as normalized for that candidate.
         if (mode == DomainImbueMode.SURE_KILL) {
            for (DomainImbueCandidate sureKillCandidate : sureKillCandidates) {
               if (!DomainImbueCatalog.canCoexistSureKill(player, sureKillCandidate, candidate, topology)) {
                  mode = DomainImbueCatalog.normalizeModeForCandidate(candidate, DomainImbueMode.SURE_HIT, maxMode);
                  break;
               }
            }
         }

         // The cost is taken after any demotion. With capacity 60 and costs 40, 30 and 20 in
         // order, the 30 is disabled because 40+30 > 60, and the 20 is kept because 40+20 = 60 is
         // not over the limit.
         double cost = candidate.capacityCost(mode);
         if (mode != DomainImbueMode.DISABLED && used + cost > capacity) {
            mode = DomainImbueMode.DISABLED;
            cost = 0.0;
         }

         // Only sure-kill candidates that survived the capacity check join the conflict list, so a
         // candidate dropped for capacity blocks no later one.
         if (mode == DomainImbueMode.SURE_KILL) {
            sureKillCandidates.add(candidate);
         }

         used += cost;
         changed |= DomainImbueService.setStoredDomainImbueModeId(player, candidate.assignmentKey(), mode.id(), topology);
         // Disabled candidates lose their descriptor. Active ones have it rewritten from the
         // current snapshot, which lets a later session recover them from stored descriptors
         // alone.
         if (mode == DomainImbueMode.DISABLED) {
            changed |= DomainImbueService.clearStoredDomainImbueDescriptor(player, candidate.assignmentKey(), topology);
         } else {
            changed |= DomainImbueService.rememberCandidate(player, candidate, topology);
         }
      }

      return changed;
   }

   /**
    * Reorders candidates only when the config domain id is 1 and a closed barrier is selected;
    * otherwise the input order is returned unchanged. The normalization pass gives earlier entries
    * first claim on capacity and on sure-kill slots.
    */
   private static List<DomainImbueCandidate> orderCandidatesForSureKillNormalization(
      ServerPlayer player,
      List<DomainImbueCandidate> candidates,
      DomainImbueTopology activeTopology
   ) {
      if (DomainImbueCatalog.resolveConfigDomainId(player) != 1
         || DomainImbueCatalog.isOpenBarrierSelected(player, activeTopology)) {
         return candidates;
      }

      List<DomainImbueCandidate> orderedCandidates = new ArrayList<>(candidates);
      // List.sort is stable: skill 106 comes first, skill 105 second, and every other candidate
      // keeps its original relative order after them.
      orderedCandidates.sort((first, second) -> Integer.compare(
         DomainImbueService.closedSukunaSureKillPriority(first),
         DomainImbueService.closedSukunaSureKillPriority(second)
      ));
      return orderedCandidates;
   }

   /**
    * Lower values sort first: 0 for skill 106, 1 for skill 105, 2 for everything else.
    */
   private static int closedSukunaSureKillPriority(DomainImbueCandidate candidate) {
      if (candidate.skillId() == 106) {
         return 0;
      }
      return candidate.skillId() == 105 ? 1 : 2;
   }

   /**
    * Called when a barrier starts. The domain id is the persistent "select" double rounded to an
    * int. The method returns true only when a new session was written. A session already latched
    * for the same domain and runtime topology is kept, so its assignments and session id stay
    * stable across repeated starts. A session for any other domain or topology is overwritten.
    */
   public static boolean latchDomainImbueSessionAtBarrierStart(Entity entity) {
      if (entity instanceof ServerPlayer player && !player.m_9236_().m_5776_()) {
         CompoundTag data = player.getPersistentData();
         int domainId = (int)Math.round(data.m_128459_("select"));
         // shouldLatchDomainImbueSessionAtBarrierStart only requires a positive domain id. Ids of
         // 0 or below never latch.
         return !DomainImbueService.shouldLatchDomainImbueSessionAtBarrierStart(domainId, data.m_128459_("cnt3"))
            ? false
            : DomainImbueService.hasLatchedDomainImbueSessionForDomain(player, domainId, DomainImbueService.resolveRuntimeTopology(player))
               ? false
               : DomainImbueService.createDomainImbueSession(
                  player,
                  domainId,
                  DomainImbueService.resolveRuntimeTopology(player),
                  DomainImbueService.collectStoredRuntimeAssignmentsForSession(player, DomainImbueService.resolveRuntimeTopology(player))
               );
      } else {
         return false;
      }
   }

   /**
    * Creates a session lazily when the player has an active sure-hit but no session matching the
    * current domain and topology. The domain comes from the skill domain, else from the selected
    * domain. A result of 0 or below creates nothing. Returns true only when a session was written.
    * The query methods call this so that reads made during sure-hit see a frozen snapshot.
    */
   public static boolean ensureActiveDomainImbueSession(ServerPlayer player) {
      if (player != null && !player.m_9236_().m_5776_()) {
         if (!DomainStateView.of(player).hasSureHit()) {
            return false;
         } else if (DomainImbueService.findMatchingLatchedDomainImbueSession(player) != null) {
            return false;
         } else {
            int domainId = DomainImbueService.resolveRuntimeSessionDomainId(player);
            if (domainId <= 0) {
               return false;
            } else {
               DomainImbueTopology topology = DomainImbueService.resolveRuntimeTopology(player);
               return DomainImbueService.createDomainImbueSession(
                  player, domainId, topology, DomainImbueService.collectStoredRuntimeAssignmentsForSession(player, topology)
               );
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Returns a detached copy, so changes made by the caller and later changes to the stored tag
    * stay apart. Null entity or no stored compound gives null.
    */
   @Nullable
   static CompoundTag copyLatchedDomainImbueSession(Entity entity) {
      return entity == null ? null : copyLatchedDomainImbueSession(entity.getPersistentData());
   }

   @Nullable
   static CompoundTag copyLatchedDomainImbueSession(CompoundTag data) {
      // Yields null unless the session key holds a compound. A copy is returned rather than the
      // stored tag.
      return data != null && data.m_128425_("jja_domain_imbue_session", 10) ? data.m_128469_("jja_domain_imbue_session").m_6426_() : null;
   }

   /**
    * Stores a copy of the given session. A null or empty session is ignored, so this never clears
    * an existing session.
    */
   static void restoreLatchedDomainImbueSession(Entity entity, @Nullable CompoundTag session) {
      if (entity != null && session != null && !session.m_128456_()) {
         entity.getPersistentData().m_128365_("jja_domain_imbue_session", session.m_6426_());
      }
   }

   /**
    * Builds and stores a session. It overwrites any previous session tag and returns false only
    * for a null player or a domain id of 0 or below. The topology goes through
    * resolveRequestedTopology, so players without topology scoping always get the default key.
    */
   private static boolean createDomainImbueSession(
      ServerPlayer player, int domainId, DomainImbueTopology topology, List<DomainImbueService.RuntimeAssignment> assignments
   ) {
      if (player != null && domainId > 0) {
         DomainImbueTopology resolvedTopology = DomainImbueService.resolveRequestedTopology(player, topology.key());
         ListTag assignmentDescriptors = new ListTag();

         // Each descriptor holds the full candidate plus its modeId. The session can therefore be
         // read back even after the technique is no longer collectable.
         for (DomainImbueService.RuntimeAssignment assignment : assignments) {
            CompoundTag descriptor = DomainImbueService.writeCandidateDescriptor(assignment.candidate());
            descriptor.m_128405_("modeId", assignment.mode().id());
            assignmentDescriptors.add(descriptor);
         }

         CompoundTag session = new CompoundTag();
         // A new random sessionId is generated on every creation. Callers that captured an older
         // id are rejected by matchesActiveSession.
         session.m_128359_("sessionId", UUID.randomUUID().toString());
         session.m_128405_("domainId", domainId);
         session.m_128359_("topology", resolvedTopology.key());
         session.m_128365_("assignments", assignmentDescriptors);
         player.getPersistentData().m_128365_("jja_domain_imbue_session", session);
         return true;
      } else {
         return false;
      }
   }

   public static void clearLatchedDomainImbueSession(Entity entity) {
      if (entity != null) {
         // Removing the tag also lifts the mutation lock.
         entity.getPersistentData().m_128473_("jja_domain_imbue_session");
      }
   }

   /**
    * Builds the live candidate list in three groups: native domain candidates with display names
    * and runtime snapshots, then the active native domain entry taken from the latched session if
    * that key is missing, then registration candidates that pass isDomainImbueCandidate and the
    * catalog's normal-candidate check. A null player gives an empty list. The result is immutable,
    * and registration entries are not de-duplicated.
    */
   public static List<DomainImbueCandidate> collectCandidates(ServerPlayer player) {
      if (player == null) {
         return List.of();
      } else {
         List<DomainImbueCandidate> candidates = new ArrayList<>();
         List<TechniqueRegistrationCandidate> rawCandidates = JjaSkillManagementProbe.collectRawRegistrationCandidatesForDomainImbue(player);

         for (DomainImbueCandidate candidate : DomainImbueCatalog.collectNativeCandidates(player, rawCandidates)) {
            candidates.add(DomainImbueService.withRuntimeSnapshot(player, DomainImbueService.withDisplayName(player, candidate)));
         }

         DomainImbueService.appendActiveNativeDomainCandidate(player, candidates);

         for (TechniqueRegistrationCandidate candidate : rawCandidates) {
            if (DomainImbueService.isDomainImbueCandidate(candidate)) {
               int skillId = OkkotsuRegisteredCopiedTechniqueService.resolveCandidateSkillId(
                  candidate.curseTechniqueId(), candidate.selectTechniqueId()
               );
               if (DomainImbueCatalog.isNormalCandidateAllowed(player, candidate, skillId)) {
                  DomainImbueCandidate domainCandidate = DomainImbueService.toDomainCandidate(player, candidate);
                  candidates.add(domainCandidate);
               }
            }
         }

         return List.copyOf(candidates);
      }
   }

   /**
    * Adds the candidates carried by a latched session, so the menu still lists techniques frozen
    * in the current domain.
    */
   private static List<DomainImbueCandidate> collectCandidatesForView(ServerPlayer player) {
      return DomainImbueService.appendLatchedRuntimeCandidates(player, DomainImbueService.collectCandidates(player));
   }

   /**
    * Returns the first runtime assignment whose mode id is at least the minimum's id, or null. The
    * comparison is numeric, so any higher id meets a lower minimum. The order follows
    * collectRuntimeAssignments.
    */
   public static DomainImbueCandidate findAssignedCandidate(ServerPlayer player, DomainImbueMode minimumMode) {
      if (com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player) && minimumMode != null) {
         for (DomainImbueService.RuntimeAssignment assignment : DomainImbueService.collectRuntimeAssignments(player)) {
            if (assignment.mode().id() >= minimumMode.id()) {
               return assignment.candidate();
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Same test as findAssignedCandidate(player, minimumMode), but every match is returned, as an
    * immutable list.
    */
   public static List<DomainImbueCandidate> findAssignedCandidates(ServerPlayer player, DomainImbueMode minimumMode) {
      if (com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player) && minimumMode != null) {
         List<DomainImbueCandidate> assignedCandidates = new ArrayList<>();

         for (DomainImbueService.RuntimeAssignment assignment : DomainImbueService.collectRuntimeAssignments(player)) {
            if (assignment.mode().id() >= minimumMode.id()) {
               assignedCandidates.add(assignment.candidate());
            }
         }

         return List.copyOf(assignedCandidates);
      } else {
         return List.of();
      }
   }

   public static boolean isSkillAssigned(ServerPlayer player, int skillId, DomainImbueMode minimumMode) {
      // The skill overload stops at the first assignment with that skill id, so a later duplicate
      // at a higher mode is not considered.
      return findAssignedCandidate(player, skillId, minimumMode) != null;
   }

   /**
    * The first runtime assignment with this key decides the result. If it is below the minimum,
    * the answer is false even when another assignment with the same key would qualify.
    */
   public static boolean isAssignmentActive(ServerPlayer player, String assignmentKey, DomainImbueMode minimumMode) {
      if (player != null && assignmentKey != null && !assignmentKey.isEmpty() && minimumMode != null) {
         if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
            return false;
         } else {
            for (DomainImbueService.RuntimeAssignment assignment : DomainImbueService.collectRuntimeAssignments(player)) {
               if (assignment.candidate().assignmentKey().equals(assignmentKey)) {
                  return assignment.mode().id() >= minimumMode.id();
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * An empty string stands for "no matching session". Callers check isBlank on the result.
    */
   static String resolveActiveSessionId(ServerPlayer player) {
      CompoundTag session = DomainImbueService.findMatchingLatchedDomainImbueSession(player);
      return session == null ? "" : session.m_128461_("sessionId");
   }

   static boolean matchesActiveSession(ServerPlayer player, String sessionId) {
      // A blank id never matches, even though resolveActiveSessionId returns "" when there is no
      // session.
      return sessionId != null && !sessionId.isBlank() && sessionId.equals(resolveActiveSessionId(player));
   }

   public static boolean hasAssignedTechnique(ServerPlayer player) {
      if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
         return false;
      } else {
         for (DomainImbueService.RuntimeAssignment assignment : DomainImbueService.collectRuntimeAssignments(player)) {
            if (assignment.mode() != DomainImbueMode.DISABLED) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * May create a session as a side effect. It returns true only for curse technique ids 18, 33 or
    * 37, during an active sure-hit, with a live session in which that technique's native key holds
    * sure-kill.
    */
   public static boolean shouldForceNativeSummonEnhancement(ServerPlayer player, int curseTechniqueId) {
      DomainImbueService.ensureActiveDomainImbueSession(player);
      return player != null
         && (curseTechniqueId == 18 || curseTechniqueId == 33 || curseTechniqueId == 37)
         && DomainStateView.of(player).hasSureHit()
         && !DomainImbueService.resolveActiveSessionId(player).isBlank()
         && DomainImbueService.isAssignmentActive(
            player, DomainImbueCatalog.nativeAssignmentKey(curseTechniqueId), DomainImbueMode.SURE_KILL
         );
   }

   public static boolean shouldRunHakariNativeDomainActive(Entity entity) {
      // Fixed domain id 29 fed to the generic native check.
      return DomainImbueService.shouldRunAssignedNativeDomainActive(entity, 29);
   }

   /**
    * Requires a sure-hit, a session, and the native assignment key for domainId at sure-kill.
    * Ensuring the session first means a sure-hit started without a barrier-start latch still gets
    * a snapshot.
    */
   public static boolean shouldRunAssignedNativeDomainActive(Entity entity, int domainId) {
      if (entity instanceof ServerPlayer player && DomainStateView.of(player).hasSureHit()) {
         DomainImbueService.ensureActiveDomainImbueSession(player);
         return !DomainImbueService.resolveActiveSessionId(player).isBlank()
            && DomainImbueService.isAssignmentActive(
               player, DomainImbueCatalog.nativeAssignmentKey(domainId), DomainImbueMode.SURE_KILL
            );
      } else {
         return false;
      }
   }

   /**
    * Unlike shouldRunAssignedNativeDomainActive, the domain id comes from the runtime state (skill
    * domain, then selected domain), and it must be a native domain id in the catalog.
    */
   public static boolean shouldRunNativeSureHitEffect(Entity entity) {
      if (entity instanceof ServerPlayer player && DomainStateView.of(player).hasSureHit()) {
         DomainImbueService.ensureActiveDomainImbueSession(player);
         if (DomainImbueService.resolveActiveSessionId(player).isBlank()) {
            return false;
         } else {
            int domainId = DomainImbueService.resolveRuntimeSessionDomainId(player);
            return DomainImbueCatalog.isNativeDomainId(domainId)
               && DomainImbueService.isAssignmentActive(player, DomainImbueCatalog.nativeAssignmentKey(domainId), DomainImbueMode.SURE_KILL);
         }
      } else {
         return false;
      }
   }

   /**
    * Goes through runtime assignments in order. The first one with the given skill id decides: the
    * candidate if its mode meets the minimum, otherwise null. Skill ids of 0 or below and a null
    * minimum return null.
    */
   public static DomainImbueCandidate findAssignedCandidate(ServerPlayer player, int skillId, DomainImbueMode minimumMode) {
      if (skillId > 0 && minimumMode != null) {
         if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
            return null;
         } else {
            for (DomainImbueService.RuntimeAssignment assignment : DomainImbueService.collectRuntimeAssignments(player)) {
               if (assignment.candidate().skillId() == skillId) {
                  return assignment.mode().id() >= minimumMode.id() ? assignment.candidate() : null;
               }
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Session-bound lookup. The caller's sessionId must equal the active session's id, and the key
    * must be active at the minimum before a candidate is returned. A value captured during an
    * earlier domain therefore resolves to null after a new session is created.
    */
   public static DomainImbueCandidate findAssignedCandidate(
      ServerPlayer player, String assignmentKey, String sessionId, DomainImbueMode minimumMode
   ) {
      if (assignmentKey == null || assignmentKey.isBlank() || minimumMode == null) {
         return null;
      } else if (!DomainImbueService.matchesActiveSession(player, sessionId)) {
         return null;
      } else if (!DomainImbueService.isAssignmentActive(player, assignmentKey, minimumMode)) {
         return null;
      } else {
         for (DomainImbueService.RuntimeAssignment assignment : DomainImbueService.collectRuntimeAssignments(player)) {
            DomainImbueCandidate candidate = assignment.candidate();
            if (assignment.mode().id() >= minimumMode.id() && candidate.assignmentKey().equals(assignmentKey)) {
               return candidate;
            }
         }

         return null;
      }
   }

   /**
    * Like the key-only session lookup, but the returned candidate must also carry the given skill
    * id. It requires a positive skill id and a non-blank key.
    */
   public static DomainImbueCandidate findAssignedCandidate(
      ServerPlayer player, int skillId, String assignmentKey, String sessionId, DomainImbueMode minimumMode
   ) {
      if (skillId > 0 && assignmentKey != null && !assignmentKey.isBlank() && minimumMode != null) {
         if (!DomainImbueService.matchesActiveSession(player, sessionId)) {
            return null;
         } else if (!DomainImbueService.isAssignmentActive(player, assignmentKey, minimumMode)) {
            return null;
         } else {
            for (DomainImbueService.RuntimeAssignment assignment : DomainImbueService.collectRuntimeAssignments(player)) {
               DomainImbueCandidate candidate = assignment.candidate();
               if (assignment.mode().id() >= minimumMode.id()
                  && candidate.skillId() == skillId
                  && candidate.assignmentKey().equals(assignmentKey)) {
                  return candidate;
               }
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Logs which primitive a candidate resolved to, as "primitive-" plus the lowercase enum name,
    * or "primitive-unknown" for null. A null candidate logs nothing.
    */
   static void debugLogPrimitiveResolution(
      ServerPlayer player, DomainImbueCandidate candidate, DomainImbuedTechniqueExecutionSupport.Primitive primitive, DomainImbueMode mode
   ) {
      if (candidate != null) {
         DomainImbueService.debugLog(
            "primitive-" + (primitive == null ? "unknown" : primitive.name().toLowerCase(Locale.ROOT)),
            player,
            candidate.skillId(),
            candidate.effect(),
            candidate.rawCost(),
            candidate.shikigamiName(),
            candidate.shikigamiHp(),
            mode,
            DomainImbueService.resolveActiveSessionId(player)
         );
      }
   }

   /**
    * One 40-tick step per started 75 of raw cost, with at least one step. A raw cost of 100 gives
    * ceil(1.33)=2 steps and 80 ticks. A cost of 0 or a negative cost is clamped to 0, and then to
    * one step: 40 ticks.
    */
   private static int resolveBaseAutoIntervalTicks(double rawCost) {
      return Math.max((int)Math.ceil(Math.max(rawCost, 0.0) / 75.0), 1) * 40;
   }

   /**
    * The base interval is scaled by the efficiency multiplier and divided by 5, rounding up, with
    * a floor of 1. A raw cost of 100 at a multiplier of 1.0 gives ceil(80/5)=16 ticks, and a cost
    * of 0 gives 8.
    */
   public static int resolveAutoIntervalTicks(ServerPlayer player, double rawCost) {
      int baseInterval = resolveBaseAutoIntervalTicks(rawCost);
      double efficiencyMultiplier = resolveDomainAutoEfficiencyMultiplier(player);
      return Math.max(1, (int)Math.ceil(baseInterval * efficiencyMultiplier / 5.0));
   }

   /**
    * A null player uses a neutral 1.0. Otherwise the multiplier comes from CursePowerScalingRules,
    * given the player's CT-used progression, the upgrade-difficulty game rule and whether CE
    * efficiency scaling is enabled.
    */
   private static double resolveDomainAutoEfficiencyMultiplier(ServerPlayer player) {
      if (player == null) {
         return 1.0;
      } else {
         int jujutsuUpgradeDifficulty = player.m_9236_().m_46469_().m_46215_(Objects.requireNonNull(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY));
         return CursePowerScalingRules.resolveBaseTechniqueEfficiencyMultiplier(
            com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi.getCtUsed(player),
            jujutsuUpgradeDifficulty,
            com.miravio.jja.feature.jja.resource.ce.CeScalingConfig.isCeEfficiencyScalingEnabled()
         );
      }
   }

   /**
    * Seeds default assignments in each configured topology of a player entity and reports whether
    * anything changed. Non-players return false.
    */
   public static boolean ensureInitialAssignment(Entity entity) {
      if (entity instanceof ServerPlayer player) {
         boolean changed = false;

         for (DomainImbueTopology topology : DomainImbueService.resolveConfiguredTopologies(player)) {
            changed |= DomainImbueService.ensureInitialAssignment(player, topology);
         }

         return changed;
      } else {
         return false;
      }
   }

   /**
    * Runs once per initialization key, which joins the storage scope and the config domain id. It
    * does nothing when the key is empty, the scope is already marked, or the player lacks addon
    * stats. If any candidate already has a stored active mode, the scope is only marked
    * initialized.
    */
   private static boolean ensureInitialAssignment(ServerPlayer player, DomainImbueTopology topology) {
      String domainKey = DomainImbueService.resolveInitializationKey(player, topology);
      if (com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)
         && !domainKey.isEmpty()
         && !com.miravio.jja.feature.player.state.JjaPlayerStateApi.isDomainImbueInitialized(player, domainKey)) {
         List<DomainImbueCandidate> candidates = DomainImbueService.collectCandidates(player);
         if (DomainImbueService.hasStoredActiveAssignment(player, candidates, topology)) {
            return com.miravio.jja.feature.player.state.JjaPlayerStateApi.markDomainImbueInitialized(player, domainKey);
         } else {
            // Each catalog-chosen initial candidate is tried at its highest allowed mode.
            // Sure-kill falls back to sure-hit when the runtime cannot run sure-kill for it.
            List<DomainImbueCandidate> initialCandidates = DomainImbueCatalog.resolveInitialCandidates(player, candidates, topology);
            DomainImbueMode maxMode = DomainImbueService.resolveMaxMode(player);
            boolean changed = false;

         for (DomainImbueCandidate candidate : initialCandidates) {
            DomainImbueMode targetMode = DomainImbueCatalog.resolveCandidateMaxMode(candidate, maxMode);
            if (targetMode == DomainImbueMode.SURE_KILL && !DomainImbuedTechniqueRuntimeService.isSureKillRuntimeSupported(candidate)) {
               targetMode = DomainImbueCatalog.normalizeModeForCandidate(candidate, DomainImbueMode.SURE_HIT, maxMode);
            }

            // fitsCapacity reads the stored modes, including those written earlier in this loop,
            // so later initial candidates see the budget already used by earlier ones.
            if (targetMode != DomainImbueMode.DISABLED && DomainImbueService.fitsCapacity(player, candidates, candidate, targetMode, maxMode, topology)) {
               changed |= DomainImbueService.setStoredDomainImbueModeId(player, candidate.assignmentKey(), targetMode.id(), topology);
               changed |= DomainImbueService.rememberCandidate(player, candidate, topology);
            }
         }

            // The scope is marked initialized only if something was written or there was nothing
            // to seed. When no candidate fit, for example at 0 capacity, the seeding is retried on
            // a later call.
            if (changed || initialCandidates.isEmpty()) {
               changed |= com.miravio.jja.feature.player.state.JjaPlayerStateApi.markDomainImbueInitialized(player, domainKey);
            }

            if (changed) {
               // Normalization runs only after writes, to apply coexistence and priority order to
               // the seeded modes.
               changed |= DomainImbueService.normalizeRuntimeAssignments(player, topology);
            }

            return changed;
         }
      } else {
         return false;
      }
   }

   /**
    * Null gives DISABLED. When DomainHardmodeService suppresses domain activity, the cap is
    * SURE_HIT; otherwise it is SURE_KILL.
    */
   public static DomainImbueMode resolveMaxMode(Entity entity) {
      if (entity == null) {
         return DomainImbueMode.DISABLED;
      } else {
         return DomainHardmodeService.shouldSuppressDomainActive(entity) ? DomainImbueMode.SURE_HIT : DomainImbueMode.SURE_KILL;
      }
   }

   public static double resolveCapacity(Entity entity) {
      return resolveCapacityFromEffectiveStrength(resolveEffectiveStrength(entity));
   }

   static double resolveCapacityFromEffectiveStrength(int effectiveStrength) {
      // 20 capacity units per effective level. Level 3 gives 60, and level 0 gives 0, which leaves
      // room only for zero-cost modes.
      return 20.0 * Math.max(0, effectiveStrength);
   }

   /**
    * The level is the effect amplifier plus one, because the amplifier starts at 0 for the first
    * level. No effect, or a non-living entity, gives 0.
    */
   public static int resolveEffectiveStrength(Entity entity) {
      if (!(entity instanceof LivingEntity livingEntity)) {
         return 0;
      }
      MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
      return strength == null ? 0 : Math.max(0, strength.m_19564_() + 1);
   }

   /**
    * Filters registration candidates. EXCLUDED eligibility is always rejected. Otherwise the
    * select id must be positive and not 20 or 21. A passive candidate needs ELIGIBLE or a passive
    * allowance for its skill. A physical one needs ELIGIBLE. A cost of zero or below needs the
    * passive allowance. The explicit utility exclusions apply last.
    */
   static boolean isDomainImbueCandidate(TechniqueRegistrationCandidate candidate) {
      if (candidate != null && candidate.domainImbueEligibility() != DomainImbueEligibility.EXCLUDED) {
         boolean semanticEligible = candidate.domainImbueEligibility() == DomainImbueEligibility.ELIGIBLE;
         int skillId = OkkotsuRegisteredCopiedTechniqueService.resolveCandidateSkillId(
            candidate.curseTechniqueId(), candidate.selectTechniqueId()
         );
         boolean passiveAllowed = DomainImbueCatalog.isPassiveNormalCandidateAllowed(skillId);
         // 20 and 21 are the values of DOMAIN_EXPANSION_SELECT_ID and DOMAIN_RELEASE_SELECT_ID.
         if (candidate.selectTechniqueId() > 0
            && candidate.selectTechniqueId() != 20
            && candidate.selectTechniqueId() != 21
            && (!candidate.passive() || semanticEligible || passiveAllowed)
            && (semanticEligible || !candidate.physical())
            && (!(candidate.cost() <= 0.0) || passiveAllowed)) {
            return DomainImbueService.isExplicitDomainImbueUtilityExclusion(candidate, skillId) ? false : true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * The assignment key is "curse|select|name". Effect, shikigami name and HP start as 0, "" and
    * 0, and withRuntimeSnapshot may fill them afterwards.
    */
   private static DomainImbueCandidate toDomainCandidate(ServerPlayer player, TechniqueRegistrationCandidate candidate) {
      int skillId = OkkotsuRegisteredCopiedTechniqueService.resolveCandidateSkillId(
         candidate.curseTechniqueId(), candidate.selectTechniqueId()
      );
      return DomainImbueService.withRuntimeSnapshot(
         player,
         new DomainImbueCandidate(
            DomainImbueService.assignmentKey(candidate),
            candidate.curseTechniqueId(),
            candidate.selectTechniqueId(),
            skillId,
            candidate.canonicalName(),
            DomainImbueService.resolveDisplayName(player, candidate.curseTechniqueId(), candidate.selectTechniqueId(), candidate.canonicalName()),
            candidate.cost(),
            0.0,
            "",
            0.0
         )
      );
   }

   /**
    * Fills in a display name only when the current one is blank. Any other candidate, and null, is
    * returned as is.
    */
   private static DomainImbueCandidate withDisplayName(ServerPlayer player, DomainImbueCandidate candidate) {
      if (candidate != null && candidate.displayName().isBlank()) {
         String displayName = DomainImbueService.resolveDisplayName(
            player, candidate.curseTechniqueId(), candidate.selectTechniqueId(), candidate.canonicalName()
         );
         return new DomainImbueCandidate(
            candidate.assignmentKey(),
            candidate.curseTechniqueId(),
            candidate.selectTechniqueId(),
            candidate.skillId(),
            candidate.canonicalName(),
            displayName,
            candidate.rawCost(),
            candidate.effect(),
            candidate.shikigamiName(),
            candidate.shikigamiHp(),
            candidate.nativeDomainTechnique()
         );
      } else {
         return candidate;
      }
   }

   private static String resolveDisplayName(ServerPlayer player, int curseTechniqueId, int selectTechniqueId, String canonicalName) {
      return JjaTechniqueDisplayNameResolver.resolveDisplayName(player, curseTechniqueId, selectTechniqueId, canonicalName);
   }

   /**
    * Refreshes the cost and payload fields from live sources. A copied technique stored in the
    * Okkotsu inventory overrides raw cost, effect, shikigami name and HP. Failing that, a
    * non-native candidate with a generated ranged-ammo descriptor takes the entity type id and
    * health as its shikigami fields. Otherwise the values pass through unchanged.
    */
   private static DomainImbueCandidate withRuntimeSnapshot(ServerPlayer player, DomainImbueCandidate candidate) {
      if (candidate == null) {
         return null;
      } else {
         double rawCost = candidate.rawCost();
         double effect = candidate.effect();
         String shikigamiName = candidate.shikigamiName();
         double shikigamiHp = candidate.shikigamiHp();
         OkkotsuRikaInventoryService.CopiedTechniqueEntry copiedEntry = OkkotsuRikaInventoryService.findCopiedTechnique(player, candidate.skillId());
         if (copiedEntry != null) {
            rawCost = copiedEntry.rawCost();
            effect = copiedEntry.effect();
            shikigamiName = copiedEntry.shikigamiName();
            shikigamiHp = copiedEntry.shikigamiHp();
            // The SURE_KILL mode here is only a label for the log line. It says nothing about the
            // candidate's assigned mode.
            DomainImbueService.debugLog(
               "snapshot-copied-item",
               player,
               candidate.skillId(),
               effect,
               rawCost,
               shikigamiName,
               shikigamiHp,
               DomainImbueMode.SURE_KILL,
               DomainImbueService.resolveActiveSessionId(player)
            );
         } else if (!candidate.nativeDomainTechnique()) {
            UpstreamTechniqueSelectionMetadata.DomainRangedAmmoDescriptor descriptor = DomainImbuedTechniqueExecutionSupport.resolveGeneratedRangedAmmoDescriptor(candidate.skillId());
            if (descriptor != null) {
               shikigamiName = descriptor.entityTypeId();
               shikigamiHp = descriptor.health();
               DomainImbueService.debugLog(
                  "snapshot-generated-ranged-ammo",
                  player,
                  candidate.skillId(),
                  effect,
                  rawCost,
                  shikigamiName,
                  shikigamiHp,
                  DomainImbueMode.SURE_KILL,
                  DomainImbueService.resolveActiveSessionId(player)
               );
            }
         }

         return new DomainImbueCandidate(
            candidate.assignmentKey(),
            candidate.curseTechniqueId(),
            candidate.selectTechniqueId(),
            candidate.skillId(),
            candidate.canonicalName(),
            candidate.displayName(),
            rawCost,
            effect,
            shikigamiName,
            shikigamiHp,
            candidate.nativeDomainTechnique()
         );
      }
   }

   /**
    * Writes a log line only when the common debug config flag is on and the player is non-null and
    * passes the level check. Null name, mode or session are printed as empty text.
    */
   private static void debugLog(
      String action,
      ServerPlayer player,
      int skillId,
      double effect,
      double rawCost,
      String shikigamiName,
      double shikigamiHp,
      DomainImbueMode mode,
      String sessionId
   ) {
      if ((Boolean)JjaCommonConfig.ENABLE_DEBUG.get() && player != null && !player.m_9236_().m_5776_()) {
         LOGGER.info(
            "[JJA][DomainImbue] action={} player={} skill={} effect={} cost={} shikigami={} hp={} mode={} session={}",
            new Object[]{action, player.m_20149_(), skillId, effect, rawCost, shikigamiName == null ? "" : shikigamiName, shikigamiHp, mode == null ? "" : mode.name(), sessionId == null ? "" : sessionId}
         );
      }
   }

   static boolean shouldLatchDomainImbueSessionAtBarrierStart(int domainId, double cnt3) {
      // Only a positive domain id is required. The cnt3 value does not affect the result.
      return domainId > 0;
   }

   /**
    * True for any stored session, whatever its domain or topology.
    */
   private static boolean hasLatchedDomainImbueSession(ServerPlayer player) {
      return DomainImbueService.findLatchedDomainImbueSession(player) != null;
   }

   /**
    * Matches only a session whose stored domain id equals the positive domainId and whose topology
    * matches under matchesLatchedTopology.
    */
   private static boolean hasLatchedDomainImbueSessionForDomain(ServerPlayer player, int domainId, DomainImbueTopology topology) {
      CompoundTag session = DomainImbueService.findLatchedDomainImbueSession(player);
      return domainId > 0
         && session != null
         && session.m_128451_("domainId") == domainId
         && DomainImbueService.matchesLatchedTopology(player, session, topology);
   }

   @Nullable
   private static CompoundTag findLatchedDomainImbueSession(ServerPlayer player) {
      if (player == null) {
         return null;
      } else {
         CompoundTag data = player.getPersistentData();
         return !data.m_128425_("jja_domain_imbue_session", 10) ? null : data.m_128469_("jja_domain_imbue_session");
      }
   }

   /**
    * Returns the stored session only if it still fits the runtime domain and topology. A session
    * from another domain is ignored by the read paths but still holds the mutation lock.
    */
   @Nullable
   private static CompoundTag findMatchingLatchedDomainImbueSession(ServerPlayer player) {
      CompoundTag session = DomainImbueService.findLatchedDomainImbueSession(player);
      if (session == null) {
         return null;
      } else {
         return DomainImbueService.matchesLatchedRuntimeDomain(player, session) ? session : null;
      }
   }

   /**
    * A latched id of 0 or below never matches. A runtime id of 0 accepts any latched domain, so
    * the session stays readable while no domain is resolvable. A positive runtime id must equal
    * the latched one, and the topology must then match.
    */
   private static boolean matchesLatchedRuntimeDomain(ServerPlayer player, CompoundTag session) {
      int latchedDomainId = session.m_128451_("domainId");
      if (latchedDomainId <= 0) {
         return false;
      } else {
         int runtimeDomainId = DomainImbueService.resolveRuntimeSessionDomainId(player);
         return runtimeDomainId > 0 && runtimeDomainId != latchedDomainId
            ? false
            : DomainImbueService.matchesLatchedTopology(player, session, DomainImbueService.resolveRuntimeTopology(player));
      }
   }

   /**
    * Players without topology scoping match only a session latched under DEFAULT. Scoped players
    * need the exact runtime topology.
    */
   private static boolean matchesLatchedTopology(ServerPlayer player, CompoundTag session, DomainImbueTopology runtimeTopology) {
      DomainImbueTopology latchedTopology = DomainImbueTopology.fromKey(session.m_128461_("topology"));
      if (!DomainImbueService.usesTopologyScopedAssignments(player)) {
         return latchedTopology == DomainImbueTopology.DEFAULT;
      }
      return latchedTopology == runtimeTopology;
   }

   /**
    * Prefers the skill domain and falls back to the selected domain. Anything of 0 or below
    * becomes 0.
    */
   private static int resolveRuntimeSessionDomainId(ServerPlayer player) {
      if (player == null) {
         return 0;
      }
      DomainStateView state = DomainStateView.of(player);
      int skillDomain = state.skillDomain();
      if (skillDomain > 0) {
         return skillDomain;
      }
      int selectedDomain = state.selectedDomain();
      return selectedDomain > 0 ? selectedDomain : 0;
   }

   /**
    * There are three sources, in this order. First a matching latched session. Next, during
    * sure-hit, a session created on demand; if none can be created the result is empty rather than
    * stored modes. Otherwise the stored modes of the runtime topology, normalized for sure-kill
    * support.
    */
   private static List<DomainImbueService.RuntimeAssignment> collectRuntimeAssignments(ServerPlayer player) {
      CompoundTag latchedSession = DomainImbueService.findMatchingLatchedDomainImbueSession(player);
      if (latchedSession != null) {
         return DomainImbueService.collectLatchedRuntimeAssignments(latchedSession);
      } else if (player != null && DomainStateView.of(player).hasSureHit()) {
         DomainImbueService.ensureActiveDomainImbueSession(player);
         latchedSession = DomainImbueService.findMatchingLatchedDomainImbueSession(player);
         return latchedSession != null ? DomainImbueService.collectLatchedRuntimeAssignments(latchedSession) : List.of();
      } else {
         return DomainImbueService.collectStoredRuntimeAssignments(player, DomainImbueService.resolveRuntimeTopology(player));
      }
   }

   private static List<DomainImbueService.RuntimeAssignment> collectLatchedRuntimeAssignments(CompoundTag session) {
      List<DomainImbueService.RuntimeAssignment> assignments = new ArrayList<>();
      // Reads the assignments list as compounds. Entries of any other type are skipped by the
      // instanceof check below.
      ListTag descriptors = session.m_128437_("assignments", 10);

      for (Tag tag : descriptors) {
         if (tag instanceof CompoundTag descriptor) {
            DomainImbueService.RuntimeAssignment assignment = DomainImbueService.readRuntimeAssignment(descriptor);
            if (assignment != null) {
               assignments.add(assignment);
            }
         }
      }

      return List.copyOf(assignments);
   }

   /**
    * Returns null when the descriptor does not rebuild into a candidate, when the modeId entry is
    * missing or has a different tag type, or when the mode is DISABLED. Session lists therefore
    * yield active assignments only.
    */
   @Nullable
   private static DomainImbueService.RuntimeAssignment readRuntimeAssignment(CompoundTag descriptor) {
      DomainImbueCandidate candidate = DomainImbueService.readCandidateDescriptor(descriptor);
      if (candidate != null && descriptor.m_128425_("modeId", 3)) {
         DomainImbueMode mode = DomainImbueMode.fromId(descriptor.m_128451_("modeId"));
         return mode == DomainImbueMode.DISABLED ? null : new DomainImbueService.RuntimeAssignment(candidate, mode);
      } else {
         return null;
      }
   }

   /**
    * Reads each live candidate's stored mode in the topology and downgrades unsupported sure-kill
    * to sure-hit, keeping only non-disabled results. Unlike normalizeRuntimeAssignments it writes
    * nothing and applies no capacity limit.
    */
   private static List<DomainImbueService.RuntimeAssignment> collectStoredRuntimeAssignments(ServerPlayer player, DomainImbueTopology topology) {
      if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
         return List.of();
      } else {
         DomainImbueMode maxMode = DomainImbueService.resolveMaxMode(player);
         List<DomainImbueService.RuntimeAssignment> assignments = new ArrayList<>();

         for (DomainImbueCandidate candidate : DomainImbueService.collectCandidates(player)) {
            DomainImbueMode mode = DomainImbueService.normalizeStoredRuntimeMode(
               candidate,
               DomainImbueMode.fromId(DomainImbueService.getStoredDomainImbueModeId(player, candidate.assignmentKey(), topology)),
               maxMode
            );
            if (mode != DomainImbueMode.DISABLED) {
               assignments.add(new DomainImbueService.RuntimeAssignment(candidate, mode));
            }
         }

         return List.copyOf(assignments);
      }
   }

   /**
    * Session contents are the stored modes of live candidates first, then assignments recovered
    * from stored descriptors. The recovered ones keep techniques that are assigned but not
    * collectable right now. Duplicates are dropped by key and skill.
    */
   private static List<DomainImbueService.RuntimeAssignment> collectStoredRuntimeAssignmentsForSession(ServerPlayer player, DomainImbueTopology topology) {
      if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
         return List.of();
      } else {
         List<DomainImbueService.RuntimeAssignment> assignments = new ArrayList<>();
         Set<String> seen = new HashSet<>();
         DomainImbueService.appendUniqueRuntimeAssignments(assignments, seen, DomainImbueService.collectStoredRuntimeAssignments(player, topology));
         DomainImbueService.appendUniqueRuntimeAssignments(
            assignments,
            seen,
            DomainImbueService.collectStoredDescriptorRuntimeAssignments(player, DomainImbueService.resolveMaxMode(player), topology)
         );
         return List.copyOf(assignments);
      }
   }

   private static void appendUniqueRuntimeAssignments(
      List<DomainImbueService.RuntimeAssignment> assignments, Set<String> seen, List<DomainImbueService.RuntimeAssignment> candidates
   ) {
      for (DomainImbueService.RuntimeAssignment assignment : candidates) {
         DomainImbueCandidate candidate = assignment.candidate();
         // The identity is the assignment key plus skill id, for example "7|3|x|105". The first
         // occurrence wins, so live candidates take precedence over recovered descriptors.
         String key = candidate.assignmentKey() + "|" + candidate.skillId();
         if (seen.add(key)) {
            assignments.add(assignment);
         }
      }
   }

   /**
    * Rebuilds assignments only from stored keys and their descriptors, without needing the
    * candidate to be collectable. Keys outside the scope, missing descriptors and modes that
    * normalize to DISABLED are skipped.
    */
   private static List<DomainImbueService.RuntimeAssignment> collectStoredDescriptorRuntimeAssignments(
      ServerPlayer player, DomainImbueMode maxMode, DomainImbueTopology topology
   ) {
      String storageScopeKey = DomainImbueService.resolveStorageScopeKey(player, topology);
      List<DomainImbueService.RuntimeAssignment> assignments = new ArrayList<>();

      for (String storageKey : com.miravio.jja.feature.player.state.JjaPlayerStateApi.domainImbueAssignmentKeys(player)) {
         if (DomainImbueService.isRecoverableStorageAssignmentKey(storageKey, storageScopeKey)) {
            DomainImbueMode storedMode = DomainImbueMode.fromId(
               com.miravio.jja.feature.player.state.JjaPlayerStateApi.getDomainImbueModeId(player, storageKey)
            );
            CompoundTag descriptor = DomainImbueService.resolveStoredDescriptor(
               player,
               storageKey,
               storageScopeKey,
               DomainImbueService.suppressLegacyAssignmentFallback(player, topology)
            );
            DomainImbueCandidate candidate = DomainImbueService.readCandidateDescriptor(descriptor);
            if (candidate != null) {
               DomainImbueMode mode = DomainImbueService.normalizeStoredRuntimeMode(candidate, storedMode, maxMode);
               if (mode != DomainImbueMode.DISABLED) {
                  assignments.add(new DomainImbueService.RuntimeAssignment(candidate, mode));
               }
            }
         }
      }

      return List.copyOf(assignments);
   }

   /**
    * With a non-empty scope, a key is recoverable when it is scoped to it or is a legacy key for
    * it. With an empty scope, only keys without "||" qualify, which excludes every scoped key.
    */
   private static boolean isRecoverableStorageAssignmentKey(String storageKey, String storageScopeKey) {
      if (storageKey != null && !storageKey.isEmpty()) {
         return storageScopeKey != null && !storageScopeKey.isEmpty()
            ? DomainImbueService.isStorageAssignmentKeyInScope(storageKey, storageScopeKey)
               || DomainImbueService.isLegacyAssignmentKeyForScope(storageKey, storageScopeKey)
            : !storageKey.contains("||");
      } else {
         return false;
      }
   }

   /**
    * Reads the descriptor under the storage key. If that is empty and the legacy fallback is
    * allowed, it retries under the unscoped form of the key. When stripping changes nothing, the
    * empty descriptor is returned.
    */
   private static CompoundTag resolveStoredDescriptor(
      ServerPlayer player, String storageKey, String storageScopeKey, boolean suppressLegacyFallback
   ) {
      CompoundTag descriptor = com.miravio.jja.feature.player.state.JjaPlayerStateApi.getDomainImbueDescriptor(player, storageKey);
      if (descriptor.m_128456_() && !suppressLegacyFallback) {
         String assignmentKey = DomainImbueService.unscopedStorageAssignmentKey(storageKey, storageScopeKey);
         return assignmentKey.equals(storageKey)
            ? descriptor
            : com.miravio.jja.feature.player.state.JjaPlayerStateApi.getDomainImbueDescriptor(player, assignmentKey);
      }
      return descriptor;
   }

   /**
    * Strips the "scope||" prefix when present. "7||7|3|x" with scope "7" gives "7|3|x". Keys
    * without the prefix, or an empty scope, return the key unchanged. Null or empty gives "".
    */
   private static String unscopedStorageAssignmentKey(String storageKey, String storageScopeKey) {
      if (storageKey != null && !storageKey.isEmpty()) {
         if (storageScopeKey != null && !storageScopeKey.isEmpty()) {
            String prefix = storageScopeKey + "||";
            return storageKey.startsWith(prefix) ? storageKey.substring(prefix.length()) : storageKey;
         }
         return storageKey;
      }
      return "";
   }

   /**
    * Catalog normalization first, then sure-kill falls back to sure-hit when the runtime cannot
    * run sure-kill for this candidate.
    */
   private static DomainImbueMode normalizeStoredRuntimeMode(
      DomainImbueCandidate candidate, DomainImbueMode mode, DomainImbueMode maxMode
   ) {
      DomainImbueMode normalized = DomainImbueCatalog.normalizeModeForCandidate(candidate, mode, maxMode);
      return normalized == DomainImbueMode.SURE_KILL && !DomainImbuedTechniqueRuntimeService.isSureKillRuntimeSupported(candidate)
         ? DomainImbueCatalog.normalizeModeForCandidate(candidate, DomainImbueMode.SURE_HIT, maxMode)
         : normalized;
   }

   /**
    * Adds the native candidate of the active domain only when it is missing from the list, and
    * only from a latched session. Nothing is added without a session.
    */
   private static void appendActiveNativeDomainCandidate(ServerPlayer player, List<DomainImbueCandidate> candidates) {
      int domainId = resolveActiveNativeDomainCandidateId(player);
      if (DomainImbueCatalog.isNativeDomainId(domainId)) {
         String assignmentKey = DomainImbueCatalog.nativeAssignmentKey(domainId);
         if (DomainImbueService.findCandidate(candidates, assignmentKey) == null) {
            DomainImbueCandidate candidate = findLatchedCandidate(player, assignmentKey);
            if (candidate != null) {
               candidates.add(DomainImbueService.withRuntimeSnapshot(player, DomainImbueService.withDisplayName(player, candidate)));
            }
         }
      }
   }

   /**
    * Same precedence as resolveRuntimeSessionDomainId: the skill domain first, then the selected
    * domain, and 0 otherwise.
    */
   private static int resolveActiveNativeDomainCandidateId(ServerPlayer player) {
      if (player == null) {
         return 0;
      }
      int skillDomain = DomainStateView.of(player).skillDomain();
      if (skillDomain > 0) {
         return skillDomain;
      }
      int selectedDomain = DomainStateView.of(player).selectedDomain();
      return selectedDomain > 0 ? selectedDomain : 0;
   }

   @Nullable
   private static DomainImbueCandidate findLatchedCandidate(ServerPlayer player, String assignmentKey) {
      // A skill id of 0 means any skill under this key.
      DomainImbueService.RuntimeAssignment assignment = findLatchedAssignment(player, assignmentKey, 0, DomainImbueService.resolveRuntimeTopology(player));
      return assignment == null ? null : assignment.candidate();
   }

   @Nullable
   private static DomainImbueService.RuntimeAssignment findLatchedAssignment(ServerPlayer player, String assignmentKey, int skillId) {
      return DomainImbueService.findLatchedAssignment(player, assignmentKey, skillId, DomainImbueService.resolveRuntimeTopology(player));
   }

   /**
    * Searches the matching session for the first readable active assignment with this key, and
    * with this skill when skillId is positive. The session's topology must equal the requested one
    * after resolution, so the view for one topology never shows modes latched for the other.
    */
   @Nullable
   private static DomainImbueService.RuntimeAssignment findLatchedAssignment(
      ServerPlayer player, String assignmentKey, int skillId, DomainImbueTopology topology
   ) {
      CompoundTag session = DomainImbueService.findMatchingLatchedDomainImbueSession(player);
      if (session == null || !DomainImbueService.matchesLatchedTopology(player, session, DomainImbueService.resolveRequestedTopology(player, topology.key()))) {
         return null;
      }

      ListTag descriptors = session.m_128437_("assignments", 10);
      for (Tag tag : descriptors) {
         if (tag instanceof CompoundTag descriptor) {
            DomainImbueService.RuntimeAssignment assignment = DomainImbueService.readRuntimeAssignment(descriptor);
            if (assignment == null) {
               continue;
            }
            DomainImbueCandidate candidate = assignment.candidate();
            if (candidate.assignmentKey().equals(assignmentKey) && (skillId <= 0 || candidate.skillId() == skillId)) {
               return assignment;
            }
         }
      }
      return null;
   }

   /**
    * Without any session the list is returned unchanged. With one, the candidates of the runtime
    * assignments are merged in, skipping those already present by key and skill.
    */
   private static List<DomainImbueCandidate> appendLatchedRuntimeCandidates(ServerPlayer player, List<DomainImbueCandidate> candidates) {
      if (!DomainImbueService.hasLatchedDomainImbueSession(player)) {
         return candidates;
      } else {
         List<DomainImbueCandidate> merged = new ArrayList<>(candidates);

         for (DomainImbueService.RuntimeAssignment assignment : DomainImbueService.collectRuntimeAssignments(player)) {
            DomainImbueService.appendUniqueRuntimeCandidate(merged, assignment.candidate());
         }

         return List.copyOf(merged);
      }
   }

   /**
    * Identity is the assignment key plus skill id. A null candidate is ignored.
    */
   private static void appendUniqueRuntimeCandidate(List<DomainImbueCandidate> candidates, DomainImbueCandidate candidate) {
      if (candidate != null) {
         for (DomainImbueCandidate existing : candidates) {
            if (existing.assignmentKey().equals(candidate.assignmentKey()) && existing.skillId() == candidate.skillId()) {
               return;
            }
         }

         candidates.add(candidate);
      }
   }

   /**
    * Saves the candidate's full descriptor under its scoped storage key. Session recovery later
    * reads it through collectStoredDescriptorRuntimeAssignments.
    */
   private static boolean rememberCandidate(ServerPlayer player, DomainImbueCandidate candidate, DomainImbueTopology topology) {
      return candidate != null
         && com.miravio.jja.feature.player.state.JjaPlayerStateApi.setDomainImbueDescriptor(
            player,
            DomainImbueService.storageAssignmentKey(player, candidate.assignmentKey(), topology),
            DomainImbueService.writeCandidateDescriptor(candidate)
         );
   }

   private static CompoundTag writeCandidateDescriptor(DomainImbueCandidate candidate) {
      CompoundTag descriptor = new CompoundTag();
      descriptor.m_128359_("assignmentKey", candidate.assignmentKey());
      descriptor.m_128405_("curseTechniqueId", candidate.curseTechniqueId());
      descriptor.m_128405_("selectTechniqueId", candidate.selectTechniqueId());
      descriptor.m_128405_("skillId", candidate.skillId());
      descriptor.m_128359_("canonicalName", candidate.canonicalName());
      descriptor.m_128359_("displayName", candidate.displayName());
      descriptor.m_128347_("rawCost", candidate.rawCost());
      descriptor.m_128347_("effect", candidate.effect());
      descriptor.m_128359_("shikigamiName", candidate.shikigamiName());
      descriptor.m_128347_("shikigamiHp", candidate.shikigamiHp());
      descriptor.m_128379_("nativeDomainTechnique", candidate.nativeDomainTechnique());
      return descriptor;
   }

   /**
    * An empty key or a skill id of 0 or below gives null. This is also what a missing or empty
    * descriptor turns into, which is why callers can pass whatever storage returned.
    */
   private static DomainImbueCandidate readCandidateDescriptor(CompoundTag descriptor) {
      if (descriptor != null && !descriptor.m_128456_()) {
         String assignmentKey = descriptor.m_128461_("assignmentKey");
         int skillId = descriptor.m_128451_("skillId");
         return assignmentKey.isEmpty() || skillId <= 0
            ? null
            : new DomainImbueCandidate(
               assignmentKey,
               descriptor.m_128451_("curseTechniqueId"),
               descriptor.m_128451_("selectTechniqueId"),
               skillId,
               descriptor.m_128461_("canonicalName"),
               descriptor.m_128461_("displayName"),
               descriptor.m_128459_("rawCost"),
               descriptor.m_128459_("effect"),
               descriptor.m_128461_("shikigamiName"),
               descriptor.m_128459_("shikigamiHp"),
               descriptor.m_128471_("nativeDomainTechnique")
            );
      } else {
         return null;
      }
   }

   /**
    * Simulates the total cost if target took targetMode while every other candidate kept its
    * stored mode. Unsupported sure-kill drops to sure-hit, and a sure-kill clashing with a
    * sure-kill target is also demoted. The limit is inclusive: costs of 40 plus a target of 20 fit
    * a capacity of 60.
    */
   private static boolean fitsCapacity(
      ServerPlayer player,
      List<DomainImbueCandidate> candidates,
      DomainImbueCandidate target,
      DomainImbueMode targetMode,
      DomainImbueMode maxMode,
      DomainImbueTopology topology
   ) {
      double used = 0.0;
      double capacity = DomainImbueService.resolveCapacity(player);

      for (DomainImbueCandidate candidate : candidates) {
         DomainImbueMode mode;
         if (candidate.assignmentKey().equals(target.assignmentKey())) {
            mode = DomainImbueCatalog.normalizeModeForCandidate(candidate, targetMode, maxMode);
         } else {
            mode = DomainImbueCatalog.normalizeModeForCandidate(
               candidate, DomainImbueMode.fromId(DomainImbueService.getStoredDomainImbueModeId(player, candidate.assignmentKey(), topology)), maxMode
            );
            if (mode == DomainImbueMode.SURE_KILL && !DomainImbuedTechniqueRuntimeService.isSureKillRuntimeSupported(candidate)) {
               mode = DomainImbueCatalog.normalizeModeForCandidate(candidate, DomainImbueMode.SURE_HIT, maxMode);
            }

            if (targetMode == DomainImbueMode.SURE_KILL
               && mode == DomainImbueMode.SURE_KILL
               && !DomainImbueCatalog.canCoexistSureKill(player, candidate, target, topology)) {
               mode = DomainImbueCatalog.normalizeModeForCandidate(candidate, DomainImbueMode.SURE_HIT, maxMode);
            }
         }

         double cost = candidate.capacityCost(mode);
         used += cost;
      }

      return used <= capacity;
   }

   /**
    * Steps through the catalog's mode order, at most once per enum value. DISABLED is always
    * accepted. Sure-kill is skipped when the runtime cannot run it. Any other mode is taken only
    * if it fits capacity. Wrapping back to current, or running out of attempts, keeps current.
    */
   private static DomainImbueMode resolveNextAssignableMode(
      ServerPlayer player,
      List<DomainImbueCandidate> candidates,
      DomainImbueCandidate target,
      DomainImbueMode current,
      DomainImbueMode maxMode,
      boolean reverse,
      DomainImbueTopology topology
   ) {
      DomainImbueMode next = current;

      for (int attempts = 0; attempts < DomainImbueMode.values().length; attempts++) {
         next = reverse
            ? DomainImbueCatalog.previousModeForCandidate(target, next, maxMode)
            : DomainImbueCatalog.nextModeForCandidate(target, next, maxMode);
         if (next == current) {
            return current;
         }

         if (next != DomainImbueMode.SURE_KILL || DomainImbuedTechniqueRuntimeService.isSureKillRuntimeSupported(target)) {
            if (next == DomainImbueMode.DISABLED || DomainImbueService.fitsCapacity(player, candidates, target, next, maxMode, topology)) {
               return next;
            }
         }
      }

      // When no step qualified, the stored assignments are still normalized before current is
      // returned.
      DomainImbueService.normalizeRuntimeAssignments(player, topology);
      return current;
   }

   /**
    * Adds the capacity cost of each candidate at its view mode, latched or stored. No trimming
    * happens here, so the sum can exceed capacity when the stored modes were never normalized.
    */
   private static double resolveUsedCapacity(ServerPlayer player, List<DomainImbueCandidate> candidates, DomainImbueMode maxMode, DomainImbueTopology topology) {
      if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
         return 0.0;
      } else {
         double used = 0.0;

         for (DomainImbueCandidate candidate : candidates) {
            DomainImbueMode mode = DomainImbueService.resolveViewMode(player, candidate, maxMode, topology);
            double cost = candidate.capacityCost(mode);
            used += cost;
         }

         return used;
      }
   }

   /**
    * A latched assignment for this topology takes precedence over storage. Stored modes are
    * normalized for the candidate's catalog limits only, not for sure-kill runtime support.
    */
   private static DomainImbueMode resolveViewMode(ServerPlayer player, DomainImbueCandidate candidate, DomainImbueMode maxMode, DomainImbueTopology topology) {
      DomainImbueService.RuntimeAssignment latchedAssignment = findLatchedAssignment(player, candidate.assignmentKey(), candidate.skillId(), topology);
      if (latchedAssignment != null) {
         return DomainImbueCatalog.normalizeModeForCandidate(candidate, latchedAssignment.mode(), maxMode);
      } else if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player)) {
         return DomainImbueMode.DISABLED;
      } else {
         return DomainImbueCatalog.normalizeModeForCandidate(
            candidate, DomainImbueMode.fromId(DomainImbueService.getStoredDomainImbueModeId(player, candidate.assignmentKey(), topology)), maxMode
         );
      }
   }

   /**
    * True when any candidate has a stored mode id above DISABLED's in this topology. The legacy
    * fallback counts too.
    */
   private static boolean hasStoredActiveAssignment(
      ServerPlayer player, List<DomainImbueCandidate> candidates, DomainImbueTopology topology
   ) {
      if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player) || candidates == null) {
         return false;
      }
      for (DomainImbueCandidate candidate : candidates) {
         if (candidate != null
            && DomainImbueService.getStoredDomainImbueModeId(player, candidate.assignmentKey(), topology) > DomainImbueMode.DISABLED.id()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Joins the storage scope and the config domain id, for example "7||1". The key is empty when
    * either part is missing, and an empty key disables initial seeding.
    */
   private static String resolveInitializationKey(ServerPlayer player, DomainImbueTopology topology) {
      int domainId = DomainImbueCatalog.resolveConfigDomainId(player);
      String storageScopeKey = DomainImbueService.resolveStorageScopeKey(player, topology);
      return domainId > 0 && !storageScopeKey.isEmpty() ? storageScopeKey + STORAGE_SCOPE_SEPARATOR + domainId : "";
   }

   /**
    * Linear search by assignment key. It returns the first match or null.
    */
   private static DomainImbueCandidate findCandidate(List<DomainImbueCandidate> candidates, String assignmentKey) {
      for (DomainImbueCandidate candidate : candidates) {
         if (candidate.assignmentKey().equals(assignmentKey)) {
            return candidate;
         }
      }

      return null;
   }

   private static String assignmentKey(TechniqueRegistrationCandidate candidate) {
      // The key has the form "curse|select|canonicalName", with a null name written as empty.
      // Curse 7, select 3 and a null name give "7|3|".
      return candidate.curseTechniqueId()
         + "|"
         + candidate.selectTechniqueId()
         + "|"
         + (candidate.canonicalName() == null ? "" : candidate.canonicalName());
   }

   /**
    * Reads the scoped key first. If that holds DISABLED or less, it falls back to the plain legacy
    * key, unless a specific topology under topology scoping suppresses the fallback. A missing
    * player, missing stats or an empty key read as DISABLED.
    */
   private static int getStoredDomainImbueModeId(@Nullable ServerPlayer player, String assignmentKey, DomainImbueTopology topology) {
      if (!com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player) || assignmentKey == null || assignmentKey.isEmpty()) {
         return DomainImbueMode.DISABLED.id();
      } else {
         String storageKey = DomainImbueService.storageAssignmentKey(player, assignmentKey, topology);
         int scopedMode = com.miravio.jja.feature.player.state.JjaPlayerStateApi.getDomainImbueModeId(player, storageKey);
         if (scopedMode > DomainImbueMode.DISABLED.id()) {
            return scopedMode;
         }
         return DomainImbueService.suppressLegacyAssignmentFallback(player, topology)
            ? DomainImbueMode.DISABLED.id()
            : com.miravio.jja.feature.player.state.JjaPlayerStateApi.getDomainImbueModeId(player, assignmentKey);
      }
   }

   private static boolean setStoredDomainImbueModeId(ServerPlayer player, String assignmentKey, int modeId, DomainImbueTopology topology) {
      if (com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player) && assignmentKey != null && !assignmentKey.isEmpty()) {
         String storageKey = DomainImbueService.storageAssignmentKey(player, assignmentKey, topology);
         boolean changed = com.miravio.jja.feature.player.state.JjaPlayerStateApi.setDomainImbueModeId(player, storageKey, modeId);
         // Writing the scoped key also clears the legacy key when the fallback is allowed. The
         // next read can then no longer pick up an outdated legacy mode.
         if (!storageKey.equals(assignmentKey) && !DomainImbueService.suppressLegacyAssignmentFallback(player, topology)) {
            changed |= com.miravio.jja.feature.player.state.JjaPlayerStateApi.clearDomainImbueModeId(player, assignmentKey);
         }

         return changed;
      } else {
         return false;
      }
   }

   private static boolean clearStoredDomainImbueDescriptor(ServerPlayer player, String assignmentKey, DomainImbueTopology topology) {
      if (com.miravio.jja.feature.player.state.JjaPlayerStateApi.hasAddonStats(player) && assignmentKey != null && !assignmentKey.isEmpty()) {
         String storageKey = DomainImbueService.storageAssignmentKey(player, assignmentKey, topology);
         boolean changed = com.miravio.jja.feature.player.state.JjaPlayerStateApi.clearDomainImbueDescriptor(player, storageKey);
         // Mirrors setStoredDomainImbueModeId. The legacy descriptor is cleared alongside the
         // scoped one unless the fallback is suppressed.
         if (!storageKey.equals(assignmentKey) && !DomainImbueService.suppressLegacyAssignmentFallback(player, topology)) {
            changed |= com.miravio.jja.feature.player.state.JjaPlayerStateApi.clearDomainImbueDescriptor(player, assignmentKey);
         }

         return changed;
      } else {
         return false;
      }
   }

   private static String storageAssignmentKey(@Nullable ServerPlayer player, String assignmentKey, DomainImbueTopology topology) {
      return DomainImbueService.storageAssignmentKeyForScope(DomainImbueService.resolveStorageScopeKey(player, topology), assignmentKey);
   }

   /**
    * Falls back to the bare assignment key when the scope or the key is empty, and to "" for a
    * null key.
    */
   static String storageAssignmentKeyForScope(String storageScopeKey, String assignmentKey) {
      return storageScopeKey != null && !storageScopeKey.isEmpty() && assignmentKey != null && !assignmentKey.isEmpty()
         ? storageScopeKey + STORAGE_SCOPE_SEPARATOR + assignmentKey
         : assignmentKey == null ? "" : assignmentKey;
   }

   /**
    * The base scope is the registration context curse technique id, which
    * MahitoInstantSpiritBodyService derives from the active one. A context id of 0 gives "". A
    * specific topology is appended after ":", so the closed and open variants store separately.
    */
   private static String resolveStorageScopeKey(@Nullable ServerPlayer player, DomainImbueTopology topology) {
      if (player == null) {
         return "";
      }
      int activeCurseTechniqueId = JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player);
      int contextCurseTechniqueId = MahitoInstantSpiritBodyService.resolveRegistrationContextId(player, activeCurseTechniqueId);
      if (contextCurseTechniqueId == 0) {
         return "";
      }
      String baseScope = String.valueOf(contextCurseTechniqueId);
      DomainImbueTopology resolvedTopology = DomainImbueService.resolveRequestedTopology(player, topology.key());
      return resolvedTopology.isSpecific() ? baseScope + STORAGE_TOPOLOGY_SEPARATOR + resolvedTopology.key() : baseScope;
   }

   /**
    * Topology-scoped players working in a specific topology never read or clear unscoped legacy
    * keys. This keeps the two topologies from sharing one legacy value.
    */
   private static boolean suppressLegacyAssignmentFallback(@Nullable ServerPlayer player, DomainImbueTopology topology) {
      return DomainImbueService.usesTopologyScopedAssignments(player)
         && DomainImbueService.resolveRequestedTopology(player, topology.key()).isSpecific();
   }

   private static boolean usesTopologyScopedAssignments(@Nullable ServerPlayer player) {
      // Topology scoping applies only when the catalog's config domain id is 1.
      return DomainImbueCatalog.resolveConfigDomainId(player) == 1;
   }

   /**
    * Without scoping the topology is always DEFAULT. Otherwise a specific requested topology is
    * kept, and anything else resolves to the runtime topology.
    */
   private static DomainImbueTopology resolveRequestedTopology(@Nullable ServerPlayer player, String topologyKey) {
      if (!DomainImbueService.usesTopologyScopedAssignments(player)) {
         return DomainImbueTopology.DEFAULT;
      }

      DomainImbueTopology topology = DomainImbueTopology.fromKey(topologyKey);
      return topology.isSpecific() ? topology : DomainImbueService.resolveRuntimeTopology(player);
   }

   /**
    * While a domain is active, its open state picks the topology. Otherwise the player's
    * open-barrier preference from JjaTechniqueApi does.
    */
   private static DomainImbueTopology resolveRuntimeTopology(@Nullable ServerPlayer player) {
      if (!DomainImbueService.usesTopologyScopedAssignments(player)) {
         return DomainImbueTopology.DEFAULT;
      }

      DomainStateView state = DomainStateView.of(player);
      if (state.isActive()) {
         return DomainImbueTopology.fromOpenBarrier(state.isOpen());
      }
      return DomainImbueTopology.fromOpenBarrier(JjaTechniqueApi.shouldUseOpenBarrier(player));
   }

   /**
    * Gathers the player's inputs and delegates to the pure overload, which keeps the selection
    * testable without a player.
    */
   private static List<DomainImbueTopology> resolveConfiguredTopologies(ServerPlayer player) {
      boolean topologyScoped = DomainImbueService.usesTopologyScopedAssignments(player);
      boolean domainTypeVisible = DomainImbueService.isDomainTypeSettingVisible(player);
      boolean openTopologyUnlocked = OpenBarrierMasteryReservationService.hasAwarded(player);
      DomainTypeOption normalDomainType = JjaTechniqueApi.resolveDomainType(player, TechniqueInputSlot.NORMAL);
      DomainTypeOption crouchDomainType = JjaTechniqueApi.resolveDomainType(player, TechniqueInputSlot.CROUCH);
      return DomainImbueService.resolveConfiguredTopologies(
         topologyScoped,
         domainTypeVisible,
         openTopologyUnlocked,
         normalDomainType,
         crouchDomainType,
         DomainImbueService.resolveRuntimeTopology(player)
      );
   }

   /**
    * Without scoping, the result is empty when the domain-type setting is visible and neither
    * input slot picks a specific type, and [DEFAULT] otherwise. Scoped players without the
    * open-barrier award get [CLOSED]. Otherwise the specific types of the normal and crouch slots
    * are listed in that order without duplicates.
    */
   static List<DomainImbueTopology> resolveConfiguredTopologies(
      boolean topologyScoped,
      boolean domainTypeVisible,
      boolean openTopologyUnlocked,
      DomainTypeOption normalDomainType,
      DomainTypeOption crouchDomainType,
      DomainImbueTopology runtimeTopology
   ) {
      if (!topologyScoped) {
         return domainTypeVisible && !DomainImbueService.hasConfiguredDomainType(normalDomainType, crouchDomainType)
            ? List.of()
            : List.of(DomainImbueTopology.DEFAULT);
      }

      if (!openTopologyUnlocked) {
         return List.of(DomainImbueTopology.CLOSED);
      }
      List<DomainImbueTopology> topologies = new ArrayList<>(2);
      DomainImbueService.appendConfiguredTopology(topologies, normalDomainType);
      DomainImbueService.appendConfiguredTopology(topologies, crouchDomainType);
      // When the domain-type setting is visible, the slot-derived list is returned even if it is
      // empty.
      if (domainTypeVisible) {
         return List.copyOf(topologies);
      }
      // When the setting is hidden and no slot picked a type, the runtime topology is used, or
      // CLOSED when that is null.
      if (topologies.isEmpty()) {
         topologies.add(runtimeTopology == null ? DomainImbueTopology.CLOSED : runtimeTopology);
      }
      return List.copyOf(topologies);
   }

   private static boolean isDomainTypeSettingVisible(ServerPlayer player) {
      return player != null
         && JjaTechniqueApi.resolveAvailability(player).isVisible(TechniqueSettingCategory.DOMAIN_TYPE);
   }

   /**
    * True when either slot maps to a specific topology.
    */
   private static boolean hasConfiguredDomainType(DomainTypeOption normalDomainType, DomainTypeOption crouchDomainType) {
      return DomainImbueTopology.fromDomainType(normalDomainType).isSpecific()
         || DomainImbueTopology.fromDomainType(crouchDomainType).isSpecific();
   }

   private static void appendConfiguredTopology(List<DomainImbueTopology> topologies, DomainTypeOption option) {
      DomainImbueTopology topology = DomainImbueTopology.fromDomainType(option);
      // Only specific topologies are added, and each at most once.
      if (topology.isSpecific() && !topologies.contains(topology)) {
         topologies.add(topology);
      }
   }

   static boolean isStorageAssignmentKeyInScope(String storageKey, String storageScopeKey) {
      // True only for keys starting with "scope||". Scope "7" matches "7||7|3|x" but not "7|3|x"
      // or "70||...".
      return storageKey != null
         && storageScopeKey != null
         && !storageScopeKey.isEmpty()
         && storageKey.startsWith(storageScopeKey + STORAGE_SCOPE_SEPARATOR);
   }

   /**
    * Recognizes unscoped keys tied to the scope: those starting with "scope|", including scoped
    * "scope||" keys, and the exact "native|scope" form. Scope "7" matches "7|3|x" and "native|7",
    * but not "70|3|x".
    */
   static boolean isLegacyAssignmentKeyForScope(String storageKey, String storageScopeKey) {
      if (storageKey == null || storageScopeKey == null || storageScopeKey.isEmpty()) {
         return false;
      }
      return storageKey.startsWith(storageScopeKey + "|")
         || storageKey.equals("native|" + storageScopeKey);
   }

   private static boolean isExplicitDomainImbueUtilityExclusion(TechniqueRegistrationCandidate candidate, int skillId) {
      return DOMAIN_IMBUE_EXCLUDED_UTILITY_SKILLS.contains(skillId)
         || DOMAIN_IMBUE_EXCLUDED_UTILITY_NAMES.contains(candidate.canonicalName());
   }

   /**
    * Snapshot for the settings menu, with capacity and used already rounded. The compact
    * constructor turns a null maxMode into DISABLED and stores the entries as an immutable copy,
    * with null treated as empty.
    */
   public record DomainImbueView(
      long capacity, long used, DomainImbueMode maxMode, boolean locked, List<TechniqueSettingDomainImbueEntry> entries
   ) {
      public DomainImbueView {
         maxMode = maxMode == null ? DomainImbueMode.DISABLED : maxMode;
         entries = List.copyOf(entries == null ? List.of() : entries);
      }
   }

   /**
    * Pairs a candidate with its mode. A null mode becomes DISABLED.
    */
   private record RuntimeAssignment(DomainImbueCandidate candidate, DomainImbueMode mode) {
      private RuntimeAssignment {
         mode = mode == null ? DomainImbueMode.DISABLED : mode;
      }
   }
}
