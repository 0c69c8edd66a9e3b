/*
 * A barrier block for the shadow technique that gives way to selected entities and hands its
 * gameplay to MegumiShadowService. Collision, entity contact, right-click storage and server ticks
 * are each routed to that service. Each placed block carries a ShadowBlockEntity, which supplies
 * the menu and answers block events.
 */
package com.miravio.jja.feature.jja.technique.family.megumi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.JujutsuBarrierBase;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.IPlantable;

public final class ShadowBlock extends JujutsuBarrierBase implements EntityBlock {
    public ShadowBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 9999.0F)
                .m_60953_(state -> 0)
                .m_278166_(PushReaction.BLOCK)
                .m_60922_((state, level, pos, entityType) -> true)
                .m_60924_((state, level, pos) -> true)
                .m_60960_((state, level, pos) -> false)
                .m_60971_((state, level, pos) -> false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return 0;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only entity-driven collision queries can get the empty shape. Any other context, or an
        // entity the service rejects, falls back to the barrier base shape.
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            if (MegumiShadowService.canEntityPassThroughShadow(level, pos, entity)) {
                return Shapes.m_83040_();
            }
        }
        return super.m_5939_(state, level, pos, context);
    }

    @Override
    public BlockPathTypes getBlockPathType(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            Mob entity
    ) {
        // Mob pathfinding treats every position of this block as open, whatever collision shape a
        // given mob would actually get.
        return BlockPathTypes.OPEN;
    }

    @Override
    public boolean canSustainPlant(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            Direction direction,
            IPlantable plantable
    ) {
        return true;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The base barrier contact logic runs first, then the shadow service gets its turn for the
        // same entity.
        super.m_7892_(state, level, pos, entity);
        MegumiShadowService.onEntityInsideShadow(level, pos, entity);
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult
    ) {
        // The client reports SUCCESS without opening anything; the server decides. Returning PASS
        // when no storage opens lets other use handling continue.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        return MegumiShadowService.tryOpenStorage(level, pos, player)
                ? InteractionResult.CONSUME
                : InteractionResult.PASS;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every placement gets its own ShadowBlockEntity, which the ticker below expects.
        return new ShadowBlockEntity(pos, state);
    }

    @Override
    public @Nullable MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // The menu comes from the block entity only when it is a MenuProvider; otherwise there is
        // none.
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof MenuProvider menuProvider ? menuProvider : null;
    }

    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int eventId, int eventParam) {
        // The base result is ignored, and the block entity's handling decides the answer. With no
        // block entity, the result is false.
        super.m_8133_(state, level, pos, eventId, eventParam);
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity != null && blockEntity.m_7531_(eventId, eventParam);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level,
            BlockState state,
            BlockEntityType<T> type
    ) {
        // No ticker runs on the client. The type check gives other block entity types no ticker,
        // which keeps the cast to ShadowBlockEntity below valid.
        if (level.m_5776_()) {
            return null;
        }
        if (type != MegumiShadowBlocks.SHADOW_BLOCK_ENTITY.get()) {
            return null;
        }
        return (tickerLevel, pos, tickerState, blockEntity) ->
                MegumiShadowService.tickShadowBlock(
                        tickerLevel,
                        pos,
                        tickerState,
                        (ShadowBlockEntity) blockEntity
                );
    }
}
