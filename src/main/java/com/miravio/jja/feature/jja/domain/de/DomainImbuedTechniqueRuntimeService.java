/*
 * Runs a player's domain-imbued techniques on the domain's behalf and answers hook queries from
 * the jujutsucraft procedures while those runs are open. tickAutoSureKill is the per-tick entry.
 * It sends Sukuna slash assignments through DomainActiveProcedure passes and every other
 * assignment down one of four paths chosen by its primitive. Each run snapshots chosen
 * persistent-data keys, then opens thread-local scopes keyed by entity UUID. It calls a procedure
 * or spawns entities, closes the scopes in finally blocks and restores the snapshot. The public
 * resolve, should, enter and exit methods read those maps, so they only depart from the passed-in
 * original while a matching scope is open on the calling thread.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.feature.jja.domain.de.curtain.CurtainViewerRules;
import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlast3Service;
import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlastRctOutputService;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueSkillResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.BulletCannonProjectileEntity;
import net.mcreator.jujutsucraft.entity.BulletEyeEntity;
import net.mcreator.jujutsucraft.entity.BulletToothEntity;
import net.mcreator.jujutsucraft.entity.EntityCrystalEntity;
import net.mcreator.jujutsucraft.entity.EntityReceiptEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.DomainActiveProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackDomainProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class DomainImbuedTechniqueRuntimeService {
	/**
	 * Base of the per-assignment retry keys. When a candidate's key is true, the next tick runs
	 * that candidate's auto attack regardless of interval. It is set whenever that attempt finds no
	 * target or emits nothing.
	 */
	private static final String KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK = "jja_domain_imbue_retry_auto_attack";
	/**
	 * Used both as the persistent-data key that the second-pass gate rewrites and as the animation
	 * name played on a charged thin ice breaker crack.
	 */
	private static final String KEY_ATTACK = "attack";
	private static final String KEY_DOMAIN_ATTACK = "DomainAttack";
	/**
	 * Persistent-data key whose reads resolveVirtualSkillDomain replaces with the virtual domain
	 * id while a domain-active dispatch is open.
	 */
	private static final String KEY_SKILL_DOMAIN = "skill_domain";
	/**
	 * Skill ids matched by the skill-specific switches below. A switch is only reached when
	 * DomainImbuedTechniqueExecutionSupport also reports the id as skill-specific for that
	 * primitive. Otherwise ranged ammo falls back to the generic summon path, and projectile or
	 * range-attack runs return false.
	 */
	private static final int ISHIGORI_GRANITE_BLAST_SKILL = 1205;
	private static final int ISHIGORI_GRANITE_BLAST_2_SKILL = 1206;
	private static final int ISHIGORI_GRANITE_BLAST_3_SKILL = 1207;
	private static final int CHOJURO_STONE_SPEAR_SKILL = 3205;
	private static final int CHOJURO_STONE_HAND_SKILL = 3209;
	private static final int URO_THIN_ICE_BREAKER_SKILL = 3810;
	private static final int REGGIE_KITCHEN_KNIFE_SKILL = 4405;
	private static final int REGGIE_CAR_SKILL = 4410;
	private static final int REGGIE_TRUCK_SKILL = 4411;
	private static final int REGGIE_HOUSE_SKILL = 4415;
	private static final int HAZENOKI_TOOTH_SKILL = 4505;
	private static final int HAZENOKI_EYE_SKILL = 4510;
	private static final int CRYSTAL_SINGLE_SKILL = 4706;
	private static final int CRYSTAL_MULTI_SKILL = 4707;
	private static final int CRYSTAL_BREATH_SKILL = 4710;
	/**
	 * Read from a projectile's (or attacking entity's) persistent data by
	 * resolveProjectileSureHitTarget. The flag must be true, and the stored session id and
	 * assignment key must still match the owner's active session and an active SURE_HIT
	 * assignment, before the hit is treated as sure hit.
	 */
	static final String KEY_DOMAIN_IMBUED_PROJECTILE_SURE_HIT = "jja_domain_imbued_projectile_sure_hit";
	static final String KEY_DOMAIN_IMBUED_PROJECTILE_SESSION_ID = "jja_domain_imbued_projectile_session_id";
	static final String KEY_DOMAIN_IMBUED_PROJECTILE_ASSIGNMENT_KEY = "jja_domain_imbued_projectile_assignment_key";

	/**
	 * Keys saved before and restored after every domain-owned run. The run writes skill, effect,
	 * COOLDOWN_TICKS and PRESS_Z itself, and the range attacks write Damage, Range, knockback,
	 * projectile_type and ignore. Restoring them keeps those values from outliving the run. A key
	 * that was absent beforehand is removed again. Any new key a run writes into the owner's data
	 * must be added here or it will stay behind.
	 */
	private static final List<String> RESTORED_EXECUTION_KEYS = List.of(
			"skill", "effect", "COOLDOWN_TICKS", "PRESS_Z", "Damage", "Range", "knockback",
			"projectile_type", "ignore", "noParticle", "BlockDamage", "BlockRange",
			KEY_ATTACK, KEY_DOMAIN_ATTACK);
	/**
	 * Only DomainAttack is saved around a projectile sure-hit scope, because that is the value the
	 * scope changes on the attacking entity.
	 */
	private static final List<String> RESTORED_PROJECTILE_SURE_HIT_KEYS = List.of(KEY_DOMAIN_ATTACK);

	/**
	 * Depth counter maintained by DomainImbuedExecutionScopes. It is non-zero for the owner's UUID
	 * while executeDomainOwned or a slash pass is running, and most public hooks test it first.
	 * All maps in this group live per thread, are created on first entry and are removed from the
	 * thread once they become empty.
	 */
	private static final ThreadLocal<Map<java.util.UUID, Integer>> DOMAIN_OWNED_EXECUTION_SCOPES = new ThreadLocal<>();
	/**
	 * Domain id reported for skill_domain reads during a domain-active dispatch. It is one value
	 * per entity, not a stack.
	 */
	private static final ThreadLocal<Map<java.util.UUID, Integer>> VIRTUAL_DOMAIN_ACTIVE_IDS = new ThreadLocal<>();
	/**
	 * Nesting depth plus the skill, assignment and session of the outermost attack scope, with the
	 * origin snapshot to put back when the last level closes.
	 */
	private static final ThreadLocal<Map<java.util.UUID, DomainScopeState>> DOMAIN_TECHNIQUE_ATTACK_SCOPES = new ThreadLocal<>();
	/**
	 * Per-owner flag reset to false when a run starts and set to true by
	 * recordDomainOwnedAttackEmission. It is the success signal for DomainActiveProcedure-based
	 * runs.
	 */
	private static final ThreadLocal<Map<java.util.UUID, Boolean>> DOMAIN_OWNED_ATTACK_EMISSIONS = new ThreadLocal<>();
	/**
	 * Per-attacking-entity projectile sure-hit scope holding the domain center, radius and
	 * assignment identity that the search-box and flag hooks read.
	 */
	private static final ThreadLocal<Map<java.util.UUID, ProjectileSureHitState>> PROJECTILE_SURE_HIT_SCOPES = new ThreadLocal<>();
	/**
	 * One-shot gates set by markRangeAttackDomainSecondPassGate and consumed by the next read of
	 * the attack key.
	 */
	private static final ThreadLocal<Map<java.util.UUID, Boolean>> RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES = new ThreadLocal<>();
	/**
	 * Slash pass scope telling the slash hooks which slash is running and which slashes are
	 * assigned.
	 */
	private static final ThreadLocal<Map<java.util.UUID, SukunaSlashSureKillScope>> SUKUNA_SLASH_SURE_KILL_SCOPES = new ThreadLocal<>();

	private DomainImbuedTechniqueRuntimeService() {
	}

	/**
	 * Auto sure-kill entry, called per tick with the domain owner. It only acts for a ServerPlayer
	 * on the server whose domain has sure hit and whose highest imbue mode is SURE_KILL. The
	 * session is ensured and assignments normalized before the session id is read, so a blank id
	 * after both calls means there is no session and nothing runs.
	 */
	public static void tickAutoSureKill(Entity owner) {
		if (!(owner instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
			return;
		}
		if (!DomainStateView.of(player).hasSureHit() || DomainImbueService.resolveMaxMode(player) != DomainImbueMode.SURE_KILL) {
			return;
		}
		DomainImbueService.ensureActiveDomainImbueSession(player);
		DomainImbueService.normalizeRuntimeAssignments(player);
		if (DomainImbueService.resolveActiveSessionId(player).isBlank()) {
			return;
		}
		List<DomainImbueCandidate> assignedCandidates = DomainImbueService.findAssignedCandidates(player, DomainImbueMode.SURE_KILL);
		// Slash assignments are picked out first. Because contains matches any Sukuna slash skill
		// id, every slash assignment is kept out of the loop below, even one that was not chosen
		// as dismantle or cleave.
		SukunaSlashAutoCandidates sukunaSlashCandidates = resolveSukunaSlashAutoCandidates(assignedCandidates);
		if (sukunaSlashCandidates.hasAny()) {
			tickSukunaSlashNativeAutoSureKill(player, sukunaSlashCandidates);
		}
		// Scoped to this tick only, so each domain-active id gets at most one run per tick.
		Set<Integer> executedDomainActiveIds = new HashSet<>();
		for (DomainImbueCandidate candidate : assignedCandidates) {
			// Native domain techniques are never run by this loop.
			if (candidate.nativeDomainTechnique() || sukunaSlashCandidates.contains(candidate)) {
				continue;
			}
			DomainImbuedTechniqueExecutionSupport.Primitive primitive = DomainImbuedTechniqueExecutionSupport.resolvePrimitive(candidate);
			DomainImbueService.debugLogPrimitiveResolution(player, candidate, primitive, DomainImbueMode.SURE_KILL);
			// Candidates whose primitive matches none of the four branches are skipped without a
			// run or a retry flag write.
			if (primitive == DomainImbuedTechniqueExecutionSupport.Primitive.DOMAIN_ACTIVE) {
				// Several skills can share one domain-active id; run each id once per tick.
				int domainActiveId = DomainImbuedTechniqueExecutionSupport.resolveDomainActiveId(candidate.skillId());
				// When two assigned skills resolve to the same domain-active id, only the first in
				// list order runs, and only that assignment's retry flag is updated this tick.
				if (executedDomainActiveIds.add(domainActiveId)) {
					tickDomainActiveAutoSureKill(player, candidate);
				}
				continue;
			}
			if (primitive == DomainImbuedTechniqueExecutionSupport.Primitive.RANGED_AMMO) {
				tickRangedAmmoAutoSureKill(player, candidate);
				continue;
			}
			if (primitive == DomainImbuedTechniqueExecutionSupport.Primitive.PROJECTILE) {
				tickProjectileAutoSureKill(player, candidate);
				continue;
			}
			if (primitive == DomainImbuedTechniqueExecutionSupport.Primitive.RANGE_ATTACK) {
				tickRangeAttackAutoSureKill(player, candidate);
			}
		}
	}

	/**
	 * The four per-primitive ticks share this shape. They run when the assignment's retry flag is
	 * set or the interval lines up, then store the negation of the result as that flag. A run that
	 * emitted or spawned nothing is therefore tried again on the next tick, whatever the interval.
	 */
	private static void tickDomainActiveAutoSureKill(ServerPlayer player, DomainImbueCandidate candidate) {
		if (!shouldRunAutoAttack(player, candidate)) {
			return;
		}
		boolean executed = executeDomainOwned(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, candidate,
				DomainOwnedExecution.DOMAIN_ACTIVE);
		player.getPersistentData().m_128379_(retryKey(candidate), !executed);
	}

	/**
	 * Same flow as tickDomainActiveAutoSureKill, going down the RANGED_AMMO path.
	 */
	private static void tickRangedAmmoAutoSureKill(ServerPlayer player, DomainImbueCandidate candidate) {
		if (!shouldRunAutoAttack(player, candidate)) {
			return;
		}
		boolean executed = executeDomainOwned(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, candidate,
				DomainOwnedExecution.RANGED_AMMO);
		player.getPersistentData().m_128379_(retryKey(candidate), !executed);
	}

	/**
	 * Same flow, going down the PROJECTILE path.
	 */
	private static void tickProjectileAutoSureKill(ServerPlayer player, DomainImbueCandidate candidate) {
		if (!shouldRunAutoAttack(player, candidate)) {
			return;
		}
		boolean executed = executeDomainOwned(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, candidate,
				DomainOwnedExecution.PROJECTILE);
		player.getPersistentData().m_128379_(retryKey(candidate), !executed);
	}

	/**
	 * Same flow, going down the RANGE_ATTACK path.
	 */
	private static void tickRangeAttackAutoSureKill(ServerPlayer player, DomainImbueCandidate candidate) {
		if (!shouldRunAutoAttack(player, candidate)) {
			return;
		}
		boolean executed = executeDomainOwned(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, candidate,
				DomainOwnedExecution.RANGE_ATTACK);
		player.getPersistentData().m_128379_(retryKey(candidate), !executed);
	}

	/**
	 * Keeps only non-native slash candidates whose primitive is DOMAIN_ACTIVE. Skill 105 fills the
	 * dismantle slot and 106 the cleave slot. A later candidate with the same id replaces an
	 * earlier one, and other slash ids fill neither slot.
	 */
	private static SukunaSlashAutoCandidates resolveSukunaSlashAutoCandidates(List<DomainImbueCandidate> candidates) {
		DomainImbueCandidate dismantle = null;
		DomainImbueCandidate cleave = null;
		for (DomainImbueCandidate candidate : candidates) {
			if (candidate == null || candidate.nativeDomainTechnique()
					|| !DomainImbueCatalog.isSukunaSlash(candidate.skillId())
					|| DomainImbuedTechniqueExecutionSupport.resolvePrimitive(candidate) != DomainImbuedTechniqueExecutionSupport.Primitive.DOMAIN_ACTIVE) {
				continue;
			}
			if (candidate.skillId() == 105) {
				dismantle = candidate;
			} else if (candidate.skillId() == 106) {
				cleave = candidate;
			}
		}
		return new SukunaSlashAutoCandidates(dismantle, cleave);
	}

	/**
	 * Interval 1 runs on every tick the domain effect exists.
	 * This path never writes the retry flag. When both slashes are assigned, the dismantle pass
	 * runs before the cleave pass.
	 */
	private static void tickSukunaSlashNativeAutoSureKill(ServerPlayer player, SukunaSlashAutoCandidates candidates) {
		if (!shouldRunAutoAttack(player, 1)) {
			return;
		}
		// Only the first pass of a tick may show the slash visual.
		boolean visualAllowed = true;
		for (SukunaSlashSureKillPass pass : candidates.passes()) {
			// The pass result is discarded here; a pass that emits nothing simply waits for the
			// next tick on which the domain effect exists.
			executeSukunaSlashNativeAutoSureKill(player, candidates, pass.withVisualAllowed(visualAllowed));
			visualAllowed = false;
		}
	}

	/**
	 * One slash pass through DomainActiveProcedure. It uses the same setup and teardown as
	 * executeDomainOwned, plus a slash scope and virtual domain id 1. It returns true only when
	 * some hook recorded an attack emission during the call. The early return happens before any
	 * state is touched, so it needs no cleanup.
	 */
	private static boolean executeSukunaSlashNativeAutoSureKill(
			ServerPlayer owner,
			SukunaSlashAutoCandidates candidates,
			SukunaSlashSureKillPass pass) {
		DomainImbueCandidate candidate = pass.candidate();
		if (candidate == null || !DomainImbueCatalog.isSukunaSlash(pass.skillId())) {
			return false;
		}
		// Both snapshots are taken before anything below writes to the owner, so the teardown can
		// put back the player's own values.
		PersistentDataSnapshot executionSnapshot = PersistentDataSnapshot.capture(owner, RESTORED_EXECUTION_KEYS);
		JjaTechniqueAttackContext.StoredOriginSnapshot originSnapshot = JjaTechniqueAttackContext.captureStoredOrigin(owner);
		incrementDomainOwnedExecution(owner);
		beginDomainOwnedAttackTracking(owner);
		JjaTechniqueAttackContext.write(owner, JjaTechniqueAttackOrigin.DOMAIN, pass.skillId(), owner.m_20148_());
		// The slash pass's own skill id is written as the attack skill. That keeps
		// JjaTechniqueAttackContext.resolveAttackSkillId equal to the scope's skill id, which
		// isCurrentAssignedDomainTechniqueScope requires when the slash scope check falls through.
		enterDomainScope(owner, originSnapshot, pass.skillId(), candidate.assignmentKey(), DomainImbueService.resolveActiveSessionId(owner));
		// Entered after the domain scope and exited before it, so the slash hooks see both scopes
		// for the whole procedure call.
		enterSukunaSlashSureKillScope(owner, candidates, pass);
		try {
			CompoundTag data = owner.getPersistentData();
			data.m_128347_("skill", pass.skillId());
			data.m_128347_("effect", candidate.effect());
			data.m_128347_("COOLDOWN_TICKS", candidate.rawCost());
			data.m_128379_("PRESS_Z", true);
			// Skill_domain reads for this owner return 1 while the procedure runs. The same id is
			// what shouldCancelDomainOwnedUnassignedInternalSkill checks when no slash scope is
			// open.
			enterVirtualDomainActive(owner, 1);
			try {
				DomainExpansionImmersivePortalsService.runDomainActiveInExecutionWorld(
						owner.m_9236_(),
						owner.m_20185_(),
						owner.m_20186_(),
						owner.m_20189_(),
						owner,
						DomainActiveProcedure::execute);
				// The emission flag is read here, before the outer finally calls
				// endDomainOwnedAttackTracking, which deletes it.
				return wasDomainOwnedAttackEmitted(owner);
			} finally {
				exitVirtualDomainActive(owner);
			}
		} finally {
			// Teardown runs in the reverse order of setup. The snapshot restore comes last, so it
			// overrides any listed key the procedure wrote.
			exitSukunaSlashSureKillScope(owner);
			exitTechniqueAttackScope(owner);
			endDomainOwnedAttackTracking(owner);
			decrementDomainOwnedExecution(owner);
			executionSnapshot.restore(owner);
		}
	}

	/**
	 * Hook for the start of a technique attack. When it returns true, one attack-scope level is
	 * open and the caller must close it with exitTechniqueAttackScope. Exit decrements whatever
	 * level is open for the entity, so it should only be paired with a true return. During a
	 * domain-owned run, the skill comes from the attack context that run wrote and usually just
	 * deepens the run's existing scope. Otherwise the player's current skill must have a SURE_HIT
	 * assignment under an active sure-hit domain.
	 */
	public static boolean enterTechniqueAttackScope(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return false;
		}
		DomainImbueService.ensureActiveDomainImbueSession(player);
		int skillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(player);
		if (isDomainOwnedExecutionActive(player)) {
			int assignedSkillId = JjaTechniqueAttackContext.resolveAttackSkillId(player);
			DomainImbueCandidate candidate = DomainImbueService.findAssignedCandidate(player, assignedSkillId,
					DomainImbueMode.SURE_HIT);
			if (candidate == null) {
				return false;
			}
			// A null snapshot means that, if this is the outermost level, closing it leaves the
			// stored origin as written.
			enterDomainScope(player, null, candidate.skillId(), candidate.assignmentKey(),
					DomainImbueService.resolveActiveSessionId(player));
			return true;
		}
		if (skillId <= 0 || !DomainStateView.of(player).hasSureHit()) {
			return false;
		}
		DomainImbueService.normalizeRuntimeAssignments(player);
		DomainImbueCandidate candidate = DomainImbueService.findAssignedCandidate(player, skillId, DomainImbueMode.SURE_HIT);
		if (candidate == null) {
			return false;
		}
		return enterAssignedTechniqueScope(player, candidate);
	}

	/**
	 * Same check as the normal branch of enterTechniqueAttackScope, keyed by the selected skill
	 * from TechniqueSkillResolver, with no domain-owned branch. A true return must be paired with
	 * exitTechniqueStartScope.
	 */
	public static boolean enterTechniqueStartScope(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return false;
		}
		DomainImbueService.ensureActiveDomainImbueSession(player);
		int skillId = TechniqueSkillResolver.resolveSelectedSkillId(player);
		if (skillId <= 0 || !DomainStateView.of(player).hasSureHit()) {
			return false;
		}
		DomainImbueService.normalizeRuntimeAssignments(player);
		DomainImbueCandidate candidate = DomainImbueService.findAssignedCandidate(player, skillId, DomainImbueMode.SURE_HIT);
		if (candidate == null) {
			return false;
		}
		return enterAssignedTechniqueScope(player, candidate);
	}

	/**
	 * Start and attack scopes share one depth stack, so either exit closes the innermost level.
	 */
	public static boolean exitTechniqueStartScope(Entity entity) {
		return exitTechniqueAttackScope(entity);
	}

	/**
	 * Closes one attack-scope level and calls JjaTechniqueAttackContext.exitDomainAttackScope
	 * once, matching the enter call made by enterDomainScope for that level. When the last level
	 * closes, the origin captured at the outermost entry is restored. For example, a run opens
	 * depth 1 with snapshot S and a nested technique raises it to 2. The nested exit drops it to
	 * 1, and the run's exit removes the entry and restores S. It returns false when no level was
	 * open.
	 */
	public static boolean exitTechniqueAttackScope(Entity entity) {
		if (entity == null) {
			return false;
		}
		Map<java.util.UUID, DomainScopeState> scopes = DOMAIN_TECHNIQUE_ATTACK_SCOPES.get();
		if (scopes == null) {
			return false;
		}
		java.util.UUID entityId = entity.m_20148_();
		DomainScopeState state = scopes.get(entityId);
		if (state == null) {
			return false;
		}
		JjaTechniqueAttackContext.exitDomainAttackScope(entity);
		if (state.depth <= 1) {
			scopes.remove(entityId);
			if (state.originSnapshot != null) {
				JjaTechniqueAttackContext.restoreStoredOrigin(entity, state.originSnapshot);
			}
		} else {
			scopes.put(entityId, new DomainScopeState(state.originSnapshot, state.skillId, state.assignmentKey, state.sessionId,
					state.depth - 1));
		}
		if (scopes.isEmpty()) {
			DOMAIN_TECHNIQUE_ATTACK_SCOPES.remove();
		}
		return true;
	}

	/**
	 * The origin is captured before being overwritten with DOMAIN, so the final exit restores what
	 * the player had before. It always returns true, and that return obliges the caller to exit.
	 */
	private static boolean enterAssignedTechniqueScope(ServerPlayer player, DomainImbueCandidate candidate) {
		JjaTechniqueAttackContext.StoredOriginSnapshot originSnapshot = JjaTechniqueAttackContext.captureStoredOrigin(player);
		JjaTechniqueAttackContext.write(player, JjaTechniqueAttackOrigin.DOMAIN, candidate.skillId(), player.m_20148_());
		enterDomainScope(player, originSnapshot, candidate.skillId(), candidate.assignmentKey(), DomainImbueService.resolveActiveSessionId(player));
		return true;
	}

	/**
	 * A pending retry for this assignment overrides the interval. Otherwise the interval comes
	 * from DomainImbueService.resolveAutoIntervalTicks for the candidate's raw cost.
	 */
	private static boolean shouldRunAutoAttack(ServerPlayer owner, DomainImbueCandidate candidate) {
		if (owner.getPersistentData().m_128471_(retryKey(candidate))) {
			return true;
		}
		int interval = DomainImbueService.resolveAutoIntervalTicks(owner, candidate.rawCost());
		return shouldRunAutoAttack(owner, interval);
	}

	/**
	 * One flag per assignment. An assignment key abc gives jja_domain_imbue_retry_auto_attack:abc,
	 * so retries of different assignments do not interfere.
	 */
	private static String retryKey(DomainImbueCandidate candidate) {
		return KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK + ":" + candidate.assignmentKey();
	}

	/**
	 * Runs only while the owner has the DOMAIN_EXPANSION count-duration effect, and only when the
	 * effect's duration value is a multiple of the interval. With interval 20, a value of 140 runs
	 * and 139 does not. The interval has to be non-zero, since % by zero throws
	 * ArithmeticException.
	 */
	private static boolean shouldRunAutoAttack(ServerPlayer owner, int interval) {
		MobEffectInstance effect = DomainExpansionHookSupport.getCountDurationEffect(owner,
				(MobEffect) JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
		if (effect == null) {
			return false;
		}
		return effect.m_19557_() % interval == 0;
	}

	/**
	 * Common wrapper for the four non-slash primitives. It snapshots the listed keys and the
	 * stored origin, marks the owner as in a domain-owned run and resets the emission flag. It
	 * then writes a DOMAIN origin, opens an attack scope and dispatches on the execution kind. The
	 * result is true only when the chosen path emitted or spawned something. The finally block
	 * undoes each step in reverse order.
	 */
	private static boolean executeDomainOwned(
			LevelAccessor world,
			double x,
			double y,
			double z,
			ServerPlayer owner,
			DomainImbueCandidate candidate,
			DomainOwnedExecution execution) {
		PersistentDataSnapshot executionSnapshot = PersistentDataSnapshot.capture(owner, RESTORED_EXECUTION_KEYS);
		JjaTechniqueAttackContext.StoredOriginSnapshot originSnapshot = JjaTechniqueAttackContext.captureStoredOrigin(owner);
		incrementDomainOwnedExecution(owner);
		beginDomainOwnedAttackTracking(owner);
		JjaTechniqueAttackContext.write(owner, JjaTechniqueAttackOrigin.DOMAIN, candidate.skillId(), owner.m_20148_());
		enterDomainScope(owner, originSnapshot, candidate.skillId(), candidate.assignmentKey(), DomainImbueService.resolveActiveSessionId(owner));
		try {
			// Procedures called during the run read these keys from the owner, and the snapshot
			// puts the player's own values back afterwards.
			CompoundTag data = owner.getPersistentData();
			data.m_128347_("skill", candidate.skillId());
			data.m_128347_("effect", candidate.effect());
			data.m_128347_("COOLDOWN_TICKS", candidate.rawCost());
			data.m_128379_("PRESS_Z", true);
			if (execution == DomainOwnedExecution.DOMAIN_ACTIVE) {
				return executeDomainActive(world, x, y, z, owner, candidate);
			}
			if (execution == DomainOwnedExecution.RANGED_AMMO) {
				return executeCopiedRangedAmmo(world, owner, candidate);
			}
			if (execution == DomainOwnedExecution.PROJECTILE) {
				return executeDomainOwnedProjectile(world, owner, candidate);
			}
			if (execution == DomainOwnedExecution.RANGE_ATTACK) {
				return executeDomainOwnedRangeAttack(world, owner, candidate);
			}
			return false;
		} finally {
			exitTechniqueAttackScope(owner);
			endDomainOwnedAttackTracking(owner);
			decrementDomainOwnedExecution(owner);
			executionSnapshot.restore(owner);
		}
	}

	/**
	 * Runs DomainActiveProcedure through DomainExpansionImmersivePortalsService with the
	 * candidate's domain-active id as the virtual skill_domain. Success is judged by the emission
	 * flag, which procedures set through recordDomainOwnedAttackEmission, not by the call
	 * returning. A non-positive id returns false before the virtual scope is entered.
	 */
	private static boolean executeDomainActive(
			LevelAccessor world,
			double x,
			double y,
			double z,
			ServerPlayer owner,
			DomainImbueCandidate candidate) {
		if (!DomainImbuedTechniqueExecutionSupport.isDomainActivePrimitive(candidate)) {
			return false;
		}
		int domainId = DomainImbuedTechniqueExecutionSupport.resolveDomainActiveId(candidate.skillId());
		if (domainId <= 0) {
			return false;
		}
		enterVirtualDomainActive(owner, domainId);
		try {
			DomainExpansionImmersivePortalsService.runDomainActiveInExecutionWorld(world, x, y, z, owner,
					DomainActiveProcedure::execute);
			return wasDomainOwnedAttackEmitted(owner);
		} finally {
			exitVirtualDomainActive(owner);
		}
	}

	/**
	 * Null-tolerant front for DomainImbuedTechniqueExecutionSupport.isSureKillRuntimeSupported; a
	 * null candidate is unsupported.
	 */
	static boolean isSureKillRuntimeSupported(@Nullable DomainImbueCandidate candidate) {
		if (candidate == null) {
			return false;
		}
		return DomainImbuedTechniqueExecutionSupport.isSureKillRuntimeSupported(candidate);
	}

	/**
	 * Generic ranged-ammo path, which summons copies of the candidate's shikigami near the domain.
	 * It only needs an eligible target to exist and does not aim at it. The entity id and health
	 * come from the candidate, or from the generated descriptor when the candidate's name is
	 * blank. It returns true if at least one summon was added to the level.
	 */
	private static boolean executeCopiedRangedAmmo(LevelAccessor world, ServerPlayer owner, DomainImbueCandidate candidate) {
		if (!(world instanceof ServerLevel serverLevel)) {
			return false;
		}
		if (DomainImbuedTechniqueExecutionSupport.isSkillSpecificRangedAmmoPrimitive(candidate.skillId())) {
			return executeSkillSpecificRangedAmmo(serverLevel, owner, candidate);
		}
		CompoundTag data = owner.getPersistentData();
		if (resolveEligibleRangedAmmoTarget(world, owner) == null) {
			data.m_128379_(KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK, true);
			return false;
		}
		data.m_128379_(KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK, false);
		String shikigamiName = candidate.shikigamiName();
		double shikigamiHp = candidate.shikigamiHp();
		if (shikigamiName.isBlank()) {
			// The descriptor values are used only when one exists; otherwise the blank name
			// reaches resolveEntityType.
			var descriptor = DomainImbuedTechniqueExecutionSupport.resolveGeneratedRangedAmmoDescriptor(candidate.skillId());
			if (descriptor != null) {
				shikigamiName = descriptor.entityTypeId();
				shikigamiHp = descriptor.health();
			}
		}
		EntityType<?> entityType = resolveEntityType(shikigamiName);
		if (entityType == null) {
			return false;
		}
		// The spawn count is derived from the candidate's raw cost by
		// DomainImbuedTechniqueExecutionSupport.resolveOkkotsuCopiedSpawnCount.
		int spawnCount = DomainImbuedTechniqueExecutionSupport.resolveOkkotsuCopiedSpawnCount(candidate.rawCost());
		boolean spawnedAny = false;
		int forcedSpawnCount = 0;
		// Because of short-circuit evaluation, forcedSpawnCount only grows on high rolls. With
		// three spawns and rolls 0.7, 0.2 and 0.9, the first spawns with the count at 1, the
		// second spawns on a low roll and the third is skipped with the count at 2.
		for (int index = 0; index < spawnCount; index++) {
			// A high roll still spawns once; later high rolls are skipped.
			boolean skipSpawn = serverLevel.m_213780_().m_188500_() >= 0.5D && ++forcedSpawnCount > 1;
			if (skipSpawn) {
				continue;
			}
			Vec3 spawnPosition = resolveOkkotsuSummonSpawnPosition(serverLevel, owner);
			// The entity is created here but only added to the level further down, after it is
			// positioned and configured.
			Entity summoned = entityType.m_262451_(serverLevel, null, null, BlockPos.m_274446_(spawnPosition),
					MobSpawnType.MOB_SUMMONED, false, false);
			if (summoned == null) {
				continue;
			}
			// Anything that is not ranged ammo is discarded rather than left in the world.
			if (!DomainImbuedProjectileSupport.isRangedAmmo(summoned)) {
				summoned.m_146870_();
				continue;
			}
			faceRandomDomainAngle(summoned, spawnPosition);
			applyRangedAmmoHealth(summoned, shikigamiHp);
			SetRangedAmmoProcedure.execute(owner, summoned);
			// Setup may have removed the summon, so only a summon still present is added and
			// counted.
			if (!summoned.m_213877_()) {
				serverLevel.m_7967_(summoned);
				spawnedAny = true;
			}
		}
		return spawnedAny;
	}

	/**
	 * Picks one eligible target and dispatches on skill id. The retry state is written before
	 * dispatch, so a spawn that fails after a target was found still counts as found here. The
	 * numeric arguments to spawnReggieReceipt are receipt mode values written into the receipt's
	 * data.
	 */
	private static boolean executeSkillSpecificRangedAmmo(ServerLevel level, ServerPlayer owner, DomainImbueCandidate candidate) {
		CompoundTag data = owner.getPersistentData();
		LivingEntity target = resolveEligibleRangedAmmoTarget(level, owner);
		if (target == null) {
			data.m_128379_(KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK, true);
			return false;
		}
		data.m_128379_(KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK, false);
		return switch (candidate.skillId()) {
			case ISHIGORI_GRANITE_BLAST_2_SKILL -> spawnGraniteBlast2RangedAmmo(level, owner, target, candidate);
			case CHOJURO_STONE_SPEAR_SKILL -> spawnChojuroStoneSpear(level, owner, target, candidate);
			case CHOJURO_STONE_HAND_SKILL -> spawnChojuroStoneHand(level, owner, target, candidate);
			case URO_THIN_ICE_BREAKER_SKILL -> spawnThinIceBreaker(level, owner, target, candidate);
			case REGGIE_KITCHEN_KNIFE_SKILL -> spawnReggieKitchenKnifeReceipts(level, owner, target, candidate);
			case REGGIE_CAR_SKILL -> spawnReggieReceipt(level, owner, target, candidate, 5, false);
			case REGGIE_TRUCK_SKILL -> spawnReggieReceipt(level, owner, target, candidate, 6, false);
			case REGGIE_HOUSE_SKILL -> spawnReggieReceipt(level, owner, target, candidate, 15, true);
			case CRYSTAL_SINGLE_SKILL -> spawnCrystalSingle(level, owner, target, candidate);
			case CRYSTAL_MULTI_SKILL -> spawnCrystalMulti(level, owner, target, candidate);
			default -> false;
		};
	}

	/**
	 * Projectile path; only the three listed projectile skills are handled, and anything else
	 * returns false.
	 */
	private static boolean executeDomainOwnedProjectile(LevelAccessor world, ServerPlayer owner, DomainImbueCandidate candidate) {
		if (!(world instanceof ServerLevel level)
				|| !DomainImbuedTechniqueExecutionSupport.isSkillSpecificProjectilePrimitive(candidate.skillId())) {
			return false;
		}
		CompoundTag data = owner.getPersistentData();
		LivingEntity target = resolveEligibleRangedAmmoTarget(world, owner);
		if (target == null) {
			data.m_128379_(KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK, true);
			return false;
		}
		data.m_128379_(KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK, false);
		return switch (candidate.skillId()) {
			case ISHIGORI_GRANITE_BLAST_SKILL -> spawnGraniteBlastProjectile(level, owner, target, candidate);
			case ISHIGORI_GRANITE_BLAST_3_SKILL -> spawnGraniteBlast3Projectile(level, owner, target, candidate);
			case HAZENOKI_TOOTH_SKILL, HAZENOKI_EYE_SKILL -> spawnHazenokiProjectile(level, owner, target, candidate);
			default -> false;
		};
	}

	/**
	 * Range-attack path; only the crystal breath skill is handled.
	 */
	private static boolean executeDomainOwnedRangeAttack(LevelAccessor world, ServerPlayer owner, DomainImbueCandidate candidate) {
		if (!(world instanceof ServerLevel level)
				|| !DomainImbuedTechniqueExecutionSupport.isSkillSpecificRangeAttackPrimitive(candidate.skillId())) {
			return false;
		}
		CompoundTag data = owner.getPersistentData();
		LivingEntity target = resolveEligibleRangedAmmoTarget(world, owner);
		if (target == null) {
			data.m_128379_(KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK, true);
			return false;
		}
		data.m_128379_(KEY_JJA_DOMAIN_IMBUE_RETRY_AUTO_ATTACK, false);
		return switch (candidate.skillId()) {
			case CRYSTAL_BREATH_SKILL -> runCrystalBreathRangeAttack(level, owner, target);
			default -> false;
		};
	}

	/**
	 * White energy ball aimed at the target center, with AI off. Health is 100 plus 10 per
	 * amplifier level of the effect read through resolveEffectAmplifier, so amplifier 2 gives 120.
	 * cnt6 takes the owner's clamped charge, minus 2.5 while UNSTABLE, so charge 4 gives 1.5.
	 * Motion power is 18 along the aim, and the aimed point is stored as target_x, target_y and
	 * target_z.
	 */
	private static boolean spawnGraniteBlast2RangedAmmo(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		Vec3 spawnPosition = resolveDomainOwnedAttackSpawnPosition(level, owner);
		Vec3 targetPosition = targetCenter(target);
		return spawnDomainRangedAmmo(level, owner, candidate,
				(EntityType<?>) JujutsucraftModEntities.ENERGY_BALL_WHITE.get(), spawnPosition, targetPosition,
				(spawned, direction) -> {
					setNoAi(spawned, true);
					applyRangedAmmoHealth(spawned, 100.0D + resolveEffectAmplifier(owner, MobEffects.f_19600_) * 10.0D);
					CompoundTag data = spawned.getPersistentData();
					data.m_128347_("cnt3", 1.0D);
					data.m_128347_("cnt6", resolveChargeCounter(owner)
							+ (owner.m_21023_((MobEffect) JujutsucraftModMobEffects.UNSTABLE.get()) ? -2.5D : 0.0D));
					applyMotionPower(spawned, direction, 18.0D);
					data.m_128347_("target_x", targetPosition.f_82479_);
					data.m_128347_("target_y", targetPosition.f_82480_);
					data.m_128347_("target_z", targetPosition.f_82481_);
				});
	}

	/**
	 * The charge is read once before spawning and shared with the configurator. Size grows 20% per
	 * charge point, so charge 0 gives 2.5 and charge 5 gives 5.0. Motion power is 1 and move is 0.
	 */
	private static boolean spawnChojuroStoneSpear(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		double charge = resolveChargeCounter(owner);
		return spawnDomainRangedAmmo(level, owner, candidate,
				(EntityType<?>) JujutsucraftModEntities.WOODEN_SPEAR_2.get(),
				resolveDomainOwnedAttackSpawnPosition(level, owner),
				targetCenter(target),
				(spawned, direction) -> {
					setNoAi(spawned, true);
					spawned.getPersistentData().m_128347_("cnt6", charge);
					applyMotionPower(spawned, direction, 1.0D);
					spawned.getPersistentData().m_128347_("move", 0.0D);
					applySize(spawned, 2.5D * (1.0D + charge * 0.2D));
				});
	}

	/**
	 * The hand spawns at the target's feet and is pitched straight up. Its health becomes five
	 * times its own max health as read before the overwrite. Size is 1.25 times (1 + 0.05 ×
	 * charge), so charge 4 gives 1.5. cnt6 is 5 plus charge, and the stored power points straight
	 * up.
	 */
	private static boolean spawnChojuroStoneHand(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		double charge = resolveChargeCounter(owner);
		Vec3 targetPosition = target.m_20182_();
		return spawnDomainRangedAmmo(level, owner, candidate,
				(EntityType<?>) JujutsucraftModEntities.ENTITY_HAND.get(),
				targetPosition,
				targetCenter(target),
				(spawned, direction) -> {
					setNoAi(spawned, true);
					spawned.m_146926_(-90.0F);
					double health = resolveMaxHealth(spawned) * 5.0D;
					applyRangedAmmoHealth(spawned, health);
					applySize(spawned, 1.25D * (1.0D + charge * 0.05D));
					CompoundTag data = spawned.getPersistentData();
					data.m_128347_("cnt6", 5.0D + charge);
					data.m_128347_("x_power", 0.0D);
					data.m_128347_("y_power", 1.0D);
					data.m_128347_("z_power", 0.0D);
					data.m_128347_("move", 0.0D);
				});
	}

	/**
	 * The crack is sized from the owner's bounding box: height 1.8 and width 0.6 give (1.8 + 0.6)
	 * × 4 = 9.6, never below 1. It is made invulnerable and plays the attack animation once charge
	 * reaches 2.5. The area hit runs at the crack's spawn position, and only if the crack was
	 * actually added.
	 */
	private static boolean spawnThinIceBreaker(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		double charge = resolveChargeCounter(owner);
		Vec3 spawnPosition = resolveDomainOwnedAttackSpawnPosition(level, owner);
		boolean spawnedCrack = spawnDomainRangedAmmo(level, owner, candidate,
				(EntityType<?>) JujutsucraftModEntities.ENTITY_CRACK.get(),
				spawnPosition,
				targetCenter(target),
				(spawned, direction) -> {
					setNoAi(spawned, true);
					spawned.m_20331_(true);
					applySize(spawned, Math.max(1.0D, (owner.m_20206_() + owner.m_20205_()) * 4.0D));
					spawned.getPersistentData().m_128347_("cnt6", charge);
					if (charge >= 2.5D) {
						PlayAnimationEntity2Procedure.execute(spawned, KEY_ATTACK);
					}
				});
		if (spawnedCrack) {
			runThinIceBreakerRangeAttack(level, owner, spawnPosition);
		}
		return spawnedCrack;
	}

	/**
	 * Five receipts in mode 1 from one origin, all aimed at the target center. With side offsets
	 * (index − 1.5) × 1.25, indexes 0 to 3 sit at −1.875, −0.625, 0.625 and 1.875 along the side
	 * vector. They alternate 0.75 up and down, starting with up, and index 4 sits on the origin.
	 * The |= makes sure all five are attempted even after one fails.
	 */
	private static boolean spawnReggieKitchenKnifeReceipts(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		Vec3 origin = resolveDomainOwnedAttackSpawnPosition(level, owner);
		Vec3 targetPosition = targetCenter(target);
		Vec3 direction = directionFromTo(origin, targetPosition);
		Vec3 side = horizontalSide(direction);
		boolean spawnedAny = false;
		for (int index = 0; index < 5; index++) {
			Vec3 offset = index == 4
					? Vec3.f_82478_
					: side.m_82490_((index - 1.5D) * 1.25D).m_82520_(0.0D, index % 2 == 0 ? 0.75D : -0.75D, 0.0D);
			spawnedAny |= spawnReceipt(level, owner, candidate, origin.m_82549_(offset), targetPosition, 1, false);
		}
		return spawnedAny;
	}

	/**
	 * A single receipt from the shared spawn position. Only the mode and whether the target point
	 * is stored differ between the car, truck and house skills.
	 */
	private static boolean spawnReggieReceipt(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate,
			int mode,
			boolean storesTargetPosition) {
		return spawnReceipt(level, owner, candidate, resolveDomainOwnedAttackSpawnPosition(level, owner),
				targetCenter(target), mode, storesTargetPosition);
	}

	/**
	 * The mode goes into EntityReceiptEntity.DATA_mode only when the spawned entity really is a
	 * receipt. The target point is stored as x_pos, y_pos and z_pos only when requested.
	 */
	private static boolean spawnReceipt(
			ServerLevel level,
			ServerPlayer owner,
			DomainImbueCandidate candidate,
			Vec3 spawnPosition,
			Vec3 targetPosition,
			int mode,
			boolean storesTargetPosition) {
		return spawnDomainRangedAmmo(level, owner, candidate,
				(EntityType<?>) JujutsucraftModEntities.ENTITY_RECEIPT.get(),
				spawnPosition,
				targetPosition,
				(spawned, direction) -> {
					if (spawned instanceof EntityReceiptEntity receipt) {
						receipt.m_20088_().m_135381_(EntityReceiptEntity.DATA_mode, mode);
					}
					if (storesTargetPosition) {
						CompoundTag data = spawned.getPersistentData();
						data.m_128347_("x_pos", targetPosition.f_82479_);
						data.m_128347_("y_pos", targetPosition.f_82480_);
						data.m_128347_("z_pos", targetPosition.f_82481_);
					}
				});
	}

	/**
	 * One crystal with base health 20, size 1, cnt6 equal to the clamped charge and motion power
	 * 8.
	 */
	private static boolean spawnCrystalSingle(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		return spawnCrystal(level, owner, target, candidate, resolveDomainOwnedAttackSpawnPosition(level, owner), 20.0D,
				1.0D, resolveChargeCounter(owner), 8.0D);
	}

	/**
	 * Three crystals in a row across the aim line at side offsets −1.5, 0 and 1.5, raised by 0,
	 * 0.25 and 0.5. Each has base health 25, size 2, cnt6 −1 and motion power 6.5.
	 */
	private static boolean spawnCrystalMulti(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		Vec3 origin = resolveDomainOwnedAttackSpawnPosition(level, owner);
		Vec3 targetPosition = targetCenter(target);
		Vec3 side = horizontalSide(directionFromTo(origin, targetPosition));
		boolean spawnedAny = false;
		for (int index = 0; index < 3; index++) {
			Vec3 spawnPosition = origin.m_82549_(side.m_82490_((index - 1.0D) * 1.5D)).m_82520_(0.0D, index * 0.25D, 0.0D);
			spawnedAny |= spawnCrystal(level, owner, target, candidate, spawnPosition, 25.0D, 2.0D, -1.0D, 6.5D);
		}
		return spawnedAny;
	}

	private static boolean spawnCrystal(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate,
			Vec3 spawnPosition,
			double baseHealth,
			double size,
			double cnt6,
			double speed) {
		// The amplifier bonus applies only when the base is 20, which is the single-crystal path.
		// Amplifier 3 gives 20 + 12 = 32, while multi crystals always get 25.
		double health = baseHealth + (baseHealth == 20.0D ? resolveEffectAmplifier(owner, MobEffects.f_19600_) * 4.0D : 0.0D);
		return spawnDomainRangedAmmo(level, owner, candidate,
				(EntityType<?>) JujutsucraftModEntities.ENTITY_CRYSTAL.get(),
				spawnPosition,
				targetCenter(target),
				(spawned, direction) -> {
					applyRangedAmmoHealth(spawned, health);
					applySize(spawned, size);
					spawned.getPersistentData().m_128347_("cnt6", cnt6);
					applyMotionPower(spawned, direction, speed);
					if (spawned instanceof EntityCrystalEntity) {
						PlayAnimationEntity2Procedure.execute(spawned, "act1");
					}
				});
	}

	/**
	 * Cannon projectile with damage 1.75 times the granite charge scale, speed 18, inaccuracy 4,
	 * critical set and gravity left on.
	 */
	private static boolean spawnGraniteBlastProjectile(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		BulletCannonProjectileEntity projectile = new BulletCannonProjectileEntity(
				(EntityType<BulletCannonProjectileEntity>) JujutsucraftModEntities.BULLET_CANNON_PROJECTILE.get(),
				level);
		projectile.m_36767_((byte) 100);
		return spawnDomainArrow(level, owner, target, candidate, projectile,
				1.75D * IshigoriGraniteBlastRctOutputService.resolveEffectiveGraniteChargeScale(owner),
				0, 18.0F, 4.0F, true, false);
	}

	/**
	 * Same cannon shot, marked through IshigoriGraniteBlast3Service before spawning. It has no
	 * inaccuracy, no critical flag and no gravity.
	 */
	private static boolean spawnGraniteBlast3Projectile(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		BulletCannonProjectileEntity projectile = new BulletCannonProjectileEntity(
				(EntityType<BulletCannonProjectileEntity>) JujutsucraftModEntities.BULLET_CANNON_PROJECTILE.get(),
				level);
		projectile.m_36767_((byte) 100);
		projectile.m_20225_(true);
		IshigoriGraniteBlast3Service.markProjectile(owner, projectile);
		return spawnDomainArrow(level, owner, target, candidate, projectile,
				1.75D * IshigoriGraniteBlastRctOutputService.resolveEffectiveGraniteChargeScale(owner),
				0, 18.0F, 0.0F, false, true);
	}

	/**
	 * Eye skill fires an eye bullet and the tooth skill a tooth bullet. Both use base damage 0,
	 * speed 3, critical and no gravity.
	 */
	private static boolean spawnHazenokiProjectile(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate) {
		AbstractArrow projectile = candidate.skillId() == HAZENOKI_EYE_SKILL
				? (AbstractArrow) new BulletEyeEntity(
						(EntityType<BulletEyeEntity>) JujutsucraftModEntities.BULLET_EYE.get(),
						level)
				: (AbstractArrow) new BulletToothEntity(
						(EntityType<BulletToothEntity>) JujutsucraftModEntities.BULLET_TOOTH.get(),
						level);
		return spawnDomainArrow(level, owner, target, candidate, projectile, 0.0D,
				0, 3.0F, 0.0F, true, true);
	}

	/**
	 * Samples the line from the spawn position to the target center every 0.75 blocks and runs
	 * RangeAttackProcedure at each point. Index runs from 0 to steps inclusive and the last point
	 * is clamped to the end. A distance of 3.0 gives steps 4 and five hits at 0, 0.75, 1.5, 2.25
	 * and 3.0. A distance of 3.1 gives steps 5, with the sixth hit clamped to 3.1. Points closer
	 * than 0.001 return false and record nothing.
	 */
	private static boolean runCrystalBreathRangeAttack(ServerLevel world, ServerPlayer owner, LivingEntity target) {
		Vec3 start = resolveDomainOwnedAttackSpawnPosition(world, owner);
		Vec3 end = targetCenter(target);
		Vec3 delta = end.m_82546_(start);
		double distance = delta.m_82553_();
		if (distance <= 0.001D) {
			return false;
		}
		Vec3 direction = delta.m_82541_();
		CompoundTag data = owner.getPersistentData();
		double chargeScale = resolveChargeScale(owner);
		int steps = Math.max(1, (int) Math.ceil(distance / 0.75D));
		for (int index = 0; index <= steps; index++) {
			double progress = Math.min(distance, index * 0.75D);
			Vec3 point = start.m_82549_(direction.m_82490_(progress));
			// Written before every call so each hit reads its own values. Damage grows 0.05 per
			// step before charge scaling, and Range is at least 2. The owner's values are restored
			// by the run's snapshot.
			data.m_128347_("Damage", (13.0D + index * 0.05D) * chargeScale);
			data.m_128347_("Range", Math.max(2.0D, 1.5D * chargeScale));
			data.m_128347_("knockback", resolveAutoAttackKnockback(0.5D));
			data.m_128347_("projectile_type", 5.0D);
			data.m_128379_("ignore", true);
			RangeAttackProcedure.execute(world, point.f_82479_, point.f_82480_, point.f_82481_, owner);
		}
		recordDomainOwnedAttackEmission(owner);
		return true;
	}

	/**
	 * Area hit for the thin ice breaker. The effect amplifier is capped at 50, and the entity-size
	 * range grows 2.5% per level, so amplifier 20 scales it by 1.5 before the ×8. Damage is 18
	 * times the charge scale, so charge 5 gives 27. Knockback goes through
	 * resolveAutoAttackKnockback, and the emission is recorded even though the caller returns the
	 * spawn result.
	 */
	private static void runThinIceBreakerRangeAttack(LevelAccessor world, ServerPlayer owner, Vec3 impactPosition) {
		CompoundTag data = owner.getPersistentData();
		int strength = Math.min(resolveEffectAmplifier(owner, MobEffects.f_19600_), 50);
		double range = ReturnEntitySizeProcedure.execute(owner) * (1.0D + strength * 0.025D);
		data.m_128347_("Damage", 18.0D * resolveChargeScale(owner));
		data.m_128347_("knockback", resolveAutoAttackKnockback(3.0D));
		data.m_128347_("Range", 8.0D * range);
		data.m_128347_("projectile_type", 5.0D);
		data.m_128379_("ignore", true);
		RangeAttackProcedure.execute(world, impactPosition.f_82479_, impactPosition.f_82480_, impactPosition.f_82481_, owner);
		recordDomainOwnedAttackEmission(owner);
	}

	/**
	 * Shared summon for skill-specific ranged ammo. It creates the entity, discards it unless it
	 * is ranged ammo, and moves it to the exact coordinates, since creation took only a block
	 * position. It then faces it at the target and runs SetRangedAmmoProcedure before the
	 * configurator, so the configurator's writes win on any key both touch. Finally it marks the
	 * entity as an explicit domain projectile for this candidate and adds it to the level.
	 */
	private static boolean spawnDomainRangedAmmo(
			ServerLevel level,
			ServerPlayer owner,
			DomainImbueCandidate candidate,
			EntityType<?> entityType,
			Vec3 spawnPosition,
			Vec3 targetPosition,
			RangedAmmoConfigurator configurator) {
		Entity spawned = entityType.m_262451_(level, null, null, BlockPos.m_274446_(spawnPosition),
				MobSpawnType.MOB_SUMMONED, false, false);
		if (spawned == null) {
			return false;
		}
		if (!DomainImbuedProjectileSupport.isRangedAmmo(spawned)) {
			spawned.m_146870_();
			return false;
		}
		spawned.m_7678_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_,
				spawned.m_146908_(), spawned.m_146909_());
		faceEntityToward(spawned, targetPosition);
		SetRangedAmmoProcedure.execute(owner, spawned);
		configurator.configure(spawned, directionFromTo(spawnPosition, targetPosition));
		DomainImbuedProjectileSupport.markExplicitDomainProjectile(owner, spawned, candidate);
		level.m_7967_(spawned);
		return true;
	}

	/**
	 * Shared launcher for arrow-type projectiles. Knockback always ends up at 0 via
	 * resolveAutoAttackProjectileKnockback. The shot heads from the shared spawn position toward
	 * the target center with the given speed and inaccuracy. The projectile is marked for this
	 * candidate before being added, and the method always returns true.
	 */
	private static boolean spawnDomainArrow(
			ServerLevel level,
			ServerPlayer owner,
			LivingEntity target,
			DomainImbueCandidate candidate,
			AbstractArrow projectile,
			double damage,
			int knockback,
			float speed,
			float inaccuracy,
			boolean critical,
			boolean noGravity) {
		Vec3 spawnPosition = resolveDomainOwnedAttackSpawnPosition(level, owner);
		Vec3 targetPosition = targetCenter(target);
		Vec3 direction = directionFromTo(spawnPosition, targetPosition);
		projectile.m_5602_(owner);
		projectile.m_36781_(damage);
		projectile.m_36735_(resolveAutoAttackProjectileKnockback(knockback));
		projectile.m_36762_(critical);
		projectile.m_20242_(noGravity);
		projectile.m_7678_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_,
				projectile.m_146908_(), projectile.m_146909_());
		projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed, inaccuracy);
		DomainImbuedProjectileSupport.markExplicitDomainProjectile(owner, projectile, candidate);
		level.m_7967_(projectile);
		return true;
	}

	/**
	 * Aim point at half the target's height above its position.
	 */
	private static Vec3 targetCenter(LivingEntity target) {
		return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
	}

	/**
	 * Unit vector from one point to another. When the points are within 0.001 of each other, it
	 * falls back to +Z so callers never get a zero direction.
	 */
	private static Vec3 directionFromTo(Vec3 from, Vec3 to) {
		Vec3 direction = to.m_82546_(from);
		return direction.m_82556_() <= 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.m_82541_();
	}

	/**
	 * Rotates the direction a quarter turn in the horizontal plane, taking (x, y, z) to (−z, 0,
	 * x), so (0, 0, 1) gives (−1, 0, 0). A vertical direction has no horizontal part and falls
	 * back to +X.
	 */
	private static Vec3 horizontalSide(Vec3 direction) {
		Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
		return side.m_82556_() <= 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
	}

	/**
	 * Looks at the target from the eyes, then copies the resulting yaw into the other two yaw
	 * setters so the entity's rotations agree.
	 */
	private static void faceEntityToward(Entity entity, Vec3 targetPosition) {
		entity.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, targetPosition);
		entity.m_5618_(entity.m_146908_());
		entity.m_5616_(entity.m_146908_());
	}

	/**
	 * Only Mob instances have the no-AI flag; other entities are left unchanged.
	 */
	private static void setNoAi(Entity entity, boolean noAi) {
		if (entity instanceof net.minecraft.world.entity.Mob mob) {
			mob.m_21557_(noAi);
		}
	}

	/**
	 * Stores the scaled direction as x_power, y_power and z_power and also sets it as the current
	 * velocity. A unit direction at speed 18 stores components that add up to length 18.
	 */
	private static void applyMotionPower(Entity entity, Vec3 direction, double speed) {
		Vec3 motion = direction.m_82490_(speed);
		CompoundTag data = entity.getPersistentData();
		data.m_128347_("x_power", motion.f_82479_);
		data.m_128347_("y_power", motion.f_82480_);
		data.m_128347_("z_power", motion.f_82481_);
		entity.m_20256_(motion);
	}

	/**
	 * Sets the base value of the jujutsucraft SIZE attribute; non-living entities or entities
	 * without the attribute are left unchanged.
	 */
	private static void applySize(Entity entity, double size) {
		if (!(entity instanceof LivingEntity livingEntity)) {
			return;
		}
		AttributeInstance sizeAttribute = livingEntity.m_21051_(
				(Attribute) JujutsucraftModAttributes.SIZE.get());
		if (sizeAttribute != null) {
			sizeAttribute.m_22100_(size);
		}
	}

	/**
	 * Returns 0 for non-living entities or when the max-health attribute is missing.
	 */
	private static double resolveMaxHealth(Entity entity) {
		if (!(entity instanceof LivingEntity livingEntity)) {
			return 0.0D;
		}
		AttributeInstance maxHealth = livingEntity.m_21051_(Attributes.f_22276_);
		return maxHealth == null ? 0.0D : maxHealth.m_22115_();
	}

	/**
	 * Returns 0 both when the effect is absent and when it is present at amplifier 0.
	 */
	private static int resolveEffectAmplifier(LivingEntity entity, MobEffect effect) {
		MobEffectInstance instance = entity.m_21124_(effect);
		return instance == null ? 0 : instance.m_19564_();
	}

	/**
	 * Reads cnt6 and clamps it to the range 0 to 5, so 7.3 gives 5 and −1 gives 0.
	 */
	private static double resolveChargeCounter(Entity entity) {
		return Math.max(0.0D, Math.min(entity.getPersistentData().m_128459_("cnt6"), 5.0D));
	}

	/**
	 * Maps the clamped charge to a multiplier from 1.0 to 1.5; charge 3 gives 1.3.
	 */
	private static double resolveChargeScale(Entity entity) {
		return 1.0D + resolveChargeCounter(entity) * 0.1D;
	}

	@Nullable
	private static LivingEntity resolveEligibleRangedAmmoTarget(LevelAccessor world, ServerPlayer owner) {
		DomainStateView state = DomainStateView.of(owner);
		Vec3 center = state.center();
		if (center == null) {
			return null;
		}
		double radius = state.effectiveRadius(DomainExpansionHookSupport.resolveConfiguredRadius(owner.m_9236_()));
		LivingEntity selected = null;
		for (Entity target : world.m_6443_(Entity.class, new AABB(center, center).m_82400_(radius),
				candidate -> true)) {
			if (target == owner || !(target instanceof LivingEntity livingTarget) || !livingTarget.m_6084_()) {
				continue;
			}
			if (!LogicAttackDomainProcedure.execute(world, owner, target)
					|| !LogicAttackProcedure.execute(world, owner, target)) {
				continue;
			}
			// Each further eligible target replaces the current pick on a coin flip.
			if (selected == null || owner.m_217043_().m_188499_()) {
				selected = livingTarget;
			}
		}
		return selected;
	}

	@Nullable
	private static EntityType<?> resolveEntityType(String entityId) {
		ResourceLocation id = ResourceLocation.m_135820_(entityId);
		return id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
	}

	/**
	 * Falls back to the owner's position when the domain has no center. Otherwise it passes the
	 * effective radius shrunk by 4 and floored at 1 (20 gives 16, 3 gives 1) to the shared
	 * position picker.
	 */
	private static Vec3 resolveOkkotsuSummonSpawnPosition(ServerLevel level, ServerPlayer owner) {
		Vec3 domainCenter = DomainStateView.of(owner).center();
		if (domainCenter == null) {
			return owner.m_20182_();
		}
		double radius = Math.max(DomainStateView.of(owner)
				.effectiveRadius(DomainExpansionHookSupport.resolveConfiguredRadius(level)) - 4.0D, 1.0D);
		return DomainImbuedTechniqueExecutionSupport.resolveOkkotsuSummonSpawnPosition(level, domainCenter, radius);
	}

	/**
	 * Every domain-owned spawn and range attack starts from the same position picker as the copied
	 * summons.
	 */
	private static Vec3 resolveDomainOwnedAttackSpawnPosition(ServerLevel level, ServerPlayer owner) {
		return resolveOkkotsuSummonSpawnPosition(level, owner);
	}

	/**
	 * Non-positive health leaves the entity unchanged. Max health is set before current health, so
	 * the new value is not limited by the old maximum.
	 */
	private static void applyRangedAmmoHealth(Entity summoned, double shikigamiHp) {
		if (!(summoned instanceof LivingEntity livingSummon) || shikigamiHp <= 0.0D) {
			return;
		}
		AttributeInstance maxHealth = livingSummon.m_21051_(Attributes.f_22276_);
		if (maxHealth != null) {
			maxHealth.m_22100_(shikigamiHp);
		}
		livingSummon.m_21153_((float) shikigamiHp);
	}

	/**
	 * Places the entity at the spawn position with a yaw from 0 to 360 degrees and pitch 0, then
	 * copies that yaw into the other rotation setters.
	 */
	private static void faceRandomDomainAngle(Entity entity, Vec3 spawnPosition) {
		float yaw = entity.m_9236_().m_213780_().m_188501_() * 360.0F;
		entity.m_7678_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_, yaw, 0.0F);
		entity.m_5618_(entity.m_146908_());
		entity.m_5616_(entity.m_146908_());
	}

	@Nullable
	private static ProjectileSureHitTarget resolveProjectileSureHitTarget(@Nullable Entity attackEntity, @Nullable Entity projectile) {
		Entity projectileSource = projectile == null ? attackEntity : projectile;
		if (projectileSource == null
				|| !projectileSource.getPersistentData().m_128471_(KEY_DOMAIN_IMBUED_PROJECTILE_SURE_HIT)
				|| JjaTechniqueAttackContext.resolveStoredOrigin(projectileSource) != JjaTechniqueAttackOrigin.DOMAIN) {
			return null;
		}
		int skillId = JjaTechniqueAttackContext.resolveAttackSkillId(projectileSource);
		if (skillId <= 0) {
			return null;
		}
		CompoundTag projectileData = projectileSource.getPersistentData();
		String sessionId = projectileData.m_128461_(KEY_DOMAIN_IMBUED_PROJECTILE_SESSION_ID);
		String assignmentKey = projectileData.m_128461_(KEY_DOMAIN_IMBUED_PROJECTILE_ASSIGNMENT_KEY);
		Entity owner = DomainImbuedProjectileSupport.resolveStoredAttackOwner(projectileSource);
		if (!(owner instanceof ServerPlayer player) || player.m_9236_() != projectileSource.m_9236_()
				|| (attackEntity != null && player.m_9236_() != attackEntity.m_9236_())
				|| !isAssignedDomainSkillActive(player, skillId, assignmentKey, sessionId, DomainImbueMode.SURE_HIT)) {
			return null;
		}
		DomainStateView state = DomainStateView.of(player);
		Vec3 center = state.center();
		if (!state.hasSureHit() || center == null) {
			return null;
		}
		double radius = state.effectiveRadius(DomainExpansionHookSupport.resolveConfiguredRadius(player.m_9236_()));
		return new ProjectileSureHitTarget(center, radius, skillId, assignmentKey, sessionId);
	}

	/**
	 * Each call also opens one JjaTechniqueAttackContext domain attack scope, which
	 * exitTechniqueAttackScope closes. A nested entry keeps the outermost snapshot, skill,
	 * assignment and session and only raises the depth. The skill id passed to a nested call is
	 * ignored.
	 */
	private static void enterDomainScope(ServerPlayer player,
			@Nullable JjaTechniqueAttackContext.StoredOriginSnapshot originSnapshot,
			int skillId,
			String assignmentKey,
			String sessionId) {
		JjaTechniqueAttackContext.enterDomainAttackScope(player);
		Map<java.util.UUID, DomainScopeState> scopes = DOMAIN_TECHNIQUE_ATTACK_SCOPES.get();
		if (scopes == null) {
			scopes = new HashMap<>();
			DOMAIN_TECHNIQUE_ATTACK_SCOPES.set(scopes);
		}
		java.util.UUID entityId = player.m_20148_();
		DomainScopeState previous = scopes.get(entityId);
		if (previous == null) {
			scopes.put(entityId, new DomainScopeState(originSnapshot, skillId, assignmentKey, sessionId, 1));
		} else {
			scopes.put(entityId, new DomainScopeState(previous.originSnapshot, previous.skillId,
					previous.assignmentKey, previous.sessionId, previous.depth + 1));
		}
	}

	/**
	 * A nested entry keeps the outer pass's data and only raises the depth. A fresh scope records
	 * which slashes are assigned and their keys, the running pass's skill, whether targets are
	 * split, whether the visual is allowed and the active session. An unassigned slash gets an
	 * empty key.
	 */
	private static void enterSukunaSlashSureKillScope(
			ServerPlayer player,
			SukunaSlashAutoCandidates candidates,
			SukunaSlashSureKillPass pass) {
		Map<java.util.UUID, SukunaSlashSureKillScope> scopes = SUKUNA_SLASH_SURE_KILL_SCOPES.get();
		if (scopes == null) {
			scopes = new HashMap<>();
			SUKUNA_SLASH_SURE_KILL_SCOPES.set(scopes);
		}
		java.util.UUID entityId = player.m_20148_();
		SukunaSlashSureKillScope previous = scopes.get(entityId);
		if (previous != null) {
			scopes.put(entityId, previous.withDepth(previous.depth() + 1));
			return;
		}
		scopes.put(entityId, new SukunaSlashSureKillScope(
				candidates.dismantle() != null,
				candidates.dismantle() == null ? "" : candidates.dismantle().assignmentKey(),
				candidates.cleave() != null,
				candidates.cleave() == null ? "" : candidates.cleave().assignmentKey(),
				pass.skillId(),
				candidates.isSplitTargetPass(),
				pass.visualAllowed(),
				DomainImbueService.resolveActiveSessionId(player),
				1));
	}

	/**
	 * Closes one level and drops the thread's map when the last entry goes. Calls with no open
	 * scope do nothing.
	 */
	private static void exitSukunaSlashSureKillScope(@Nullable Entity entity) {
		if (entity == null) {
			return;
		}
		Map<java.util.UUID, SukunaSlashSureKillScope> scopes = SUKUNA_SLASH_SURE_KILL_SCOPES.get();
		if (scopes == null) {
			return;
		}
		java.util.UUID entityId = entity.m_20148_();
		SukunaSlashSureKillScope scope = scopes.get(entityId);
		if (scope == null) {
			return;
		}
		if (scope.depth() > 1) {
			scopes.put(entityId, scope.withDepth(scope.depth() - 1));
		} else {
			scopes.remove(entityId);
		}
		if (scopes.isEmpty()) {
			SUKUNA_SLASH_SURE_KILL_SCOPES.remove();
		}
	}

	@Nullable
	private static SukunaSlashSureKillScope currentSukunaSlashSureKillScope(@Nullable Entity entity) {
		Map<java.util.UUID, SukunaSlashSureKillScope> scopes = SUKUNA_SLASH_SURE_KILL_SCOPES.get();
		return scopes == null || entity == null ? null : scopes.get(entity.m_20148_());
	}

	/**
	 * With both slashes assigned, the dismantle pass only hits dismantle targets and the cleave
	 * pass hits the rest. With only dismantle assigned, dismantle hits everything. With only
	 * cleave assigned, cleave still skips dismantle targets. Outside a slash scope, or for other
	 * skill ids, nothing is cancelled.
	 */
	public static boolean shouldCancelDomainOwnedSukunaSlashTarget(@Nullable Entity entity, @Nullable Entity target) {
		SukunaSlashSureKillScope scope = currentSukunaSlashSureKillScope(entity);
		if (scope == null || target == null) {
			return false;
		}
		int currentSkillId = scope.activeSkillId();
		if (currentSkillId == 105) {
			return !scope.isAssigned(currentSkillId) || (scope.splitTargets() && !isSukunaDismantleTarget(target));
		}
		if (currentSkillId == 106) {
			return !scope.isAssigned(currentSkillId) || isSukunaDismantleTarget(target);
		}
		return false;
	}

	/**
	 * A target counts as a dismantle target when CurtainViewerRules or
	 * MalevolentShrineDismantleTerrainService classifies it as such.
	 */
	private static boolean isSukunaDismantleTarget(Entity target) {
		return CurtainViewerRules.isCompletePhysicalGifted(target)
				|| MalevolentShrineDismantleTerrainService.isNoCursePowerTarget(target);
	}

	private static void incrementDomainOwnedExecution(Entity entity) {
		DomainImbuedExecutionScopes.enter(DOMAIN_OWNED_EXECUTION_SCOPES, entity);
	}

	private static void decrementDomainOwnedExecution(Entity entity) {
		DomainImbuedExecutionScopes.exit(DOMAIN_OWNED_EXECUTION_SCOPES, entity);
	}

	public static boolean isDomainOwnedExecutionActive(Entity entity) {
		return DomainImbuedExecutionScopes.isActive(DOMAIN_OWNED_EXECUTION_SCOPES, entity);
	}

	/**
	 * Only acts during a domain-owned run, and then sets the entity's knockback value to zero.
	 */
	public static void forceAutoAttackKnockbackToZero(@Nullable Entity entity) {
		if (!isDomainOwnedExecutionActive(entity)) {
			return;
		}
		entity.getPersistentData().m_128347_("knockback", 0.0D);
	}

	/**
	 * Domain auto attacks carry no knockback: the argument is ignored and 0 is returned.
	 */
	static double resolveAutoAttackKnockback(double original) {
		return 0.0D;
	}

	/**
	 * Same rule for projectiles: the argument is ignored and 0 is returned.
	 */
	static int resolveAutoAttackProjectileKnockback(int original) {
		return 0;
	}

	/**
	 * True during a domain-owned run, so the domain expansion effect is not removed by the
	 * procedures that run inside it.
	 */
	public static boolean shouldSuppressDomainExpansionRemoval(@Nullable Entity entity) {
		return isDomainOwnedExecutionActive(entity);
	}

	public static void enterDomainActiveTick(@Nullable LevelAccessor world, @Nullable Entity entity) {
		DomainActiveTickContext.enter(world, entity);
	}

	public static void exitDomainActiveTick(@Nullable Entity entity) {
		DomainActiveTickContext.exit(entity);
	}

	/**
	 * Opens an attack scope for a native domain technique when the player's domain has sure hit
	 * and a session exists. The lookup uses the native assignment key for this domain id with
	 * SURE_KILL as the minimum mode. A true return must be paired with
	 * exitNativeDomainActiveSureHitScope, which closes one level of the same stack.
	 */
	static boolean enterNativeDomainActiveSureHitScope(@Nullable Entity entity, int domainId) {
		if (!(entity instanceof ServerPlayer player) || domainId <= 0
				|| !DomainStateView.of(player).hasSureHit()) {
			return false;
		}
		DomainImbueService.ensureActiveDomainImbueSession(player);
		String sessionId = DomainImbueService.resolveActiveSessionId(player);
		if (sessionId.isBlank()) {
			return false;
		}
		DomainImbueCandidate candidate = DomainImbueService.findAssignedCandidate(player,
				DomainImbueCatalog.nativeAssignmentKey(domainId), sessionId, DomainImbueMode.SURE_KILL);
		if (candidate == null) {
			return false;
		}
		JjaTechniqueAttackContext.StoredOriginSnapshot originSnapshot = JjaTechniqueAttackContext.captureStoredOrigin(player);
		JjaTechniqueAttackContext.write(player, JjaTechniqueAttackOrigin.DOMAIN, candidate.skillId(), player.m_20148_());
		enterDomainScope(player, originSnapshot, candidate.skillId(), candidate.assignmentKey(), sessionId);
		return true;
	}

	static void exitNativeDomainActiveSureHitScope(@Nullable Entity entity) {
		exitTechniqueAttackScope(entity);
	}

	/**
	 * Cancels only during a domain-owned run. Inside a slash scope it cancels a running slash that
	 * is not assigned. Otherwise it acts only when the assigned skill maps to domain-active id 1.
	 * In that case it cancels a different positive current skill that has no SURE_KILL assignment
	 * of its own.
	 */
	public static boolean shouldCancelDomainOwnedUnassignedInternalSkill(@Nullable Entity entity) {
		if (!(entity instanceof ServerPlayer player) || !isDomainOwnedExecutionActive(entity)) {
			return false;
		}
		SukunaSlashSureKillScope slashScope = currentSukunaSlashSureKillScope(entity);
		if (slashScope != null) {
			int currentSkillId = slashScope.activeSkillId();
			return DomainImbueCatalog.isSukunaSlash(currentSkillId) && !slashScope.isAssigned(currentSkillId);
		}
		int assignedSkillId = JjaTechniqueAttackContext.resolveAttackSkillId(entity);
		if (DomainImbuedTechniqueExecutionSupport.resolveDomainActiveId(assignedSkillId) != 1) {
			return false;
		}
		int currentSkillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity);
		return currentSkillId > 0
				&& currentSkillId != assignedSkillId
				&& DomainImbueService.findAssignedCandidate(player, currentSkillId, DomainImbueMode.SURE_KILL) == null;
	}

	/**
	 * Only rewrites reads of the skill key whose value rounds to a slash id, so 106.0 is treated
	 * as 106. Inside a slash scope the running pass's slash wins, so a 106 read during the
	 * dismantle pass becomes 105. Otherwise an assigned slash is used, and −1 or 0 keep the
	 * original.
	 */
	public static double resolveDomainOwnedSukunaSlashSkill(@Nullable Entity entity, String key, double original) {
		if (!"skill".equals(key)) {
			return original;
		}
		if (!DomainImbueCatalog.isSukunaSlash((int) Math.round(original))) {
			return original;
		}
		SukunaSlashSureKillScope slashScope = currentSukunaSlashSureKillScope(entity);
		if (slashScope != null && DomainImbueCatalog.isSukunaSlash(slashScope.activeSkillId())) {
			return slashScope.activeSkillId();
		}
		int assignedSkillId = resolveDomainOwnedSukunaSlashSkillId(entity);
		return assignedSkillId > 0 ? assignedSkillId : original;
	}

	/**
	 * Inside a slash scope, terrain runs only on the dismantle pass with dismantle assigned.
	 * Outside one, −1 means no domain-owned run and terrain runs as usual, 105 runs, and 0 or 106
	 * do not.
	 */
	public static boolean shouldRunDomainOwnedSukunaDismantleTerrain(@Nullable Entity entity) {
		SukunaSlashSureKillScope slashScope = currentSukunaSlashSureKillScope(entity);
		if (slashScope != null) {
			return slashScope.activeSkillId() == 105 && slashScope.dismantleAssigned();
		}
		int assignedSkillId = resolveDomainOwnedSukunaSlashSkillId(entity);
		return assignedSkillId < 0 || assignedSkillId == 105;
	}

	/**
	 * Outside domain-owned runs the visual always runs. In a slash scope it needs some assigned
	 * slash and the pass's visual permission, which only the first pass of a tick holds. Otherwise
	 * the assigned skill must be a slash.
	 */
	public static boolean shouldRunDomainOwnedSukunaSlashVisual(@Nullable Entity entity) {
		if (!isDomainOwnedExecutionActive(entity)) {
			return true;
		}
		SukunaSlashSureKillScope slashScope = currentSukunaSlashSureKillScope(entity);
		if (slashScope != null) {
			return slashScope.hasAny() && slashScope.visualAllowed();
		}
		return resolveDomainOwnedSukunaSlashSkillId(entity) > 0;
	}

	/**
	 * Scope slash first, then the assigned slash, then the entity's current skill id when the
	 * assigned lookup gives 0 or −1.
	 */
	static int resolveCurrentDomainOwnedSukunaSlashSkill(@Nullable Entity entity) {
		SukunaSlashSureKillScope slashScope = currentSukunaSlashSureKillScope(entity);
		if (slashScope != null && DomainImbueCatalog.isSukunaSlash(slashScope.activeSkillId())) {
			return slashScope.activeSkillId();
		}
		int currentSkillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity);
		int assignedSkillId = resolveDomainOwnedSukunaSlashSkillId(entity);
		return assignedSkillId > 0 ? assignedSkillId : currentSkillId;
	}

	// -1 when no domain-owned execution is running, 0 when the assigned skill is not a Sukuna slash.
	private static int resolveDomainOwnedSukunaSlashSkillId(@Nullable Entity entity) {
		if (!isDomainOwnedExecutionActive(entity)) {
			return -1;
		}
		int assignedSkillId = JjaTechniqueAttackContext.resolveAttackSkillId(entity);
		return DomainImbueCatalog.isSukunaSlash(assignedSkillId) ? assignedSkillId : 0;
	}

	public static void recordRangedAmmoEmission(@Nullable Entity source, @Nullable Entity spawnedEntity) {
		DomainImbuedProjectileSupport.recordRangedAmmoEmission(source, spawnedEntity);
	}

	public static void recordDirectProjectileEmission(@Nullable Entity source, @Nullable Entity spawnedEntity) {
		DomainImbuedProjectileSupport.recordDirectProjectileEmission(source, spawnedEntity);
	}

	/**
	 * A null owner is resolved from the carrier's stored attack owner. Hits from non-player owners
	 * keep running. Hits from a player owner run only when the carrier's tags resolve to a live
	 * sure-hit target.
	 */
	public static boolean shouldRunBulletDomainHit(@Nullable Entity owner, @Nullable Entity carrier) {
		Entity resolvedOwner = owner == null ? DomainImbuedProjectileSupport.resolveStoredAttackOwner(carrier) : owner;
		if (!(resolvedOwner instanceof ServerPlayer)) {
			return true;
		}
		return resolveProjectileSureHitTarget(carrier, null) != null;
	}

	/**
	 * Public form without a projectile, so the sure-hit tags are read from the attacking entity
	 * itself.
	 */
	public static void enterProjectileSureHitRangeAttack(@Nullable Entity attackEntity) {
		enterProjectileSureHitRangeAttack(attackEntity, null);
	}

	/**
	 * The first entry snapshots DomainAttack before the attack context scope is opened, then
	 * stores the center, radius and assignment identity. Nested entries keep the first state and
	 * only raise the depth, but still open one attack context scope each. Nothing opens when no
	 * target resolves or the attacking entity is null.
	 */
	private static void enterProjectileSureHitRangeAttack(@Nullable Entity attackEntity, @Nullable Entity projectile) {
		ProjectileSureHitTarget target = resolveProjectileSureHitTarget(attackEntity, projectile);
		if (target == null || attackEntity == null) {
			return;
		}
		Map<java.util.UUID, ProjectileSureHitState> scopes = PROJECTILE_SURE_HIT_SCOPES.get();
		if (scopes == null) {
			scopes = new HashMap<>();
			PROJECTILE_SURE_HIT_SCOPES.set(scopes);
		}
		java.util.UUID entityId = attackEntity.m_20148_();
		ProjectileSureHitState previous = scopes.get(entityId);
		if (previous != null) {
			scopes.put(entityId, previous.withDepth(previous.depth() + 1));
			JjaTechniqueAttackContext.enterDomainAttackScope(attackEntity);
			return;
		}
		PersistentDataSnapshot domainAttackSnapshot = PersistentDataSnapshot.capture(attackEntity,
				RESTORED_PROJECTILE_SURE_HIT_KEYS);
		JjaTechniqueAttackContext.enterDomainAttackScope(attackEntity);
		scopes.put(entityId, new ProjectileSureHitState(domainAttackSnapshot, target.center(), target.radius(),
				target.skillId(), target.assignmentKey(), target.sessionId(), 1));
	}

	/**
	 * Closes one level and one attack context scope. When the last level closes, DomainAttack is
	 * restored from the snapshot taken at the first entry.
	 */
	public static void exitProjectileSureHitRangeAttack(@Nullable Entity attackEntity) {
		if (attackEntity == null) {
			return;
		}
		Map<java.util.UUID, ProjectileSureHitState> scopes = PROJECTILE_SURE_HIT_SCOPES.get();
		if (scopes == null) {
			return;
		}
		java.util.UUID entityId = attackEntity.m_20148_();
		ProjectileSureHitState state = scopes.get(entityId);
		if (state == null) {
			return;
		}
		JjaTechniqueAttackContext.exitDomainAttackScope(attackEntity);
		if (state.depth() <= 1) {
			scopes.remove(entityId);
			state.domainAttackSnapshot().restore(attackEntity);
		} else {
			scopes.put(entityId, state.withDepth(state.depth() - 1));
		}
		if (scopes.isEmpty()) {
			PROJECTILE_SURE_HIT_SCOPES.remove();
		}
	}

	/**
	 * Runs the action between enter and exit, with the exit in finally so an exception from the
	 * action still closes the scope. A null action skips both.
	 */
	public static void runProjectileSureHitRangeAttack(@Nullable Entity attackEntity, @Nullable Entity projectile, Runnable action) {
		if (action == null) {
			return;
		}
		enterProjectileSureHitRangeAttack(attackEntity, projectile);
		try {
			action.run();
		} finally {
			exitProjectileSureHitRangeAttack(attackEntity);
		}
	}

	/**
	 * While a projectile sure-hit scope is open for the entity, the search box becomes a cube of
	 * half-size radius around the domain center. Otherwise the original box is returned.
	 */
	public static AABB resolveProjectileSureHitSearchBox(@Nullable Entity attackEntity, AABB original) {
		Map<java.util.UUID, ProjectileSureHitState> scopes = PROJECTILE_SURE_HIT_SCOPES.get();
		if (scopes == null || attackEntity == null) {
			return original;
		}
		ProjectileSureHitState state = scopes.get(attackEntity.m_20148_());
		return state == null ? original : new AABB(state.center(), state.center()).m_82400_(state.radius());
	}

	public static boolean shouldAllowRangeAttackDomainSecondPass(@Nullable Entity entity) {
		return entity != null && isCurrentAssignedDomainSureHitScope(entity);
	}

	/**
	 * Arms the one-shot gate only when the original answer is true and the entity is in a current
	 * assigned sure-hit scope. Otherwise it clears any stale gate and returns false.
	 */
	public static boolean markRangeAttackDomainSecondPassGate(@Nullable Entity entity, boolean original) {
		if (!original || !shouldAllowRangeAttackDomainSecondPass(entity)) {
			clearRangeAttackDomainSecondPassGate(entity);
			return false;
		}
		Map<java.util.UUID, Boolean> gates = RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.get();
		if (gates == null) {
			gates = new HashMap<>();
			RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.set(gates);
		}
		gates.put(entity.m_20148_(), true);
		return true;
	}

	/**
	 * The first attack read after the gate is armed returns false and uses up the gate. Later
	 * reads and other keys return the original. Arming, reading attack (false), then reading
	 * attack again gives the original value.
	 */
	public static boolean resolveRangeAttackDomainSecondPassBoolean(@Nullable Entity entity, String key, boolean original) {
		if (!KEY_ATTACK.equals(key) || !consumeRangeAttackDomainSecondPassGate(entity)) {
			return original;
		}
		return false;
	}

	public static void clearRangeAttackDomainSecondPassGate(@Nullable Entity entity) {
		if (entity == null) {
			return;
		}
		Map<java.util.UUID, Boolean> gates = RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.get();
		if (gates == null) {
			return;
		}
		gates.remove(entity.m_20148_());
		if (gates.isEmpty()) {
			RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.remove();
		}
	}

	/**
	 * For players the original is ignored and the scope check decides. For entities whose stored
	 * attack owner is a player, the entity's own scopes decide. Anything else keeps the original.
	 */
	public static boolean resolveLogicAttackDomainAttackFlag(@Nullable Entity entity, boolean original) {
		if (entity instanceof ServerPlayer) {
			return isCurrentAssignedDomainSureHitScope(entity);
		}
		Entity owner = DomainImbuedProjectileSupport.resolveStoredAttackOwner(entity);
		if (!(owner instanceof ServerPlayer)) {
			return original;
		}
		return isCurrentAssignedDomainSureHitScope(entity);
	}

	static boolean isDomainTechniqueAttackScopeActive(@Nullable Entity entity) {
		Map<java.util.UUID, DomainScopeState> scopes = DOMAIN_TECHNIQUE_ATTACK_SCOPES.get();
		return scopes != null && entity != null && scopes.containsKey(entity.m_20148_());
	}

	/**
	 * Any of three things makes an entity count: an open technique scope, an open projectile
	 * scope, or sure-hit tags on the entity itself that still resolve.
	 */
	static boolean isCurrentAssignedDomainSureHitScope(@Nullable Entity entity) {
		return isCurrentAssignedDomainTechniqueScope(entity)
				|| isCurrentAssignedDomainProjectileScope(entity)
				|| resolveProjectileSureHitTarget(entity, null) != null;
	}

	/**
	 * Map.remove returns the previous value, so only a gate that was TRUE is consumed. A missing
	 * gate leaves the map untouched.
	 */
	private static boolean consumeRangeAttackDomainSecondPassGate(@Nullable Entity entity) {
		if (entity == null) {
			return false;
		}
		Map<java.util.UUID, Boolean> gates = RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.get();
		if (gates == null || !Boolean.TRUE.equals(gates.remove(entity.m_20148_()))) {
			return false;
		}
		if (gates.isEmpty()) {
			RANGE_ATTACK_DOMAIN_SECOND_PASS_GATES.remove();
		}
		return true;
	}

	/**
	 * Requires a DOMAIN origin and an open technique scope map. A slash scope whose running slash
	 * is assigned decides by that slash's own key and session. Otherwise the entity's current
	 * attack skill must equal the outermost scope's skill, so a nested technique with another
	 * skill id fails.
	 */
	private static boolean isCurrentAssignedDomainTechniqueScope(@Nullable Entity entity) {
		if (!(entity instanceof ServerPlayer player)
				|| JjaTechniqueAttackContext.resolveStoredOrigin(entity) != JjaTechniqueAttackOrigin.DOMAIN) {
			return false;
		}
		Map<java.util.UUID, DomainScopeState> scopes = DOMAIN_TECHNIQUE_ATTACK_SCOPES.get();
		if (scopes == null) {
			return false;
		}
		DomainScopeState state = scopes.get(entity.m_20148_());
		SukunaSlashSureKillScope slashScope = currentSukunaSlashSureKillScope(entity);
		if (slashScope != null) {
			int currentSkillId = slashScope.activeSkillId();
			if (DomainImbueCatalog.isSukunaSlash(currentSkillId) && slashScope.isAssigned(currentSkillId)) {
				return isAssignedDomainSkillActive(player, currentSkillId, slashScope.assignmentKey(currentSkillId),
						slashScope.sessionId(), DomainImbueMode.SURE_HIT);
			}
		}
		if (state == null || state.skillId <= 0) {
			return false;
		}
		if (JjaTechniqueAttackContext.resolveAttackSkillId(entity) != state.skillId) {
			return false;
		}
		return isAssignedDomainSkillActive(player, state.skillId, state.assignmentKey, state.sessionId,
				DomainImbueMode.SURE_HIT);
	}

	/**
	 * The owner is the entity itself when it is a player, otherwise its stored attack owner, and
	 * must be in the same level. The scope's stored assignment is then checked against live state.
	 */
	private static boolean isCurrentAssignedDomainProjectileScope(@Nullable Entity entity) {
		if (entity == null) {
			return false;
		}
		Map<java.util.UUID, ProjectileSureHitState> scopes = PROJECTILE_SURE_HIT_SCOPES.get();
		if (scopes == null) {
			return false;
		}
		ProjectileSureHitState state = scopes.get(entity.m_20148_());
		if (state == null || state.skillId() <= 0) {
			return false;
		}
		Entity owner = entity instanceof ServerPlayer ? entity : DomainImbuedProjectileSupport.resolveStoredAttackOwner(entity);
		if (!(owner instanceof ServerPlayer player) || player.m_9236_() != entity.m_9236_()) {
			return false;
		}
		return isAssignedDomainSkillActive(player, state.skillId(), state.assignmentKey(), state.sessionId(),
				DomainImbueMode.SURE_HIT);
	}

	/**
	 * Fails fast on a non-positive skill, a null or blank assignment key, no sure hit, a session
	 * mismatch or an inactive assignment. It then requires a candidate matching all four
	 * identifiers at the minimum mode.
	 */
	private static boolean isAssignedDomainSkillActive(
			ServerPlayer player,
			int skillId,
			String assignmentKey,
			String sessionId,
			DomainImbueMode minimumMode) {
		if (player == null || skillId <= 0 || assignmentKey == null || assignmentKey.isBlank()
				|| !DomainStateView.of(player).hasSureHit() || !DomainImbueService.matchesActiveSession(player, sessionId)
				|| !DomainImbueService.isAssignmentActive(player, assignmentKey, minimumMode)) {
			return false;
		}
		return DomainImbueService.findAssignedCandidate(player, skillId, assignmentKey, sessionId, minimumMode) != null;
	}

	/**
	 * Replaces skill_domain reads with the virtual domain id for the entity while a dispatch is
	 * open; other keys and entities keep the original value.
	 */
	public static double resolveVirtualSkillDomain(Entity entity, String key, double original) {
		if (!KEY_SKILL_DOMAIN.equals(key) || entity == null) {
			return original;
		}
		Map<java.util.UUID, Integer> virtualDomains = VIRTUAL_DOMAIN_ACTIVE_IDS.get();
		if (virtualDomains == null) {
			return original;
		}
		Integer virtualDomainId = virtualDomains.get(entity.m_20148_());
		return virtualDomainId == null ? original : virtualDomainId;
	}

	/**
	 * Returns 0 when no virtual dispatch is open for the entity.
	 */
	static int resolveVirtualDomainActiveId(Entity entity) {
		Map<java.util.UUID, Integer> virtualDomains = VIRTUAL_DOMAIN_ACTIVE_IDS.get();
		if (virtualDomains == null || entity == null) {
			return 0;
		}
		Integer virtualDomainId = virtualDomains.get(entity.m_20148_());
		return virtualDomainId == null ? 0 : virtualDomainId;
	}

	public static boolean isVirtualDomainActiveDispatch(Entity entity) {
		Map<java.util.UUID, Integer> virtualDomains = VIRTUAL_DOMAIN_ACTIVE_IDS.get();
		return virtualDomains != null && entity != null && virtualDomains.containsKey(entity.m_20148_());
	}

	/**
	 * Marks an emission only during a domain-owned run and only when tracking has started. The
	 * mark is stored under the source's UUID, which wasDomainOwnedAttackEmitted looks up under the
	 * owner's.
	 */
	public static void recordDomainOwnedAttackEmission(@Nullable Entity source) {
		if (source == null || !isDomainOwnedExecutionActive(source)) {
			return;
		}
		Map<java.util.UUID, Boolean> emissions = DOMAIN_OWNED_ATTACK_EMISSIONS.get();
		if (emissions != null) {
			emissions.put(source.m_20148_(), true);
		}
	}

	/**
	 * One value per entity, not a stack: a nested entry overwrites the id and a single exit
	 * removes it.
	 */
	private static void enterVirtualDomainActive(Entity entity, int domainId) {
		Map<java.util.UUID, Integer> virtualDomains = VIRTUAL_DOMAIN_ACTIVE_IDS.get();
		if (virtualDomains == null) {
			virtualDomains = new HashMap<>();
			VIRTUAL_DOMAIN_ACTIVE_IDS.set(virtualDomains);
		}
		virtualDomains.put(entity.m_20148_(), domainId);
	}

	private static void exitVirtualDomainActive(Entity entity) {
		if (entity == null) {
			return;
		}
		Map<java.util.UUID, Integer> virtualDomains = VIRTUAL_DOMAIN_ACTIVE_IDS.get();
		if (virtualDomains == null) {
			return;
		}
		virtualDomains.remove(entity.m_20148_());
		if (virtualDomains.isEmpty()) {
			VIRTUAL_DOMAIN_ACTIVE_IDS.remove();
		}
	}

	/**
	 * Resets the entity's flag to false, so a nested run for the same entity clears anything the
	 * outer run recorded.
	 */
	private static void beginDomainOwnedAttackTracking(Entity entity) {
		Map<java.util.UUID, Boolean> emissions = DOMAIN_OWNED_ATTACK_EMISSIONS.get();
		if (emissions == null) {
			emissions = new HashMap<>();
			DOMAIN_OWNED_ATTACK_EMISSIONS.set(emissions);
		}
		emissions.put(entity.m_20148_(), false);
	}

	private static boolean wasDomainOwnedAttackEmitted(Entity entity) {
		Map<java.util.UUID, Boolean> emissions = DOMAIN_OWNED_ATTACK_EMISSIONS.get();
		return emissions != null && Boolean.TRUE.equals(emissions.get(entity.m_20148_()));
	}

	private static void endDomainOwnedAttackTracking(Entity entity) {
		Map<java.util.UUID, Boolean> emissions = DOMAIN_OWNED_ATTACK_EMISSIONS.get();
		if (emissions == null) {
			return;
		}
		emissions.remove(entity.m_20148_());
		if (emissions.isEmpty()) {
			DOMAIN_OWNED_ATTACK_EMISSIONS.remove();
		}
	}

	/**
	 * Selects the branch executeDomainOwned takes; each value matches one primitive.
	 */
	private enum DomainOwnedExecution {
		DOMAIN_ACTIVE,
		RANGED_AMMO,
		PROJECTILE,
		RANGE_ATTACK
	}

	/**
	 * originSnapshot is null when the outermost level came from the domain-owned branch of
	 * enterTechniqueAttackScope; depth counts the open levels.
	 */
	private record DomainScopeState(
			@Nullable JjaTechniqueAttackContext.StoredOriginSnapshot originSnapshot,
			int skillId,
			String assignmentKey,
			String sessionId,
			int depth) {
	}

	/**
	 * Per-skill setup applied after SetRangedAmmoProcedure and before the entity is marked and
	 * added; the direction is a unit vector from spawn to target.
	 */
	private interface RangedAmmoConfigurator {
		void configure(Entity spawned, Vec3 direction);
	}

	/**
	 * Live domain center and radius plus the stored identity of the projectile's assignment, as
	 * resolved by resolveProjectileSureHitTarget.
	 */
	private record ProjectileSureHitTarget(Vec3 center, double radius, int skillId, String assignmentKey, String sessionId) {
	}

	/**
	 * Open projectile sure-hit scope. The snapshot is taken at the first entry and only restored
	 * when depth returns to zero.
	 */
	private record ProjectileSureHitState(
			PersistentDataSnapshot domainAttackSnapshot,
			Vec3 center,
			double radius,
			int skillId,
			String assignmentKey,
			String sessionId,
			int depth) {
		ProjectileSureHitState withDepth(int depth) {
			return new ProjectileSureHitState(domainAttackSnapshot(), center(), radius(), skillId(), assignmentKey(),
					sessionId(), depth);
		}
	}

	private record SukunaSlashAutoCandidates(
			@Nullable DomainImbueCandidate dismantle,
			@Nullable DomainImbueCandidate cleave) {
		boolean hasAny() {
			return dismantle != null || cleave != null;
		}

		/**
		 * Matches the two chosen candidates by identity and also any candidate with a slash skill
		 * id. That is why the main tick loop skips every slash assignment.
		 */
		boolean contains(DomainImbueCandidate candidate) {
			return candidate != null
					&& (candidate == dismantle || candidate == cleave || DomainImbueCatalog.isSukunaSlash(candidate.skillId()));
		}

		/**
		 * True only when both slashes are assigned, which turns on the target split in
		 * shouldCancelDomainOwnedSukunaSlashTarget.
		 */
		boolean isSplitTargetPass() {
			return dismantle != null && cleave != null;
		}

		/**
		 * Dismantle comes before cleave. Every pass is built with the visual allowed, and
		 * tickSukunaSlashNativeAutoSureKill clears it for all but the first.
		 */
		List<SukunaSlashSureKillPass> passes() {
			if (dismantle != null && cleave != null) {
				return List.of(
						new SukunaSlashSureKillPass(dismantle, 105, true),
						new SukunaSlashSureKillPass(cleave, 106, true));
			}
			if (dismantle != null) {
				return List.of(new SukunaSlashSureKillPass(dismantle, 105, true));
			}
			if (cleave != null) {
				return List.of(new SukunaSlashSureKillPass(cleave, 106, true));
			}
			return List.of();
		}
	}

	private record SukunaSlashSureKillPass(DomainImbueCandidate candidate, int skillId, boolean visualAllowed) {
		SukunaSlashSureKillPass withVisualAllowed(boolean visualAllowed) {
			return new SukunaSlashSureKillPass(candidate, skillId, visualAllowed);
		}
	}

	/**
	 * Snapshot of one slash pass, built on first entry and copied on nested entries with only the
	 * depth changed.
	 */
	private record SukunaSlashSureKillScope(
			boolean dismantleAssigned,
			String dismantleAssignmentKey,
			boolean cleaveAssigned,
			String cleaveAssignmentKey,
			int activeSkillId,
			boolean splitTargets,
			boolean visualAllowed,
			String sessionId,
			int depth) {
		boolean hasAny() {
			return dismantleAssigned || cleaveAssigned;
		}

		boolean isAssigned(int skillId) {
			return (skillId == 105 && dismantleAssigned) || (skillId == 106 && cleaveAssigned);
		}

		/**
		 * Any other id gives an empty key, which isAssignedDomainSkillActive rejects as blank.
		 */
		String assignmentKey(int skillId) {
			if (skillId == 105) {
				return dismantleAssignmentKey;
			}
			if (skillId == 106) {
				return cleaveAssignmentKey;
			}
			return "";
		}

		SukunaSlashSureKillScope withDepth(int depth) {
			return new SukunaSlashSureKillScope(dismantleAssigned, dismantleAssignmentKey, cleaveAssigned,
					cleaveAssignmentKey, activeSkillId, splitTargets, visualAllowed, sessionId, depth);
		}
	}

	/**
	 * Saves the listed keys of an entity's persistent data, recording only the keys that are
	 * present. On restore each listed key is cleared and written back only if it had a saved tag.
	 * A Damage key absent before a run and set to 13.0 during it is therefore removed afterwards.
	 */
	private record PersistentDataSnapshot(List<String> keys, Map<String, Tag> values) {
		static PersistentDataSnapshot capture(Entity entity, List<String> keys) {
			Map<String, Tag> values = new HashMap<>();
			for (String key : keys) {
				net.minecraft.nbt.Tag tag = entity.getPersistentData().m_128423_(key);
				if (tag != null) {
					values.put(key, tag.m_6426_());
				}
			}
			return new PersistentDataSnapshot(List.copyOf(keys), values);
		}

		void restore(Entity entity) {
			for (String key : keys) {
				entity.getPersistentData().m_128473_(key);
				net.minecraft.nbt.Tag tag = values.get(key);
				if (tag != null) {
					entity.getPersistentData().m_128365_(key, tag.m_6426_());
				}
			}
		}
	}
}
