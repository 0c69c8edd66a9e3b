/*
 * Draws an 18-by-18 slot frame for an extra hand at a position the caller supplies, choosing the
 * source texture by hand. LEFT takes the OFFHAND_SLOT region at (76, 61) of the inventory texture;
 * any other hand takes the region at (7, 17) of the generic_54 container texture.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody.client;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TwinnedBodyExtraHandSlotFrameRenderer {
	/**
	 * Public so that callers can size and place the frame; the drawn width and height both use it.
	 */
	public static final int SLOT_FRAME_SIZE = 18;

	private static final ResourceLocation CONTAINER_TEXTURE =
			ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/generic_54.png");
	private static final ResourceLocation INVENTORY_TEXTURE =
			ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/inventory.png");

	private static final int SLOT_TEXTURE_U = 7;
	private static final int SLOT_TEXTURE_V = 17;
	private static final int OFFHAND_SLOT_TEXTURE_U = 76;
	private static final int OFFHAND_SLOT_TEXTURE_V = 61;

	private TwinnedBodyExtraHandSlotFrameRenderer() {
	}

	/**
	 * A null hand is not LEFT, so it falls through to the container texture like any other
	 * non-LEFT hand.
	 */
	public static void renderStandaloneFrame(@Nonnull GuiGraphics guiGraphics, TwinnedBodyExtraHand hand,
	                                         int frameX, int frameY) {
		guiGraphics.m_280218_(
				texture(hand),
				frameX,
				frameY,
				textureU(hand),
				textureV(hand),
				SLOT_FRAME_SIZE,
				SLOT_FRAME_SIZE
		);
	}

	private static ResourceLocation texture(TwinnedBodyExtraHand hand) {
		return hand == TwinnedBodyExtraHand.LEFT ? INVENTORY_TEXTURE : CONTAINER_TEXTURE;
	}

	private static int textureU(TwinnedBodyExtraHand hand) {
		return hand == TwinnedBodyExtraHand.LEFT ? OFFHAND_SLOT_TEXTURE_U : SLOT_TEXTURE_U;
	}

	private static int textureV(TwinnedBodyExtraHand hand) {
		return hand == TwinnedBodyExtraHand.LEFT ? OFFHAND_SLOT_TEXTURE_V : SLOT_TEXTURE_V;
	}
}
