/*
 * Defines the shadow block as a JJC barrier block that owns a block entity and routes collision,
 * entity contact, right-clicks and ticking through MegumiShadowBlockContract. Collision is decided
 * per entity: entities the contract lets through get an empty shape, and every other case gets the
 * parent's shape. Right-clicks on the server try to open storage through the contract. A
 * server-only ticker runs for the shadow block entity type.
 */
package com.miravio.jja.integration.jjc.block;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.JujutsuBarrierBase;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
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

@SuppressWarnings("deprecation")
final class ShadowBlock extends JujutsuBarrierBase implements EntityBlock {
	public ShadowBlock() {
		// Hardness -1 with resistance 9999 and a constant light level of 0, and pistons are
		// refused through PushReaction.BLOCK. The four predicate lambdas ignore their arguments
		// and return fixed values; the one that takes an entity type always returns true.
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56742_).m_60913_(-1f, 9999f).m_60953_(s -> 0)
				.m_278166_(PushReaction.BLOCK).m_60922_((BlockState bs, BlockGetter br, BlockPos bp, EntityType<?> et) -> true)
				.m_60924_((bs, br, bp) -> true)
				.m_60960_((bs, br, bp) -> false).m_60971_((bs, br, bp) -> false));
	}

	@Override
	public boolean m_7420_(BlockState state, BlockGetter world, BlockPos pos) {
		return true;
	}

	@Deprecated
	@Override
	public int m_7753_(BlockState state, BlockGetter world, BlockPos pos) {
		return 0;
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Only an entity-backed collision context carries an entity to test. Other contexts, and
		// entities the contract rejects, fall through to the parent's shape.
		if (context instanceof EntityCollisionContext entityContext) {
			Entity entity = entityContext.m_193113_();
			if (MegumiShadowBlockContract.canPassThrough(level, pos, entity)) {
				return Shapes.m_83040_();
			}
		}

		return super.m_5939_(state, level, pos, context);
	}

	@Override
	public BlockPathTypes getBlockPathType(BlockState state, BlockGetter world, BlockPos pos, Mob entity) {
		// Mobs plan paths through the block as open space, whatever its collision shape is for
		// them.
		return BlockPathTypes.OPEN;
	}

	@Override
	public boolean canSustainPlant(BlockState state, BlockGetter world, BlockPos pos, Direction facing,
			IPlantable plantable) {
		return true;
	}

	@Deprecated
	@Override
	public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
		MegumiShadowBlockContract.onEntityInside(level, pos, entity);
	}

	@Deprecated
	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
			BlockHitResult hit) {
		// On the client the click is reported as handled without touching storage. The server
		// decides instead, returning CONSUME when the contract opened storage and PASS otherwise,
		// so other interaction handling can still run.
		if (level.m_5776_()) {
			return InteractionResult.SUCCESS;
		}

		return MegumiShadowBlockContract.tryOpenStorage(level, pos, player)
				? InteractionResult.CONSUME
				: InteractionResult.PASS;
	}

	@javax.annotation.Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return MegumiShadowBlockContract.createBlockEntity(pos, state);
	}

	@Deprecated
	@javax.annotation.Nullable
	@Override
	public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
		BlockEntity blockEntity = level.m_7702_(pos);
		// A menu is offered only when the block entity at this position implements MenuProvider;
		// an empty position or any other kind of block entity yields null.
		return blockEntity instanceof MenuProvider menuProvider ? menuProvider : null;
	}

	@Deprecated
	@Override
	public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) {
		BlockEntity blockEntity = level.m_7702_(pos);
		// Block events are forwarded to the block entity, and with none present the event is
		// reported as unhandled.
		return blockEntity != null && blockEntity.m_7531_(id, param);
	}

	@javax.annotation.Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
			BlockEntityType<T> blockEntityType) {
		// No ticker is given on the client. On the server, the contract's tick method is returned
		// only for the shadow block entity type, which is what that method's cast depends on.
		if (level.m_5776_()) {
			return null;
		}

		return MegumiShadowBlockContract.isShadowBlockEntityType(blockEntityType)
				? MegumiShadowBlockContract::tick
				: null;
	}
}
