/*
 * Holds identifiers and small records shared across the domain expansion code. The identifiers are
 * the domain dimension key, a forge entity tag, an external entity id and a data key string. The
 * records bundle a level with a centre, a transform or a linked patch. No type here has behaviour
 * beyond the static factory direct.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/** ドメイン展開システムの共有定数・record 定義。 */
final class ScaledDomainContext {

    private ScaledDomainContext() {
    }

    static final ResourceLocation DOMAIN_DIMENSION_ID = ResourceLocation.fromNamespaceAndPath("jja", "domain");
    /**
     * Dimension key of the domain level. The portal runtime compares level dimensions against it
     * with ==.
     */
    static final ResourceKey<Level> DOMAIN_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, DOMAIN_DIMENSION_ID);
    static final TagKey<EntityType<?>> NOT_LIVING_TAG = TagKey.m_203882_(Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("forge", "not_living"));
    /** jujutsucraft の液体金属エンティティ種別 ID。 */
    static final ResourceLocation LIQUID_METAL_ENTITY_ID =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "liquid_metal");
    static final String KEY_CNT1 = "cnt1";

    record DomainActiveExecutionTarget(ServerLevel level, Vec3 center, LivingEntity owner) {
        /**
         * Plain factory that calls the canonical constructor with the same arguments.
         */
        static DomainActiveExecutionTarget direct(ServerLevel level, Vec3 center, LivingEntity owner) {
            return new DomainActiveExecutionTarget(level, center, owner);
        }
    }

    @FunctionalInterface
    interface DomainActiveInvoker {
        void run(LevelAccessor access, double x, double y, double z, Entity owner);
    }

    /**
     * Produced by resolveLinkedBarrierPatchContext. targetLevel is the opposite side's level, and
     * targetPositions are the mapped cells already filtered to the target range. sourceBoundary
     * marks a source on a boundary passage cell.
     */
    record LinkedBarrierPatchContext(ScaledDomainSession session, ServerLevel targetLevel,
                                            Set<BlockPos> targetPositions, boolean sourceIsExterior,
                                            boolean sourceBoundary) {
    }

    /** バリアレス領域の可視状態。 */
    public record BarrierlessDomainVisualState(ResourceKey<Level> dimension, Vec3 center, double radius) {
    }

    record SceneSpace(ServerLevel targetLevel, ResourceKey<Level> exteriorDimension, DomainSpaceTransform transform) {
    }
}
