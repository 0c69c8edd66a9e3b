package com.miravio.jja.integration.jjc.block;

import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcBlock;
import com.miravio.jja.world.jjc.content.JjcBlocks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * JJA-side implementation of the JJC block lookup port, resolving keys in the jujutsucraft namespace.
 */
public final class JjcBlockAdapter implements JjcBlocks.Port {

	/**
	 * The namespace is fixed to jujutsucraft; only the block's registryPath varies between
	 * lookups.
	 */
	@Override
	public Block resolve(JjcBlock block) {
		return GameContentRegistry.findBlock(
				ResourceLocation.fromNamespaceAndPath("jujutsucraft", block.registryPath()));
	}
}
