/*
 * Holds the curtain block and its block-entity type as replaceable suppliers. Both start as
 * placeholders that throw IllegalStateException naming the missing content, until install swaps in
 * real suppliers.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Assembly-owned storage and factory for installed Curtain blocks. */
public final class CurtainBlocks {
	public static Supplier<Block> CURTAIN = uninitialized("curtain");

	public static Supplier<BlockEntityType<CurtainBlockEntity>> CURTAIN_BLOCK_ENTITY = uninitialized("curtain block entity");

	private CurtainBlocks() {}

	public static Block createCurtain() {
		return new CurtainBlock();
	}

	public static BlockEntityType<CurtainBlockEntity> createCurtainBlockEntityType() {
		// Calls CURTAIN.get(), so install must run first; with the placeholder still set, this
		// throws.
		return BlockEntityType.Builder.m_155273_(CurtainBlockEntity::new, CURTAIN.get()).m_58966_(null);
	}

	public static void install(Supplier<Block> curtain, Supplier<BlockEntityType<CurtainBlockEntity>> curtainBlockEntity) {
		// Null suppliers are rejected at install time rather than on a later get().
		CURTAIN = Objects.requireNonNull(curtain, "curtain");
		CURTAIN_BLOCK_ENTITY = Objects.requireNonNull(curtainBlockEntity, "curtainBlockEntity");
	}

	private static <T> Supplier<T> uninitialized(String id) {
		return () -> {
			throw new IllegalStateException("JJA content has not been registered: " + id);
		};
	}
}
