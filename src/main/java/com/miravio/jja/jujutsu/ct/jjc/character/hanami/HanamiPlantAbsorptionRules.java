/*
 * Classifies block states for a plant-absorption path. It decides which blocks count as absorbable
 * plants, what each one turns into, and which plants and logs can be passed through. Vanilla block
 * tags and explicit block lists decide membership, and the exclusion list overrides every tag.
 * resolvePlantTagMatch can widen or veto an existing tag test, while resolveSetBlockCommand
 * rewrites a command into a relative setblock of dirt, dead_bush or air. The pass-through checks
 * report plants and logs, optionally only those with a non-empty collision shape. Nothing here
 * changes the world; the methods only read the state and, for collision, the level.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.hanami;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Pure classifier for Hanami's absorption path.
 */
public final class HanamiPlantAbsorptionRules {

    /**
     * Tag ids are built once in the minecraft namespace; the TagKey objects are made on each
     * tag(...) call.
     */
    private static final ResourceLocation REPLACEABLE_PLANTS = minecraft("replaceable_plants");
    private static final ResourceLocation TALL_FLOWERS = minecraft("tall_flowers");
    private static final ResourceLocation SAPLINGS = minecraft("saplings");
    private static final ResourceLocation LEAVES = minecraft("leaves");
    private static final ResourceLocation FLOWERS = minecraft("flowers");
    private static final ResourceLocation SMALL_FLOWERS = minecraft("small_flowers");
    private static final ResourceLocation CROPS = minecraft("crops");
    private static final ResourceLocation CAVE_VINES = minecraft("cave_vines");
    private static final ResourceLocation LOGS = minecraft("logs");

    /**
     * A relative setblock at the executor's position; the replacement id is appended as is, giving
     * for example "setblock ~ ~ ~ dirt".
     */
    private static final String SETBLOCK_PREFIX = "setblock ~ ~ ~ ";

    private HanamiPlantAbsorptionRules() {
    }

    /**
     * Only the eight plant tags are affected; for any other tag, or a null state or tag, the
     * caller's original result passes through unchanged.
     */
    public static boolean resolvePlantTagMatch(BlockState state, TagKey<Block> tag, boolean originalMatch) {
        if (state == null || tag == null || !isPlantTargetTag(tag.f_203868_())) {
            return originalMatch;
        }
        // Excluded blocks are vetoed even when the original tag test matched.
        if (isExcludedPlant(state)) {
            return false;
        }
        // && binds tighter than ||, so any original match is kept and only the leaves tag is
        // widened. For example, an absorbable flower tested against leaves with originalMatch
        // false returns true.
        return originalMatch || LEAVES.equals(tag.f_203868_()) && isAbsorbableOverworldLandPlant(state);
    }

    /**
     * A null or non-absorbable state keeps the original command. Otherwise the original is dropped
     * entirely and a new setblock for the replacement is returned.
     */
    public static String resolveSetBlockCommand(BlockState state, String originalCommand) {
        Replacement replacement = resolveReplacement(state);
        return replacement == null ? originalCommand : SETBLOCK_PREFIX + replacement.blockId;
    }

    public static boolean isAbsorbableOverworldLandPlant(BlockState state) {
        // Air, null and excluded blocks are rejected first, so exclusions win over every tag
        // checked below.
        if (state == null || state.m_60795_() || isExcludedPlant(state)) {
            return false;
        }

        // The three replacement groups count on their own, so a listed block needs no plant tag to
        // be absorbable.
        return isDirtReplacement(state)
                || isDeadBushReplacement(state)
                || isAirReplacement(state)
                || state.m_204336_(tag(FLOWERS))
                || state.m_204336_(tag(SMALL_FLOWERS))
                || state.m_204336_(tag(TALL_FLOWERS))
                || state.m_204336_(tag(CROPS))
                || state.m_204336_(tag(CAVE_VINES))
                || state.m_204336_(tag(REPLACEABLE_PLANTS))
                || state.m_204336_(tag(LEAVES))
                || state.m_204336_(tag(SAPLINGS));
    }

    public static boolean isPassThroughPlant(BlockState state) {
        if (state == null || state.m_60795_()) {
            return false;
        }
        // Logs pass through even though they are not absorbable, and absorbable plants pass unless
        // they belong to the dirt group.
        return isPassThroughLog(state)
                || isAbsorbableOverworldLandPlant(state) && !isDirtReplacement(state);
    }

    public static boolean isCollidablePassThroughPlant(@Nullable BlockGetter level, @Nullable BlockPos position,
                                                       @Nullable BlockState state) {
        // False for a null level or position. With both present, only pass-through blocks whose
        // collision shape at that position is non-empty qualify.
        return level != null
                && position != null
                && isPassThroughPlant(state)
                && hasOriginalCollision(level, position, state);
    }

    @Nullable
    private static Replacement resolveReplacement(BlockState state) {
        // The groups overlap, so order decides. Dirt is checked first, then dead bush, and any
        // other absorbable block falls to AIR, including blocks matched only by a tag such as
        // replaceable_plants.
        if (!isAbsorbableOverworldLandPlant(state)) {
            return null;
        }
        if (isDirtReplacement(state)) {
            return Replacement.DIRT;
        }
        return isDeadBushReplacement(state) ? Replacement.DEAD_BUSH : Replacement.AIR;
    }

