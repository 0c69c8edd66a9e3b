/*
 * Decides each tick which cursed-energy particles a server player sees around them and passes them
 * to CEParticleEmitter. tickViewer first drops viewers that have no ServerLevel or have a blinding
 * technique, and clears stale emitter accumulators using the game time. It then scans a 16-block
 * box, unless the viewer has Six Eyes by flag or effect and no blindfold. For each other entity,
 * resolveProfiles checks for visible CE and builds a strength from a mob effect amplifier, an
 * amount and a ColorPlan. It yields one profile per non-null colour, and players also add one red
 * profile per recovering Rika that CEReserveAccess reports.
 */
package com.miravio.jja.jujutsu.ce;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CEParticleVisibilityService {
	/**
	 * Half-width of the box scanned around the viewer; the Sukuna pass widens it through
	 * SixEyesCEParticleDistanceService.
	 */
	private static final double SCAN_RADIUS = 16.0D;
	/**
	 * Passed through resolveLevelStrength, so every Rika profile has strength 21.
	 */
	private static final int RIKA_STRENGTH_AMPLIFIER = 20;
	private static final double RIKA_PARTICLE_AMOUNT = 1.0D;
	/**
	 * Works out to 0.025 and is exposed through ambientVisibilityAmountScale.
	 */
	private static final double AMBIENT_VISIBILITY_AMOUNT_SCALE = 1.0D / 40.0D;
	/**
	 * isShikigamiPath matches these as substrings of an entity type's registry path, and the first
	 * hit returns true, so their order does not change the result.
	 */
	private static final List<String> SHIKIGAMI_PATH_HINTS = List.of(
			"shikigami",
			"divine_dog",
			"nue",
			"great_serpent",
			"round_deer",
			"max_elephant",
			"piercing_ox",
			"tiger_funeral",
			"merged_beast_agito",
			"mahoraga",
			"toad",
			"rabbit_escape",
			"moon_dregs",
			"sea_serpent",
			"bathynomus_giganteus",
			"garuda",
			"tsuchigumo"
	);

	private CEParticleVisibilityService() {
	}

	/**
	 * Accepts any entity but acts only for a ServerPlayer in a ServerLevel. Order matters: cleanup
	 * and the Sukuna pass run before the Six Eyes check, so a Six Eyes Sukuna still gets targeted
	 * particles but no normal scan.
	 */
	public static void tickViewer(Entity entity) {
		if (!(entity instanceof ServerPlayer viewer) || !(viewer.m_9236_() instanceof ServerLevel level)) {
			return;
		}

		JjcPlayerState viewerVariables = JjcPlayerStates.getOrDefault(viewer);
		if (isViewerBlindToCE(viewerVariables)) {
			return;
		}

		long gameTime = level.m_46467_();
		// Runs once per viewer tick before any emit, with the same gameTime that every emit below
		// receives.
		CEParticleEmitter.cleanupStaleAccumulators(gameTime);

		Vec3 center = viewer.m_20182_();
		// Before the Six Eyes return: an effective Sukuna is shown the particles of the targets he
		// seeks from a wider scan, marked for his client (SixEyesCEParticleDistanceService).
		if (CECharacterState.isEffectiveSukuna(viewer)) {
			spawnSukunaTargetedParticles(viewer, level, center, gameTime);
		}
		boolean hadSixEyesEffect = viewer.m_21023_(JjcEffects.get(JjcEffect.SIX_EYES));
		// A blindfold cancels this early exit, so a blindfolded Six Eyes viewer falls through to
		// the normal scan.
		if (hasSixEyesVisibility(viewerVariables.FlagSixEyes, hadSixEyesEffect) && !CEParticleFeatures.hasBlindfoldEquipped(viewer)) {
			return;
		}
		// The predicate accepts everything; each candidate is filtered later in resolveProfiles.
		List<Entity> nearbyEntities = level.m_6443_(
				Entity.class,
				new AABB(center, center).m_82400_(SCAN_RADIUS),
				candidate -> true
		);

		for (Entity candidate : nearbyEntities) {
			// A viewer never receives particles for itself.
			if (candidate == viewer) {
				continue;
			}

			List<CEParticleEmitter.ParticleProfile> profiles = resolveProfiles(candidate);

			for (CEParticleEmitter.ParticleProfile profile : profiles) {
				CEParticleEmitter.emit(viewer, candidate, profile, gameTime);
			}

			// Rika particles come on top of any regular profiles and only around players; a count
			// of 0 emits nothing.
			if (candidate instanceof Player) {
				int rikaCount = CEReserveAccess.countOwnedRecoveringRika(candidate);
				spawnRikaProfile(viewer, candidate, rikaCount, gameTime);
			}
		}
	}

	/**
	 * Grade 1 cursed spirits and dropped Sukuna fingers within five times the scan radius, in
	 * orange; an item has no effects, so its strength is 0.
	 */
	private static void spawnSukunaTargetedParticles(ServerPlayer viewer, ServerLevel level, Vec3 center, long gameTime) {
		double radius = SixEyesCEParticleDistanceService.extendVisibleCEParticleScanRadius(SCAN_RADIUS);
		for (Entity target : level.m_6443_(Entity.class, new AABB(center, center).m_82400_(radius),
				CEParticleVisibilityService::isSukunaTargetedParticleTarget)) {
			if (target != viewer) {
				double levelStrength = target instanceof ItemEntity ? 0.0D : resolveStrengthLevel(target);
				// The amount is fixed at 1 here instead of using resolveAmount.
				CEParticleEmitter.emit(viewer, target, new CEParticleEmitter.ParticleProfile(levelStrength, 1.0D, CEColorName.ORANGE), gameTime, true);
			}
		}
	}

	/**
	 * A dropped item matches only when its stack is the Sukuna finger item. Any other entity
	 * matches only when its type path is exactly cursed_spirit_grade_01. A null target never
	 * matches.
	 */
	static boolean isSukunaTargetedParticleTarget(@Nullable Entity target) {
		if (target instanceof ItemEntity itemEntity) {
			return itemEntity.m_32055_().m_150930_(JjcItems.get(JjcItem.SUKUNA_FINGER));
		}
		return target != null && "cursed_spirit_grade_01".equals(resolveEntityPath(target));
	}

	static double ambientVisibilityAmountScale() {
		return AMBIENT_VISIBILITY_AMOUNT_SCALE;
	}

	/**
	 * Null, blank and cursed-spirit paths are rejected first. A path containing both cursed_spirit
	 * and toad therefore counts as a cursed spirit, not a shikigami.
	 */
	static boolean isShikigamiPath(@Nullable String entityPath) {
		if (entityPath == null || entityPath.isBlank() || isCursedSpiritPath(entityPath)) {
			return false;
		}

		for (String hint : SHIKIGAMI_PATH_HINTS) {
			if (entityPath.contains(hint)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Either spelling counts, as a substring anywhere in the path.
	 */
	static boolean isCursedSpiritPath(@Nullable String entityPath) {
		return entityPath != null
				&& !entityPath.isBlank()
				&& (entityPath.contains("cursed_spirit") || entityPath.contains("cursedspirit"));
	}

	/**
	 * Precedence: an enhanced owned cursed spirit with an owner colour gets its base colour (its
	 * current colour when base is null) plus the owner colour as a second profile. An owned
	 * shikigami takes only the owner colour. Anything else keeps its current colour, and a null
	 * current colour yields no particles. Example: base GREEN with owner RED gives (GREEN, RED);
	 * no base and no current gives (RED, null).
	 */
	static ColorPlan resolveColorPlan(
			@Nullable CEColorName currentColor,
			@Nullable CEColorName baseColor,
			@Nullable CEColorName ownerColor,
			boolean ownedShikigami,
			boolean enhancedOwnedCursedSpirit
	) {
		if (enhancedOwnedCursedSpirit && ownerColor != null) {
			CEColorName primary = baseColor != null ? baseColor : currentColor;
			if (primary != null) {
				return new ColorPlan(primary, ownerColor);
			}

			return new ColorPlan(ownerColor, null);
		}

		if (ownedShikigami && ownerColor != null) {
			return new ColorPlan(ownerColor, null);
		}

		if (currentColor == null) {
			return new ColorPlan(null, null);
		}

		return new ColorPlan(currentColor, null);
	}

	static double rikaParticleAmount() {
		return RIKA_PARTICLE_AMOUNT;
	}

	/**
	 * A viewer is blind to CE when either technique slot passes isMakiCurseTechnique.
	 */
	private static boolean isViewerBlindToCE(JjcPlayerState playerVariables) {
		return CEScalingRules.isMakiCurseTechnique(playerVariables.PlayerCurseTechnique)
				|| CEScalingRules.isMakiCurseTechnique(playerVariables.PlayerCurseTechnique2);
	}

	static boolean hasSixEyesVisibility(boolean hasSixEyesFlag, boolean hasSixEyesEffect) {
		return hasSixEyesEffect || hasSixEyesFlag;
	}

	/**
	 * Returns an empty list when the target hides its CE, its amount is not positive, or it has no
	 * primary colour. Otherwise it returns one profile, or two when the plan has a secondary
	 * colour, and both share the same strength and amount.
	 */
	private static List<CEParticleEmitter.ParticleProfile> resolveProfiles(Entity target) {
		JjcPlayerState playerVariables = JjcPlayerStates.getOrDefault(target);
		if (hasNoVisibleCE(target, playerVariables)) {
			return List.of();
		}

		double levelStrength = resolveStrengthLevel(target);
		double amount = resolveAmount(target, playerVariables);
		if (amount <= 0.0D) {
			return List.of();
		}
		ColorPlan colorPlan = resolveTargetColorPlan(target, playerVariables);
		if (colorPlan.primary() == null) {
			return List.of();
		}

		List<CEParticleEmitter.ParticleProfile> profiles = new ArrayList<>();
		profiles.add(new CEParticleEmitter.ParticleProfile(levelStrength, amount, colorPlan.primary()));
		if (colorPlan.secondary() != null) {
			profiles.add(new CEParticleEmitter.ParticleProfile(levelStrength, amount, colorPlan.secondary()));
		}

		return profiles;
	}

	/**
	 * Only a living entity carrying the MobEffects.f_19600_ effect has a strength; every other
	 * entity gets 0.
	 */
	private static double resolveStrengthLevel(Entity target) {
		if (!(target instanceof LivingEntity living) || !living.m_21023_(MobEffects.f_19600_)) {
			return 0.0D;
		}

		return resolveLevelStrength(living.m_21124_(MobEffects.f_19600_).m_19564_());
	}

	/**
	 * Example: amplifier 0 gives 1.0 and amplifier 20 gives 21.0. A negative amplifier gives 0,
	 * the same as having no effect.
	 */
	static double resolveLevelStrength(int amplifier) {
		if (amplifier < 0) {
			return 0.0D;
		}

		return amplifier + 1.0D;
	}

	/**
	 * The checks run in order, so an effective Sukuna gets 4 even if it is also in the Okkotsu
	 * family. The Okkotsu family gets 2 and everyone else gets 1.
	 */
	private static double resolveAmount(Entity target, JjcPlayerState playerVariables) {
		if (CECharacterState.isEffectiveSukuna(target)) {
			return 4.0D;
		}

		if (isOkkotsuFamily(target, playerVariables)) {
			return 2.0D;
		}

		return 1.0D;
	}

	/**
	 * Precedence: an item colour wins first. Next comes a particle owner other than the target
	 * itself, using only its current colour. Then an effective Sukuna is orange. Last,
	 * resolveColorPlan is applied against the root owner.
	 */
	private static ColorPlan resolveTargetColorPlan(Entity target, JjcPlayerState playerVariables) {
		CEColorName itemColor = CEColorService.resolveItemColorName(target);
		if (itemColor != null) {
			return new ColorPlan(itemColor, null);
		}

		Entity particleOwner = CEColorService.resolveParticleOwner(target, null);
		if (particleOwner != null && particleOwner != target) {
			CEColorName ownerColor = resolveOwnerColorName(particleOwner);
			return new ColorPlan(ownerColor, null);
		}

		if (CECharacterState.isEffectiveSukuna(target)) {
			return new ColorPlan(CEColorName.ORANGE, null);
		}

		// A non-null root owner is what makes a shikigami or cursed-spirit path count as owned.
		Entity owner = JjcEntityRelations.rootOwner(target.m_9236_(), target);
		String entityPath = resolveEntityPath(target);
		boolean ownedShikigami = owner != null && isShikigamiPath(entityPath);
		boolean enhancedOwnedCursedSpirit = owner != null
				&& isCursedSpiritPath(entityPath)
				&& CEParticleFeatures.hasSummonEnhancement(target);

		CEColorName currentColor = resolveCurrentColorName(target, playerVariables);
		CEColorName baseColor = resolveBaseColorName(target, playerVariables);
		CEColorName ownerColor = resolveOwnerColorName(owner);
		return resolveColorPlan(currentColor, baseColor, ownerColor, ownedShikigami, enhancedOwnedCursedSpirit);
	}

	@Nullable
	private static CEColorName resolveCurrentColorName(Entity target, JjcPlayerState playerVariables) {
		// Falls back to the technique or entity-kind colour, which is never null, so this method
		// always returns a colour.
		CEColorName colorName = CEColorService.resolveCurrentColorName(target);
		return colorName != null ? colorName : resolveFallbackColorName(target, playerVariables);
	}

	@Nullable
	private static CEColorName resolveBaseColorName(Entity target, JjcPlayerState playerVariables) {
		// When fromId maps no colour to the stored base id, this falls back the same way as the
		// current colour does.
		CEColorName colorName = CEColorName.fromId(CEColorService.resolveBaseColor(target));
		return colorName != null ? colorName : resolveFallbackColorName(target, playerVariables);
	}

	@Nullable
	private static CEColorName resolveOwnerColorName(@Nullable Entity owner) {
		if (owner == null) {
			return null;
		}

		// Reads the owner's own state, so the fallback uses the owner's techniques rather than the
		// target's.
		return resolveCurrentColorName(owner, JjcPlayerStates.getOrDefault(owner));
	}

	/**
	 * First match wins: Okkotsu family gives red; technique 7 or the KashimoHajime, Nue and
	 * MergedBeastAgito kinds give blue; techniques 4, 15 or 43 or the Rozetsu, Jogo and Mahito
	 * kinds give purple; grade 1 cursed spirit gives orange; RoundDeer gives green; anything else
	 * gives blue. Example: a player with techniques 5 and 7 gets red, because the Okkotsu check
	 * comes first.
	 */
	@Nullable
	private static CEColorName resolveFallbackColorName(Entity target, JjcPlayerState playerVariables) {
		double firstTechnique = playerVariables.PlayerCurseTechnique;
		double secondTechnique = playerVariables.PlayerCurseTechnique2;

		if (isOkkotsuFamily(target, playerVariables)) {
			return CEColorName.RED;
		}

		if ((target instanceof Player && (firstTechnique == 7.0D || secondTechnique == 7.0D))
				|| (!(target instanceof Player)
				&& (JjcEntityKinds.is(target, JjcEntityKind.KashimoHajimeEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.NueEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.MergedBeastAgitoEntity)))) {
			return CEColorName.BLUE;
		}

		if ((target instanceof Player && (firstTechnique == 4.0D
				|| secondTechnique == 4.0D
				|| firstTechnique == 15.0D
				|| secondTechnique == 15.0D
				|| firstTechnique == 43.0D
				|| secondTechnique == 43.0D))
				|| (!(target instanceof Player)
				&& (JjcEntityKinds.is(target, JjcEntityKind.RozetsuEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.RozetsuShikigamiEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.RozetsuShikigamiVesselEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.JogoEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.MahitoEntity)))) {
			return CEColorName.PURPLE;
		}

		if (JjcEntityKinds.is(target, JjcEntityKind.CursedSpiritGrade01Entity)) {
			return CEColorName.ORANGE;
		}

		if (JjcEntityKinds.is(target, JjcEntityKind.RoundDeerEntity)) {
			return CEColorName.GREEN;
		}

		return CEColorName.BLUE;
	}

	/**
	 * A non-null secondary adds a second profile with the same strength and amount as the primary.
	 */
	record ColorPlan(@Nullable CEColorName primary, @Nullable CEColorName secondary) {
	}

	/**
	 * Players qualify by technique id 5 in either slot. Other entities qualify only by being one
	 * of the four Okkotsu or Rika kinds.
	 */
	private static boolean isOkkotsuFamily(Entity target, JjcPlayerState playerVariables) {
		double firstTechnique = playerVariables.PlayerCurseTechnique;
		double secondTechnique = playerVariables.PlayerCurseTechnique2;

		return target instanceof Player
				? firstTechnique == 5.0D || secondTechnique == 5.0D
				: JjcEntityKinds.is(target, JjcEntityKind.OkkotsuYutaEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.RikaEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.OkkotsuYutaCullingGameEntity)
				|| JjcEntityKinds.is(target, JjcEntityKind.Rika2Entity);
	}

	/**
	 * Returns an empty string when the registry gives no id, and no path check matches an empty
	 * string.
	 */
	private static String resolveEntityPath(Entity target) {
		ResourceLocation key = GameContentRegistry.id(target.m_6095_());
		return key == null ? "" : key.m_135815_();
	}

	/**
	 * A player is hidden only when PlayerCursePower is exactly 0. A non-player is hidden when its
	 * type is in the forge:no_curse_power tag. A dropped item is hidden unless its stack is in
	 * forge:cursed_tool, and every other entity shows.
	 */
	private static boolean hasNoVisibleCE(Entity target, JjcPlayerState playerVariables) {
		if (target instanceof Player) {
			return playerVariables.PlayerCursePower == 0.0D;
		}

		if (target.m_6095_().m_204039_(noCEEntityType())) {
			return true;
		}

		return target instanceof ItemEntity itemEntity && !itemEntity.m_32055_().m_204117_(cursedToolItem());
	}

	/**
	 * Emits rikaCount separate red profiles with strength 21 and amount 1; a count of 0 or less
	 * emits nothing.
	 */
	private static void spawnRikaProfile(ServerPlayer viewer, Entity target, int rikaCount, long gameTime) {
		for (int index = 0; index < rikaCount; index++) {
			CEParticleEmitter.emit(
					viewer,
					target,
					new CEParticleEmitter.ParticleProfile(
							resolveLevelStrength(RIKA_STRENGTH_AMPLIFIER),
							rikaParticleAmount(),
							CEColorName.RED
					),
					gameTime
			);
		}
	}

	/**
	 * A new tag key is built on each call.
	 */
	private static TagKey<EntityType<?>> noCEEntityType() {
		return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "no_curse_power"));
	}

	private static TagKey<Item> cursedToolItem() {
		return ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "cursed_tool"));
	}
}
