package com.miravio.jja.integration.jjc.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/**
 * Creates a new shadow block instance on each call.
 */
public final class JjcShadowBlockFactoryAdapter implements Supplier<Block> {

	@Override
	public Block get() {
		// Nothing is cached, so every call yields a distinct ShadowBlock instance.
		return new ShadowBlock();
	}
}
