/*
 * Draws the setup page of the technique management screen and builds some of its header texts, all
 * through the shared TechniqueManagementScreenContext. drawSetupContent clamps the setup scroll
 * offset and repositions the widgets first. It then draws divider lines behind the visible section
 * headings inside a clip region, and finally draws the scrollbar from the setup layout's content
 * and viewport heights. The accent methods underline buttons for options that are switched on, and
 * they read the current setting state on every call.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.character.kenjaku.TechniqueSettingKenjakuRetainedEntry;
import com.miravio.jja.jujutsu.ct.management.BarrierPreferencePort;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.player.input.client.PlayerInputKeyMappings;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

final class TechniqueManagementSetupRenderer {
	private final TechniqueManagementScreenContext context;

	TechniqueManagementSetupRenderer(TechniqueManagementScreenContext context) {
		this.context = context;
	}

	void drawSetupContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Clamping comes first so the widget positioning step and the scrollbar below both work
		// from an in-range offset.
		this.context.setupInput.clampSetupContentScrollOffset();
		this.context.widgets.updateSetupWidgetPositions();
		int left = this.context.commonLayout.cardLeft();
		int top = this.context.commonLayout.cardTop();
		int viewportTop = this.context.setupLayout.setupViewportTop(top);
		int viewportBottom = this.context.setupLayout.setupViewportBottom(top);
		// Drawing between this call and the m_280618_ in the finally block is limited to the
		// content columns between viewportTop and viewportBottom, so dividers of partly scrolled
		// headings are cut at the viewport edge; the finally keeps the pair balanced if a draw
		// throws.
		guiGraphics.m_280588_(
				TechniqueManagementPageLayout.contentLeft(left), viewportTop,
				TechniqueManagementPageLayout.contentRight(left, this.context.commonLayout.cardWidth()), viewportBottom);
		try {
			this.drawSectionLines(guiGraphics, left);
		} finally {
			guiGraphics.m_280618_();
		}
		this.drawSetupContentScrollBar(guiGraphics, left, top);
	}

	private void drawSectionLines(GuiGraphics guiGraphics, int left) {
		this.drawLineBehind(guiGraphics, left,
				this.context.widgets.setupButton(TechniqueManagementScreenWidgets.branchHeadingKey(TechniqueBranchSlot.BASE)));
		// When no button exists under the base domain heading key, the centre domain heading is
		// used instead, so one domain divider is drawn if either button exists.
		Button domainHeading = this.context.widgets
				.setupButton(TechniqueManagementScreenWidgets.domainHeadingKey(TechniqueBranchSlot.BASE));
		if (domainHeading == null) {
			domainHeading = this.context.widgets.setupButton("domain.heading.center");
		}
		this.drawLineBehind(guiGraphics, left, domainHeading);
		this.drawLineBehind(guiGraphics, left, this.context.widgets.setupButton("fast.heading"));
		this.drawLineBehind(guiGraphics, left, this.context.widgets.setupButton("retained.heading"));
	}

	private void drawLineBehind(GuiGraphics guiGraphics, int left, Button heading) {
		// Headings that are missing, or whose f_93624_ flag is false, get no line, so absent
		// sections leave no stray dividers.
		if (heading == null || !heading.f_93624_) {
			return;
		}
		// Centres the 2-pixel band on the heading: for a button at y 40 with height 20, (20 - 2) /
		// 2 = 9, so the band covers y 49 to 51.
		int y = heading.m_252907_() + (heading.m_93694_() - 2) / 2;
		guiGraphics.m_280509_(TechniqueManagementPageLayout.sectionLineLeft(left), y,
				TechniqueManagementPageLayout.sectionLineRight(left, this.context.commonLayout.cardWidth()), y + 2,
				0xC0000000);
	}

	void drawNaoyaFastFrameButtonAccent(GuiGraphics guiGraphics) {
		// The accent is drawn only while fast frame generation is enabled, so it marks the on
		// state of the fast.toggle button.
		if (!this.context.state.settingState.naoyaFastFrameGenerationEnabled()) {
			return;
		}
		TechniqueManagementSetupRenderer.drawButtonAccent(guiGraphics, this.context.widgets.setupButton("fast.toggle"));
	}

	void drawKenjakuRetainedTechniqueButtonAccents(GuiGraphics guiGraphics) {
		List<TechniqueSettingKenjakuRetainedEntry> entries = this.context.state.settingState.kenjakuRetainedTechniqueEntries();
		// Each retained entry gets an accent on its button under retainedKey; entries without a
		// button are skipped by drawButtonAccent's null check.
		for (TechniqueSettingKenjakuRetainedEntry entry : entries) {
			if (!entry.retained()) {
				continue;
			}
			TechniqueManagementSetupRenderer.drawButtonAccent(guiGraphics,
					this.context.widgets.setupButton(TechniqueManagementScreenWidgets.retainedKey(entry)));
		}
	}

	private static void drawButtonAccent(GuiGraphics guiGraphics, Button button) {
		if (button == null || !button.f_93624_) {
			return;
		}
		// A 1-pixel strip along the bottom edge, running from the button's x to x plus its width,
		// between y + height - 1 and y + height.
		guiGraphics.m_280509_(button.m_252754_(), button.m_252907_() + button.m_93694_() - 1,
				button.m_252754_() + button.m_5711_(), button.m_252907_() + button.m_93694_(), -1);
	}

	MutableComponent domainImbueHeader(BarrierPreferencePort.Topology topology) {
		// When the cost is ignored, the unlimited text replaces the used/capacity pair entirely.
		if (this.context.state.settingState.domainImbueCostIgnored()) {
			return Component.m_237115_("screen.jja.technique_management.setting.domain_imbue_unlimited");
		}
		// With no topology, the used amount comes from the stored setting state; with a topology,
		// the domain layout recomputes it for that topology.
		long used = topology == null ? this.context.state.settingState.domainImbueUsed()
				: this.context.domainLayout.domainImbueUsed(topology);
		return Component.m_237110_("screen.jja.technique_management.setting.domain_imbue_capacity",
				used, this.context.state.settingState.domainImbueCapacity());
	}

	static Component techniqueBranchHeader(TechniqueBranchSlot slot) {
		if (slot == TechniqueBranchSlot.BASE) {
			return Component.m_237115_("options.difficulty.normal");
		}
		KeyMapping mapping = PlayerInputKeyMappings.KEY_TECHNIQUE_BRANCH;
		// An unbound branch key (m_90862_ true) falls back to the name of the f_92090_ mapping in
		// the client's f_91066_ options.
		return mapping.m_90862_() ? Minecraft.m_91087_().f_91066_.f_92090_.m_90863_() : mapping.m_90863_();
	}

	void drawSetupContentScrollBar(GuiGraphics guiGraphics, int left, int top) {
		int contentHeight = this.context.setupLayout.setupContentHeight();
		int viewportHeight = this.context.setupLayout.setupVisibleViewportHeight();
		int thumbHeight = TechniqueManagementPageLayout.thumbHeight(viewportHeight, contentHeight);
		// A non-positive thumb height from the page layout means that no scrollbar is drawn at
		// all.
		if (thumbHeight <= 0) {
			return;
		}
		int x = TechniqueManagementPageLayout.scrollbarX(left, this.context.commonLayout.cardWidth());
		int trackTop = this.context.setupLayout.setupViewportTop(top);
		int thumbY = TechniqueManagementPageLayout.thumbY(trackTop, viewportHeight, contentHeight,
				this.context.state.setupContentScrollOffset);
		// The track is drawn first, then the thumb, then a lighter core inset one pixel on each
		// side; each is 6 pixels wide starting at x.
		guiGraphics.m_280509_(x, trackTop, x + 6, trackTop + viewportHeight, -16777216);
		guiGraphics.m_280509_(x, thumbY, x + 6, thumbY + thumbHeight, -8355712);
		guiGraphics.m_280509_(x + 1, thumbY, x + 5, thumbY + thumbHeight, -4144960);
	}
}
