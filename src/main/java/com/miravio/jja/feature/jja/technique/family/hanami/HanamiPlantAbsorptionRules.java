/*
 * Decides how the Hanami technique treats plant blocks: it rewrites plant tag matches, swaps an
 * absorbable plant's setblock command for one placing dirt, dead_bush or air, and marks which
 * blocks an entity may pass through. resolvePlantTagMatch and resolveSetBlockCommand take a result
 * computed elsewhere and return it unchanged whenever these rules do not apply. The exclusion list
 * outranks every positive test, because isAbsorbableOverworldLandPlant rejects excluded states
 * first and the replacement choice and plant pass-through checks build on it. The class holds no
 * mutable state, and tag keys are rebuilt on each check from fixed minecraft-namespace ids.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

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
 * Hanami 植物赦免模式表。
 * <p>
 * 这里集中维护 Hanami 对植物方块的豁免判断。
 */
public final class HanamiPlantAbsorptionRules {

    /**
     * The eight ids from here through CAVE_VINES make up the set accepted by isPlantTargetTag;
     * LOGS is used only by the pass-through check.
     */
    private static final ResourceLocation REPLACEABLE_PLANTS =
            minecraft("replaceable_plants");
    private static final ResourceLocation TALL_FLOWERS =
            minecraft("tall_flowers");
    private static final ResourceLocation SAPLINGS =
            minecraft("saplings");
    private static final ResourceLocation LEAVES =
            minecraft("leaves");
    private static final ResourceLocation FLOWERS =
            minecraft("flowers");
    private static final ResourceLocation SMALL_FLOWERS =
            minecraft("small_flowers");
    private static final ResourceLocation CROPS =
            minecraft("crops");
    private static final ResourceLocation CAVE_VINES =
            minecraft("cave_vines");
    private static final ResourceLocation LOGS =
            minecraft("logs");
    /**
     * The block id is appended directly after "~ ~ ~ ", so anything after the block in the
     * original command is not carried over.
     */
    private static final String SETBLOCK_PREFIX = "setblock ~ ~ ~ ";

    private HanamiPlantAbsorptionRules() {
    }

    /**
     * 改写植物标签的匹配结果。
     *
     * 被排除的植物永不匹配；leaves 标签额外匹配可吸收的主世界陆地植物；其他标签保持原结果。
     */
    public static boolean resolvePlantTagMatch(
            BlockState state,
            TagKey<Block> tag,
            boolean originalMatch
    ) {
        // f_203868_ is the tag id compared with the constants above; null inputs and tags outside
        // the eight plant ids keep the caller's result.
        if (state == null || tag == null || !isPlantTargetTag(tag.f_203868_())) {
            return originalMatch;
        }
        // Exclusion is checked before originalMatch, so an excluded state is reported as not
        // matching even when the original check said it did.
        if (isExcludedPlant(state)) {
            return false;
        }
        if (originalMatch) {
            return true;
        }
        // Only the leaves tag is widened: a state in the air-replacement block list but in none of
        // the tags yields true when queried against leaves and stays false against flowers.
        return LEAVES.equals(tag.f_203868_()) && isAbsorbableOverworldLandPlant(state);
    }

    /**
     * Non-absorbable states return the caller's command as is; absorbable ones discard it entirely
     * for a new setblock command.
     */
    public static String resolveSetBlockCommand(BlockState state, String command) {
        Replacement replacement = resolveReplacement(state);
        if (replacement == null) {
            return command;
        }
        // For example, a state in the saplings tag resolves to DEAD_BUSH and yields "setblock ~ ~
        // ~ dead_bush".
        return SETBLOCK_PREFIX + replacement.blockId;
    }

    public static boolean isAbsorbableOverworldLandPlant(BlockState state) {
        // The m_60795_ test and the exclusion list run first, so no later group or tag can make an
        // excluded state absorbable.
        if (state == null || state.m_60795_() || isExcludedPlant(state)) {
            return false;
        }
        // True when the state is in any of the three replacement groups or any of the eight plant
        // tags; LOGS is not among them.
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
        // The logs branch does not consult the exclusion list, while the plant branch inherits it;
        // dirt-replacement states are absorbable yet never pass-through.
        return isPassThroughLog(state)
                || (isAbsorbableOverworldLandPlant(state) && !isDirtReplacement(state));
    }

    public static boolean isCollidablePassThroughPlant(
            @Nullable BlockGetter level,
            @Nullable BlockPos pos,
            @Nullable BlockState state
    ) {
        // Plants whose collision shape at pos is already empty return false, as do calls with a
        // null level or pos.
        return level != null && pos != null && isPassThroughPlant(state) && hasOriginalCollision(level, pos, state);
    }

    /**
     * 选出替换可吸收植物的方块：dirt、dead_bush 或 air。
     * <p>
     * 不可吸收时返回 null。
     */
    private static Replacement resolveReplacement(BlockState state) {
        // Groups are tried dirt, then dead bush, then air, so a state in several groups gets the
        // first; an absorbable state found only through a tag such as replaceable_plants falls
        // through to AIR.
        if (!isAbsorbableOverworldLandPlant(state)) {
            return null;
        }
        if (isDirtReplacement(state)) {
            return Replacement.DIRT;
        }
        if (isDeadBushReplacement(state)) {
            return Replacement.DEAD_BUSH;
        }
        return Replacement.AIR;
    }

    private static boolean isDirtReplacement(BlockState state) {
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50093_);
    }

    private static boolean isDeadBushReplacement(BlockState state) {
        // The saplings tag is tested here before the air group, which is why saplings become
        // dead_bush rather than air.
        return state.m_204336_(tag(SAPLINGS))
                || state.m_60713_(Blocks.f_220831_)
                || state.m_60713_(Blocks.f_50570_);
    }

    private static boolean isAirReplacement(BlockState state) {
        // A fixed block list plus five tags; replaceable_plants and saplings are absent here and
        // count as absorbable only through isAbsorbableOverworldLandPlant.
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
        // Log-tagged states only affect pass-through; they are replaced only if some plant test
        // also matches them.
        return state.m_204336_(tag(LOGS));
    }

    private static boolean hasOriginalCollision(BlockGetter level, BlockPos pos, BlockState state) {
        // The shape is taken with the context from CollisionContext.m_82749_ rather than one built
        // from an entity, so the answer does not depend on who asks; the m_83281_ result is
        // negated.
        return !state.m_60734_()
                .m_5939_(state, level, pos, CollisionContext.m_82749_())
                .m_83281_();
    }

    private static boolean isExcludedPlant(BlockState state) {
        // A fixed block list plus any block whose m_60734_ is a FlowerPotBlock or a subclass.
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
        return REPLACEABLE_PLANTS.equals(tag)
                || TALL_FLOWERS.equals(tag)
                || SAPLINGS.equals(tag)
                || LEAVES.equals(tag)
                || FLOWERS.equals(tag)
                || SMALL_FLOWERS.equals(tag)
                || CROPS.equals(tag)
                || CAVE_VINES.equals(tag);
    }

    private static TagKey<Block> tag(ResourceLocation id) {
        // A new TagKey is built on every call rather than cached.
        return TagKey.m_203882_(Registries.f_256747_, id);
    }

    private static ResourceLocation minecraft(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    private enum Replacement {
        DIRT("dirt"),
        DEAD_BUSH("dead_bush"),
        AIR("air");

        /**
         * Appended to SETBLOCK_PREFIX to form the replacement command.
         */
        private final String blockId;

        Replacement(String blockId) {
            this.blockId = blockId;
        }
    }
}
