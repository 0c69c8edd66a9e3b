/*
 * A scrollable list that works in one of two kinds: SLOTS shows ten fixed rows for slots 1 to 10,
 * and CANDIDATES shows one row per candidate in the registration state. The list uses its own row
 * geometry: a 6-pixel top padding, then a row every 19 pixels, of which 18 are drawn. The static
 * helpers rowTop, rowIndexAt, contentHeight and scrollMaximum feed both the overridden list
 * methods and the hit tests, so drawing and clicks agree. Rendering reads the selection, press and
 * drop-target fields from the shared context state, while left clicks on a row go to the context's
 * registrationInput to begin a slot or candidate press.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;

final class TechniqueRegistrationList extends ObjectSelectionList<TechniqueRegistrationList.Row> {
	private static final int TEXT_INSET = 6;
	private static final int ROW_TEXT_COLOR = -1;
	private static final int UNAVAILABLE_TEXT_COLOR = -5592406;
	private static final int ROW_BACKGROUND = -1879048192;
	private static final int CANDIDATE_HOVER_OVERLAY = 0x20FFFFFF;
	private final TechniqueManagementScreenContext context;
	private final Kind kind;

	TechniqueRegistrationList(TechniqueManagementScreenContext context, Kind kind,
			int x, int width, int top, int bottom) {
		// The 19-pixel row height given here must match the 19 used by the static geometry
		// helpers.
		super(context.screen.managementMinecraft(), width, context.screen.managementHeight(), top, bottom, 19);
		this.context = context;
		this.kind = kind;
		this.m_93507_(x);
		this.m_93488_(false);
		this.m_93496_(false);
		this.m_93471_(false);
		this.f_93394_ = false;
		// refreshRows runs last because it reads kind and context.
		this.refreshRows();
	}

	void refreshRows() {
		// Scroll is read before the rows are replaced and reapplied after, so rebuilding keeps the
		// view where it was.
		double scroll = this.m_93517_();
		List<Row> rows = new ArrayList<>();
		if (this.kind == Kind.SLOTS) {
			for (int slot = 1; slot <= 10; slot++) {
				rows.add(new Row(this, slot, null));
			}
		} else {
			// Stored references are rebound to the matching candidate from the current list by id
			// and canonical name. Nulling the local marks a match, so only the first match is
			// rebound.
			TechniqueSlotCandidate selected = this.context.state.selectedRegistrationCandidate;
			TechniqueSlotCandidate pressed = this.context.state.registrationPressedCandidate;
			for (TechniqueSlotCandidate candidate : this.context.state.registrationState.candidates()) {
				rows.add(new Row(this, 0, candidate));
				if (TechniqueRegistrationList.sameCandidate(selected, candidate)) {
					this.context.state.selectedRegistrationCandidate = candidate;
					selected = null;
				}
				if (TechniqueRegistrationList.sameCandidate(pressed, candidate)) {
					this.context.state.registrationPressedCandidate = candidate;
					pressed = null;
				}
			}
			// A selection or press whose candidate is no longer listed is dropped: the selection
			// is cleared directly, and the press is cleared through
			// registrationInput.clearPointer.
			if (selected != null) {
				this.context.state.selectedRegistrationCandidate = null;
			}
			if (pressed != null) {
				this.context.registrationInput.clearPointer();
			}
		}
		this.m_5988_(rows);
		this.m_93410_(scroll);
	}

	@Nullable
	Row rowAt(double mouseX, double mouseY) {
		// Uses the truncated integer scroll, the same value m_7610_ uses, so the row found is the
		// row drawn under the pointer.
		int index = TechniqueRegistrationList.rowIndexAt(mouseX, mouseY,
				this.getLeft(), this.getRight(), this.getTop(), this.getBottom(),
				(int) this.m_93517_(), this.m_5773_());
		return index < 0 ? null : this.m_93500_(index);
	}

	List<Component> tooltipAt(double mouseX, double mouseY) {
		TechniqueRegistrationList.Row row = this.rowAt(mouseX, mouseY);
		if (row == null) {
			return List.of();
		}
		Component label = row.label();
		// The label counts as clipped when its full width exceeds the text area left after both
		// insets in a row of m_5759_ width.
		boolean clipped = this.context.screen.managementFont().m_92852_(label) > TechniqueRegistrationList.textWidth(this.m_5759_());
		// Occupied slot rows always get the gray double-click hint, and the full label is added
		// only when clipped; other rows whose label fits get an empty list.
		if (row.slot != 0 && this.context.registrationController.isOccupied(row.slot)) {
			Component clear = Component.m_237115_("screen.jja.technique_management.slots.double_click_clear")
					.m_130940_(ChatFormatting.GRAY);
			return clipped ? List.of(label, clear) : List.of(clear);
		}
		return clipped ? List.of(label) : List.of();
	}

	boolean contains(double mouseX, double mouseY) {
		// The hit area is widened by 6 pixels on the side where m_5756_ puts its x: left of the
		// slots, right of the candidates.
		int left = this.kind == Kind.SLOTS ? this.getLeft() - 6 : this.getLeft();
		int right = this.kind == Kind.CANDIDATES ? this.getRight() + 6 : this.getRight();
		return mouseX >= left && mouseX < right && mouseY >= this.getTop() && mouseY < this.getBottom();
	}

	@Override
	public boolean m_5953_(double mouseX, double mouseY) {
		return this.contains(mouseX, mouseY);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Left clicks inside the row columns are handled here; other clicks, and clicks on a row
		// that refuses the press, go to the superclass.
		if (button == 0 && this.isOverRowArea(mouseX, mouseY)) {
			Row row = this.rowAt(mouseX, mouseY);
			if (row != null && row.m_6375_(mouseX, mouseY, button)) {
				this.m_7522_(row);
				this.m_7897_(true);
				return true;
			}
			// A click on padding, on a gap or below the last row clears the selection and is
			// consumed, so it does not reach the superclass.
			if (row == null) {
				this.context.registrationInput.clearSelection();
				this.m_6987_(null);
				this.m_93692_(true);
				return true;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public int m_5759_() {
		return this.getWidth();
	}

	@Override
	protected int m_7610_(int index) {
		return TechniqueRegistrationList.rowTop(this.getTop(), index, (int) this.m_93517_());
	}

	@Override
	protected int m_5775_() {
		return TechniqueRegistrationList.contentHeight(this.m_5773_());
	}

	@Override
	public int m_93518_() {
		// For example, 10 slot rows give contentHeight 6 + 10 * 19 = 196; with a 150-pixel
		// viewport the maximum scroll is 46, and with a viewport of 196 or more it is 0.
		return TechniqueRegistrationList.scrollMaximum(this.m_5773_(), this.getBottom() - this.getTop());
	}

	@Override
	public int m_5747_() {
		return this.getLeft();
	}

	@Override
	public int m_93520_() {
		return this.m_5747_() + this.m_5759_();
	}

	@Override
	protected int m_5756_() {
		return this.kind == Kind.SLOTS ? this.getLeft() - 6 : this.getRight();
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// Wheel scrolling moves 9 pixels per unit of delta and is ignored while a candidate or
		// slot press is being dragged, in which case the event is reported as unhandled.
		if (this.contains(mouseX, mouseY)
				&& !this.context.state.registrationPressedCandidateDragged
				&& !this.context.state.registrationPressedSlotDragged) {
			this.m_93410_(this.m_93517_() - delta * 9.0D);
			return true;
		}
		return false;
	}

	@Override
	protected boolean m_7987_(int index) {
		// A slot row counts as selected when its slot is either the selected slot or the pressed
		// slot; a candidate row compares by equals against the selected candidate.
		TechniqueRegistrationList.Row row = this.m_93500_(index);
		if (row.slot != 0) {
			return row.slot == this.context.state.selectedRegistrationSlot
					|| row.slot == this.context.state.registrationPressedSlot;
		}
		return row.candidate != null && row.candidate.equals(this.context.state.selectedRegistrationCandidate);
	}

	private boolean isOverRowArea(double mouseX, double mouseY) {
		return mouseX >= this.getLeft() && mouseX < this.getRight()
				&& mouseY >= this.getTop() && mouseY < this.getBottom();
	}

	private boolean isRowHovered(int index, double mouseX, double mouseY) {
		return TechniqueRegistrationList.rowIndexAt(mouseX, mouseY,
				this.getLeft(), this.getRight(), this.getTop(), this.getBottom(),
				(int) this.m_93517_(), this.m_5773_()) == index;
	}

	/**
	 * Returns -1 outside the bounds, in the top padding, past the last item or on a gap. For
	 * example, with top 100, scroll 0 and mouseY 130: contentY = 24, index 1, offset 5, so row 1.
	 * At mouseY 124, contentY is 18, which gives index 0 with offset 18, the gap.
	 */
	static int rowIndexAt(double mouseX, double mouseY, int left, int right, int top, int bottom,
			int scrollOffset, int itemCount) {
		if (mouseX < left || mouseX >= right || mouseY < top || mouseY >= bottom) {
			return -1;
		}
		double contentY = mouseY - top + scrollOffset - 6.0D;
		if (contentY < 0.0D) {
			return -1;
		}
		int index = (int) Math.floor(contentY / 19.0D);
		if (index < 0 || index >= itemCount) {
			return -1;
		}
		// The last pixel of each 19px slot is the gap between rows.
		double rowOffset = contentY - index * 19;
		if (rowOffset >= 18.0D) {
			return -1;
		}
		int rowTop = TechniqueRegistrationList.rowTop(top, index, scrollOffset);
		int visibleTop = Math.max(top, rowTop);
		int visibleBottom = Math.min(bottom, rowTop + 18);
		return mouseY >= visibleTop && mouseY < visibleBottom ? index : -1;
	}

	static int contentHeight(int itemCount) {
		// An empty list has no padding either, so its height is 0 rather than 6.
		return itemCount <= 0 ? 0 : 6 + itemCount * 19;
	}

	static int rowTop(int viewportTop, int index, int scrollOffset) {
		return viewportTop + 6 - scrollOffset + index * 19;
	}

	static int scrollMaximum(int itemCount, int viewportHeight) {
		// A negative viewport counts as 0, and content that fits yields 0 rather than a negative
		// maximum.
		return Math.max(0, TechniqueRegistrationList.contentHeight(itemCount) - Math.max(0, viewportHeight));
	}

	static int hoverOverlay(Kind kind, boolean selected, boolean hovered) {
		// Only unselected candidate rows get the hover tint; 0 means no overlay, which drawRow
		// skips.
		return kind == Kind.CANDIDATES && hovered && !selected ? CANDIDATE_HOVER_OVERLAY : 0;
	}

	static int slotTextColor(TechniqueManagementScreenContext context, int slot) {
		// Occupied slots whose assignment is not available use the dimmer colour; empty slots keep
		// the normal colour.
		return context.registrationController.isOccupied(slot)
				&& !context.registrationController.isAvailableAssignment(slot)
						? UNAVAILABLE_TEXT_COLOR
						: ROW_TEXT_COLOR;
	}

	static void drawRow(TechniqueManagementScreenContext context, GuiGraphics guiGraphics, Kind kind,
			Component label, int left, int top, int width, boolean selected, boolean hovered,
			boolean dropTarget, int textColor) {
		// 18 of the 19-pixel pitch is drawn, which leaves the 1-pixel gap that rowIndexAt ignores.
		int height = 18;
		guiGraphics.m_280509_(left, top, left + width, top + height, ROW_BACKGROUND);
		int hoverOverlay = TechniqueRegistrationList.hoverOverlay(kind, selected, hovered);
		if (hoverOverlay != 0) {
			guiGraphics.m_280509_(left, top, left + width, top + height, hoverOverlay);
		}
		// Selected rows and the current drop-target slot get an outline.
		if (selected || dropTarget) {
			guiGraphics.m_280637_(left, top, width, height, ROW_TEXT_COLOR);
		}
		// Text starts TEXT_INSET in from the left and is cut to the row width minus both insets.
		String visible = TechniqueRegistrationList.ellipsize(context, label.getString(), TechniqueRegistrationList.textWidth(width));
		guiGraphics.m_280056_(context.screen.managementFont(), visible, left + TEXT_INSET, top + TEXT_INSET - 1, textColor, true);
	}

	private static int textWidth(int rowWidth) {
		// At least 1, so very narrow rows still give ellipsize a positive width.
		return Math.max(1, rowWidth - TEXT_INSET * 2);
	}

	private static boolean sameCandidate(@Nullable TechniqueSlotCandidate first,
			TechniqueSlotCandidate second) {
		// Matches on technique id and canonical name instead of equals, so a rebuilt candidate
		// instance still matches; a null first never matches.
		return first != null
				&& first.selectTechniqueId() == second.selectTechniqueId()
				&& first.canonicalName().equals(second.canonicalName());
	}

	enum Kind {
		SLOTS,
		CANDIDATES;
	}

	/**
	 * slot is 0 for candidate rows and 1 to 10 for slot rows. x, y and width are cached on each
	 * render so presses can pass the row's drawn geometry; they stay 0 until the row is first
	 * rendered.
	 */
	static final class Row extends ObjectSelectionList.Entry<TechniqueRegistrationList.Row> {
		private final TechniqueRegistrationList owner;
		private final int slot;
		@Nullable
		private final TechniqueSlotCandidate candidate;
		private int x;
		private int y;
		private int width;

		private Row(TechniqueRegistrationList owner, int slot,
				@Nullable TechniqueSlotCandidate candidate) {
			this.owner = owner;
			this.slot = slot;
			this.candidate = candidate;
		}

		int slot() {
			return this.slot;
		}

		Component label() {
			if (this.slot != 0) {
				return this.owner.context.registrationController.registrationSlotLabel(this.slot);
			}
			// A candidate row without a candidate gets an empty label; otherwise the name depends
			// on the player and the active curse technique id.
			return this.candidate == null ? Component.m_237119_()
					: this.candidate.displayNameComponent(this.owner.context.commonLayout.player(),
							this.owner.context.state.commonState.activeCurseTechniqueId());
		}

		@Override
		public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width,
				int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
			this.x = left;
			this.y = top;
			this.width = width;
			boolean selected = this.owner.m_7987_(index);
			boolean rowHovered = this.owner.isRowHovered(index, mouseX, mouseY);
			Component label = this.label();
			// Candidate rows always use the normal colour; only slot rows can be dimmed.
			int color = this.slot == 0 ? ROW_TEXT_COLOR
					: TechniqueRegistrationList.slotTextColor(this.owner.context, this.slot);
			TechniqueRegistrationList.drawRow(this.owner.context, guiGraphics, this.owner.kind, label, left,
					top, width, selected, rowHovered, this.slot != 0
							&& this.slot == this.owner.context.state.registrationCurrentDropTargetSlot,
					color);
		}

		@Override
		public boolean m_6375_(double mouseX, double mouseY, int button) {
			// Only the left button starts a press, and the result tells the list whether to focus
			// the row.
			if (button != 0) {
				return false;
			}
			if (this.slot != 0) {
				return this.owner.context.registrationInput.beginSlotPress(this.slot, button, mouseX, mouseY,
						this.x, this.y, this.width);
			}
			return this.candidate != null && this.owner.context.registrationInput.beginCandidatePress(
					this.candidate, button, mouseX, mouseY, this.x, this.y, this.width);
		}

		@Override
		public Component m_142172_() {
			return this.label();
		}
	}

	private static String ellipsize(TechniqueManagementScreenContext context, String text, int width) {
		// Text that fits is returned unchanged. Otherwise it is cut to the width minus the
		// ellipsis width, floored at 0, and the ellipsis is appended.
		if (context.screen.managementFont().m_92895_(text) <= width) {
			return text;
		}
		String ellipsis = "\u2026";
		return context.screen.managementFont().m_92834_(text, Math.max(0,
				width - context.screen.managementFont().m_92895_(ellipsis))) + ellipsis;
	}
}