    private static boolean isDirtReplacement(BlockState state) {
        // The two blocks in this group become dirt and are left out of the absorbable branch of
        // isPassThroughPlant.
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50093_);
    }

    private static boolean isDeadBushReplacement(BlockState state) {
        // Every sapling-tagged block lands here before AIR, even though saplings also make a block
        // absorbable.
        return state.m_204336_(tag(SAPLINGS))
                || state.m_60713_(Blocks.f_220831_)
                || state.m_60713_(Blocks.f_50570_);
    }

    private static boolean isAirReplacement(BlockState state) {
        // Listed blocks plus the leaves, flower, crop and cave-vine tags; saplings and
        // replaceable_plants are absent, so their blocks reach AIR only through
        // resolveReplacement's fallback.
        return state.m_60713_(Blocks.f_50034_)
                || state.m_60713_(Blocks.f_50035_)
                || state.m_60713_(Blocks.f_50359_)
                || state.m_60713_(Blocks.f_50360_)
                || state.m_60713_(Blocks.f_271445_)
                || state.m_60713_(Blocks.f_152540_)
                || state.m_60713_(Blocks.f_152544_)
                || state.m_60713_(Blocks.f_152543_)
                || state.m_60713_(Blocks.f_152548_)
                || state.m_60713_(Blocks.f_152547_)
                || state.m_60713_(Blocks.f_152545_)
                || state.m_60713_(Blocks.f_152546_)
                || state.m_60713_(Blocks.f_50571_)
                || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50130_)
                || state.m_60713_(Blocks.f_50685_)
                || state.m_60713_(Blocks.f_50262_)
                || state.m_60713_(Blocks.f_50191_)
                || state.m_60713_(Blocks.f_50133_)
                || state.m_60713_(Blocks.f_50186_)
                || state.m_60713_(Blocks.f_50189_)
                || state.m_60713_(Blocks.f_50187_)
                || state.m_60713_(Blocks.f_50190_)
                || state.m_60713_(Blocks.f_50188_)
                || state.m_60713_(Blocks.f_271410_)
                || state.m_60713_(Blocks.f_276665_)
                || state.m_60713_(Blocks.f_276668_)
                || state.m_60713_(Blocks.f_152538_)
                || state.m_60713_(Blocks.f_152539_)
                || state.m_204336_(tag(LEAVES))
                || state.m_204336_(tag(FLOWERS))
                || state.m_204336_(tag(SMALL_FLOWERS))
                || state.m_204336_(tag(TALL_FLOWERS))
                || state.m_204336_(tag(CROPS))
                || state.m_204336_(tag(CAVE_VINES));
    }

    private static boolean isPassThroughLog(BlockState state) {
        // LOGS appears in no absorbable or target-tag check, so it affects only pass-through.
        return state.m_204336_(tag(LOGS));
    }

    private static boolean hasOriginalCollision(BlockGetter level, BlockPos position, BlockState state) {
        // Uses the empty collision context, which gives the shape with no entity in mind; an empty
        // shape means there is no collision.
        return !state.m_60742_(level, position, CollisionContext.m_82749_()).m_83281_();
    }

    private static boolean isExcludedPlant(BlockState state) {
        // Checked before any tag, so these blocks are never absorbable and resolvePlantTagMatch
        // returns false for them on every plant tag. Any flower-pot block is excluded whatever it
        // holds.
        return state.m_60713_(Blocks.f_50036_)
                || state.m_60713_(Blocks.f_50037_)
                || state.m_60713_(Blocks.f_50038_)
                || state.m_60713_(Blocks.f_50575_)
                || state.m_60713_(Blocks.f_50576_)
                || state.m_60713_(Blocks.f_50700_)
                || state.m_60713_(Blocks.f_50691_)
                || state.m_60713_(Blocks.f_50654_)
                || state.m_60713_(Blocks.f_50693_)
                || state.m_60713_(Blocks.f_50694_)
                || state.m_60713_(Blocks.f_50695_)
                || state.m_60713_(Blocks.f_50686_)
                || state.m_60713_(Blocks.f_49999_)
                || state.m_60713_(Blocks.f_50000_)
                || state.m_60713_(Blocks.f_50001_)
                || state.m_60713_(Blocks.f_50002_)
                || state.m_60713_(Blocks.f_50003_)
                || state.m_60713_(Blocks.f_50004_)
                || state.m_60713_(Blocks.f_220832_)
                || state.m_60713_(Blocks.f_271170_)
                || state.m_60713_(Blocks.f_50277_)
                || state.m_60713_(Blocks.f_50278_)
                || state.m_60713_(Blocks.f_50279_)
                || state.m_60713_(Blocks.f_50280_)
                || state.m_60713_(Blocks.f_50229_)
                || state.m_60713_(Blocks.f_50230_)
                || state.m_60713_(Blocks.f_220847_)
                || state.m_60713_(Blocks.f_271106_)
                || state.m_60734_() instanceof FlowerPotBlock;
    }

    private static boolean isPlantTargetTag(ResourceLocation tag) {
        // LOGS is absent, so resolvePlantTagMatch leaves log-tag queries to the original result.
        return REPLACEABLE_PLANTS.equals(tag)
                || TALL_FLOWERS.equals(tag)
                || SAPLINGS.equals(tag)
                || LEAVES.equals(tag)
                || FLOWERS.equals(tag)
                || SMALL_FLOWERS.equals(tag)
                || CROPS.equals(tag)
                || CAVE_VINES.equals(tag);
    }

    private static TagKey<Block> tag(ResourceLocation location) {
        return TagKey.m_203882_(Registries.f_256747_, location);
    }

    /**
     * Used only for the constant tag ids above, all of which live in the vanilla namespace.
     */
    private static ResourceLocation minecraft(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    /**
     * Plain block ids appended to SETBLOCK_PREFIX, which the command reads in the default
     * minecraft namespace.
     */
    private enum Replacement {
        DIRT("dirt"),
        DEAD_BUSH("dead_bush"),
        AIR("air");

        private final String blockId;

        Replacement(String blockId) {
            this.blockId = blockId;
        }
    }
}
