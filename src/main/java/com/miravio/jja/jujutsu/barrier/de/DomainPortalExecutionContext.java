/*
 * Holds the shared constants, static registries and small value types that the domain portal code
 * passes between its steps. Sessions are kept by UUID and interior runtimes by a long key in
 * static maps, while three ThreadLocals carry per-thread continuation and redirect state. The
 * snapshot records follow a capture-then-restore pattern: capture reads state off an entity and
 * restore later writes it back onto an entity. The scene target records mark a disabled placement
 * with null fields rather than a separate flag.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.equipment.CuriosSlotStack;
import com.miravio.jja.equipment.curios.CuriosInventory;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class DomainPortalExecutionContext {
	/**
	 * Both invoker interfaces share one signature but remain distinct types, so a tick callback
	 * cannot be passed where an active callback is expected without an explicit adaptation.
	 */
	@FunctionalInterface public interface DomainTickInvoker {
		void run(LevelAccessor world, double x, double y, double z, Entity entity);
	}

	@FunctionalInterface public interface DomainActiveInvoker {
		void run(LevelAccessor world, double x, double y, double z, Entity entity);
	}
	static final ResourceLocation DOMAIN_DIMENSION_ID = ResourceLocation.fromNamespaceAndPath("jja", "domain");
	/**
	 * Built from DOMAIN_DIMENSION_ID, so changing that id also changes which dimension this key
	 * names.
	 */
	static final ResourceKey<Level> DOMAIN_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, DOMAIN_DIMENSION_ID);
	static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(
			Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));
	static final TagKey<EntityType<?>> NOT_LIVING_TAG = TagKey.m_203882_(
			Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "not_living"));
	static final int MALEVOLENT_SHRINE_DOMAIN_ID = 1;
	static final ResourceLocation LIQUID_METAL_ENTITY_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "liquid_metal");
	static final int DOMAIN_SLOT_SPACING = 1024;
	static final double INTERIOR_SLOT_BLOCK_CLEAR_MARGIN = 2.0D;
	static final int SESSION_CHUNK_LOADER_RADIUS = 3;
	static final double BARRIER_ENTITY_LOOKUP_RADIUS = 1.25D;
	static final String KEY_COLLAPSE_EXTERIOR_BOUNDARY_RADIUS = "jja_de_collapse_exterior_boundary_radius";
	static final String KEY_IDLE_DEATH_GAMBLE_SCENE_SPAWNED = "jja_idle_death_gamble_scene_spawned";
	static final String KEY_DOMAIN_SCENE_VISUAL = "jja_domain_scene_visual";
	static final String KEY_DOMAIN_SCENE_PRIMARY_UUID = "jja_domain_scene_primary_uuid";
	static final String KEY_DOMAIN_SCENE_OWNER_UUID = "jja_domain_scene_owner_uuid";
	static final String KEY_CNT1 = "cnt1";
	/**
	 * Fixed order of slots captured by RelocatedEntitySnapshot; any slot not in this list is
	 * neither saved nor restored.
	 */
	static final List<EquipmentSlot> EQUIPMENT_SNAPSHOT_ORDER = List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
	/**
	 * Static and shared by every caller; entries stay until some code removes them.
	 */
	final static Map<UUID, DomainExpansionSession> SESSIONS = new HashMap<>();
	final static Map<Long, InteriorRuntime> INTERIOR_RUNTIMES = new HashMap<>();
	final static ThreadLocal<JjcDomainInteriorContinuationContract> ACTIVE_CONTINUATION = new ThreadLocal<>();
	final static ThreadLocal<SceneContinuation> ACTIVE_SCENE_CONTINUATION = new ThreadLocal<>();
	/**
	 * Starts as false on every thread, so get() returns false rather than null before any set
	 * call.
	 */
	final static ThreadLocal<Boolean> BARRIERLESS_INTERIOR_TICK_REDIRECT = ThreadLocal.withInitial(() -> false);

	/**
	 * The center and chunk loader are fixed at construction, while the registered flag starts
	 * false and changes only through setChunkLoaderRegistered.
	 */
	final static class InteriorRuntime {
		final Vec3 center;
		final Object chunkLoader;
		boolean chunkLoaderRegistered;

		InteriorRuntime(Vec3 center, Object chunkLoader) {
			this.center = center;
			this.chunkLoader = chunkLoader;
		}

		Vec3 center() {
			return this.center;
		}

		Object chunkLoader() {
			return this.chunkLoader;
		}

		boolean chunkLoaderRegistered() {
			return this.chunkLoaderRegistered;
		}

		void setChunkLoaderRegistered(boolean chunkLoaderRegistered) {
			this.chunkLoaderRegistered = chunkLoaderRegistered;
		}

	}

	record DomainExecutionStateSnapshot(@Nullable Vec3 center, @Nullable Vec3 patternAnchor,
			DomainExpansionRadiusRuntime.RuntimeRadiusSnapshot radiusSnapshot) {
		/**
		 * Reads the center, pattern origin and runtime radii together, so a later restore puts all
		 * three back as one unit.
		 */
		static DomainExecutionStateSnapshot capture(Entity entity) {
			return new DomainExecutionStateSnapshot(JjcDomainState.center(entity), JjcDomainState.patternOrigin(entity),
					DomainExpansionRadiusRuntime.captureRuntimeRadii(entity));
		}

		void restore(Entity entity) {
			// A null captured value is written back as a clear, so a center or pattern origin set
			// after capture does not survive the restore.
			if (this.center == null) {
				JjcDomainState.clearCenter(entity);
			} else {
				JjcDomainState.setCenter(entity, this.center);
			}
			if (this.patternAnchor == null) {
				JjcDomainState.clearPatternOrigin(entity);
			} else {
				JjcDomainState.setPatternOrigin(entity, this.patternAnchor);
			}
			DomainExpansionRadiusRuntime.restoreRuntimeRadii(entity, this.radiusSnapshot);
		}
	}

	record DomainActiveExecutionTarget(ServerLevel level, Vec3 center, LivingEntity owner, Vec3 patternAnchor,
			double baseRadius, double currentRadius, boolean temporaryDomainState) {
		/**
		 * Uses the center as the pattern anchor, sets both radii to zero and marks the state as
		 * not temporary.
		 */
		static DomainActiveExecutionTarget direct(ServerLevel level, Vec3 center, LivingEntity owner) {
			return new DomainActiveExecutionTarget(level, center, owner, center, 0.0D, 0.0D, false);
		}

		/**
		 * Identical to direct apart from taking an explicit anchor and radii and setting
		 * temporaryDomainState to true.
		 */
		static DomainActiveExecutionTarget temporary(ServerLevel level, Vec3 center, LivingEntity owner,
				Vec3 patternAnchor, double baseRadius, double currentRadius) {
			return new DomainActiveExecutionTarget(level, center, owner, patternAnchor, baseRadius, currentRadius, true);
		}
	}

	record LinkedBarrierPatchContext(DomainExpansionSession session, ServerLevel targetLevel,
			Set<BlockPos> targetPositions, boolean sourceIsExterior, boolean sourceBoundary) {
	}

	record TargetMemory(UUID entityId, @Nullable UUID targetId, @Nullable UUID lastHurtByMobId,
			@Nullable UUID lastHurtMobId) {
		@Nullable
		static TargetMemory capture(Entity entity) {
			if (!(entity instanceof LivingEntity livingEntity)) {
				return null;
			}
			// Only a Mob supplies a target; any other living entity records a null target.
			LivingEntity target = entity instanceof Mob mob ? mob.m_5448_() : null;
			LivingEntity lastHurtByMob = livingEntity.m_21188_();
			LivingEntity lastHurtMob = livingEntity.m_21214_();
			if (target == null && lastHurtByMob == null && lastHurtMob == null) {
				return null;
			}
			// Stores UUIDs rather than entity references, so restore resolves them again in
			// whatever level it is given.
			return new TargetMemory(entity.m_20148_(), target == null ? null : target.m_20148_(),
					lastHurtByMob == null ? null : lastHurtByMob.m_20148_(),
					lastHurtMob == null ? null : lastHurtMob.m_20148_());
		}

		void restore(ServerLevel level) {
			Entity entity = DomainPortalRuntime.findEntity(level, this.entityId);
			// If the entity itself can no longer be found, or is not living, nothing is restored.
			if (!(entity instanceof LivingEntity livingEntity)) {
				return;
			}
			// Each link is reapplied only when its id was stored and still resolves to a living
			// entity; one missing link does not stop the others.
			if (entity instanceof Mob mob && this.targetId != null) {
				LivingEntity target = DomainPortalRuntime.findLivingEntity(level, this.targetId);
				if (target != null) {
					mob.m_6710_(target);
				}
			}
			if (this.lastHurtByMobId != null) {
				LivingEntity lastHurtByMob = DomainPortalRuntime.findLivingEntity(level, this.lastHurtByMobId);
				if (lastHurtByMob != null) {
					livingEntity.m_6703_(lastHurtByMob);
				}
			}
			if (this.lastHurtMobId != null) {
				LivingEntity lastHurtMob = DomainPortalRuntime.findLivingEntity(level, this.lastHurtMobId);
				if (lastHurtMob != null) {
					livingEntity.m_21335_(lastHurtMob);
				}
			}
		}
	}

	record RelocatedEntitySnapshot(@Nullable CompoundTag savedData, CompoundTag persistentData,
			Map<EquipmentSlot, ItemStack> equipment, java.util.List<MobEffectInstance> effects,
			java.util.List<CuriosSlotStack> curiosStacks) {
		static RelocatedEntitySnapshot capture(Entity entity) {
			CompoundTag savedData = null;
			// Players get no savedData, so for them only persistent data, equipment, effects and
			// curios are captured.
			if (!(entity instanceof ServerPlayer)) {
				savedData = new CompoundTag();
				entity.m_20240_(savedData);
			}
			Map<EquipmentSlot, ItemStack> equipment = new HashMap<>();
			java.util.List<MobEffectInstance> effects = java.util.List.of();
			java.util.List<CuriosSlotStack> curiosStacks = java.util.List.of();
			if (entity instanceof LivingEntity livingEntity) {
				for (EquipmentSlot slot : EQUIPMENT_SNAPSHOT_ORDER) {
					equipment.put(slot, livingEntity.m_6844_(slot).m_41777_());
				}
				// Each active effect is rebuilt with the MobEffectInstance copy constructor, so
				// later changes to the live effect do not alter the snapshot.
				effects = livingEntity.m_21220_().stream()
						.map(MobEffectInstance::new)
						.toList();
				curiosStacks = CuriosInventory.snapshot(livingEntity);
			}
			// Map.copyOf and List.copyOf make the stored collections unmodifiable.
			return new RelocatedEntitySnapshot(savedData, entity.getPersistentData().m_6426_(), Map.copyOf(equipment),
					java.util.List.copyOf(effects), java.util.List.copyOf(curiosStacks));
		}

		void restore(Entity entity, Vec3 targetPos) {
			if (this.savedData != null) {
				// The current yRot and xRot are read before savedData is loaded and then passed
				// with targetPos to m_7678_, so loading the saved data does not decide these two
				// values.
				float yRot = entity.m_146908_();
				float xRot = entity.m_146909_();
				entity.m_20258_(this.savedData.m_6426_());
				entity.m_7678_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, yRot, xRot);
			}
			DomainEntityRelocationRuntime.replacePersistentData(entity, this.persistentData);
			if (entity instanceof LivingEntity livingEntity) {
				// A new MobEffectInstance is built from every stored effect, so restoring the same
				// snapshot again does not reuse an instance already applied.
				for (MobEffectInstance effect : this.effects) {
					livingEntity.m_7292_(new MobEffectInstance(effect));
				}
				for (Map.Entry<EquipmentSlot, ItemStack> entry : this.equipment.entrySet()) {
					livingEntity.m_8061_(entry.getKey(), entry.getValue().m_41777_());
				}
				// An empty curios list skips CuriosInventory.restore entirely, which leaves the
				// entity's curios unchanged when none were captured.
				if (!this.curiosStacks.isEmpty()) {
					CuriosInventory.restore(livingEntity, this.curiosStacks);
				}
				livingEntity.m_6210_();
			}
			// The player-only calls run last, after all other captured state has been written.
			if (entity instanceof ServerPlayer player) {
				player.m_150109_().m_6596_();
				player.f_36095_.m_38946_();
				player.f_36096_.m_38946_();
			}
		}
	}

	public enum ScenePlacementPolicy {
		PRIMARY_ONLY,
		PRIMARY_AND_EXTERIOR_VISUAL
	}

	public record BarrierlessDomainVisualState(ResourceKey<Level> dimension, Vec3 center, double radius) {
	}

	record SceneContinuation(UUID ownerId) {
	}

	/**
	 * suppressed() is true when either field is null; disabled() builds an instance with both
	 * fields null.
	 */
	public record SceneParticleTarget(@Nullable ServerLevel level, @Nullable Vec3 pos) {
		static SceneParticleTarget disabled() {
			return new SceneParticleTarget(null, null);
		}

		public boolean suppressed() {
			return this.level == null || this.pos == null;
		}
	}

	/**
	 * Has no disabled() factory, so a suppressed value is built by passing a null level or pos
	 * directly.
	 */
	public record SceneBlockTarget(@Nullable LevelAccessor level, @Nullable BlockPos pos) {
		public boolean suppressed() {
			return this.level == null || this.pos == null;
		}
	}

	public record SceneSpawnTarget(@Nullable ServerLevel level, @Nullable BlockPos pos) {
		static SceneSpawnTarget disabled() {
			return new SceneSpawnTarget(null, null);
		}

		public boolean suppressed() {
			return this.level == null || this.pos == null;
		}
	}

	record SceneSpace(ServerLevel targetLevel, ResourceKey<Level> exteriorDimension, Vec3 exteriorCenter,
			Vec3 interiorCenter) {
	}

	/**
	 * Private constructor: the class only groups static members and nested types.
	 */
	private DomainPortalExecutionContext() {
	}
}
