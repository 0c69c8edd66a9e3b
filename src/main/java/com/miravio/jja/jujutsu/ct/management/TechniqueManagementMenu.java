/*
 * Container menu holding the four state parts of the technique management UI. It pushes per-page
 * updates from the server to the client. Each part has a current value and a last-sent value.
 * markDirty collects stale pages and queues a single refreshIfOpen task. That task rebuilds only
 * those pages through TechniqueManagementViewQuery, compares each one to what was last sent, and
 * sends a JjaTechniqueManagementStateMessage for every page that changed. The apply methods set
 * the current and last-sent values together, so an applied snapshot is not later taken for a
 * change.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.network.ServerPlayTransport;

import java.util.EnumSet;

import javax.annotation.Nonnull;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** Unified server-authoritative menu shared by all technique management pages. */
public final class TechniqueManagementMenu extends AbstractContainerMenu {
    private TechniqueManagementCommonState commonState;
    private TechniqueManagementRegistrationState registrationState;
    private TechniqueManagementSettingState settingState;
    private TechniqueManagementControlState controlState;
    /**
     * These record what the client was last given. refreshIfOpen compares fresh states against
     * them to skip sends that would change nothing.
     */
    private TechniqueManagementCommonState lastSentCommonState;
    private TechniqueManagementRegistrationState lastSentRegistrationState;
    private TechniqueManagementSettingState lastSentSettingState;
    private TechniqueManagementControlState lastSentControlState;
    /**
     * Pages waiting for the next refresh. Being a set, it absorbs repeated marks of the same page.
     */
    private final EnumSet<TechniqueManagementPage> dirtyPages =
            EnumSet.noneOf(TechniqueManagementPage.class);
    /**
     * True while a refresh task is queued, so that a burst of markDirty calls produces a single
     * refresh.
     */
    private boolean refreshScheduled;
    /**
     * Starts on the registration page. Only page button clicks change it.
     */
    private TechniqueManagementPage currentPage = TechniqueManagementPage.REGISTRATION;

    /**
     * Takes a fully built state, so the getters never return null after construction.
     */
    TechniqueManagementMenu(
            int containerId,
            Inventory inventory,
            TechniqueManagementInitialState initialState) {
        super(TechniqueManagementMenus.TECHNIQUE_MANAGEMENT.get(), containerId);
        applyInitialState(initialState);
    }

    public TechniqueManagementCommonState commonState() {
        return commonState;
    }

    public TechniqueManagementRegistrationState registrationState() {
        return registrationState;
    }

    public TechniqueManagementSettingState settingState() {
        return settingState;
    }

    public TechniqueManagementControlState controlState() {
        return controlState;
    }

    /** Applies a full state snapshot and records it as the last sent state. */
    public void applyInitialState(TechniqueManagementInitialState state) {
        // The last-sent values are set to the same instances, so the first refresh only sends
        // pages that differ from this snapshot.
        commonState = state.common();
        registrationState = state.registration();
        settingState = state.setting();
        controlState = state.control();
        lastSentCommonState = commonState;
        lastSentRegistrationState = registrationState;
        lastSentSettingState = settingState;
        lastSentControlState = controlState;
    }

    public void applyCommonState(TechniqueManagementCommonState state) {
        commonState = state;
        lastSentCommonState = state;
    }

    public void applyRegistrationState(TechniqueManagementRegistrationState state) {
        registrationState = state;
        lastSentRegistrationState = state;
    }

    public void applySettingState(TechniqueManagementSettingState state) {
        settingState = state;
        lastSentSettingState = state;
    }

    public void applyControlState(TechniqueManagementControlState state) {
        controlState = state;
        lastSentControlState = state;
    }

    /** Marks all authoritative menu pages as stale and schedules one refresh. */
    public void markDirty(ServerPlayer player) {
        // Marks every constant of TechniqueManagementPage, so the next refresh rebuilds and
        // compares all pages.
        markDirty(player, TechniqueManagementPage.values());
    }

    /** Marks specific authoritative pages as stale and schedules one refresh. */
    public void markDirty(ServerPlayer player, TechniqueManagementPage... pages) {
        // Pages are added even when a refresh is already queued, and that queued refresh picks
        // them up because it copies dirtyPages only when it runs.
        for (TechniqueManagementPage page : pages) {
            dirtyPages.add(page);
        }
        if (refreshScheduled) {
            return;
        }
        refreshScheduled = true;
        // The refresh runs later as a task given to execute on player.f_8924_, not inside this
        // call, so several changes in the same tick can be merged into one refresh.
        player.f_8924_.execute(() -> refreshIfOpen(player));
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // The button id is read as a page id. Ids that do not map to a page are rejected with
        // false and change nothing.
        TechniqueManagementPage page = TechniqueManagementPage.fromId(id);
        if (page == null) {
            return false;
        }
        currentPage = page;
        // Only the server side marks the page dirty, so switching pages makes the server resend
        // that page if it has changed.
        if (player instanceof ServerPlayer serverPlayer) {
            markDirty(serverPlayer, page);
        }
        return true;
    }

    public TechniqueManagementPage currentPage() {
        return currentPage;
    }

    private void refreshIfOpen(ServerPlayer player) {
        // Cleared first, so that any markDirty call from here on queues a new refresh.
        refreshScheduled = false;
        // If the player's f_36096_ is no longer this menu, the pending pages are dropped instead
        // of being sent to a closed menu.
        if (player.f_36096_ != this) {
            dirtyPages.clear();
            return;
        }
        // When the GUI becomes blocked while open, the pending work is dropped and the player's
        // m_6915_ is called.
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            dirtyPages.clear();
            player.m_6915_();
            return;
        }
        // Copied and cleared before any states are built, so pages marked during the loop go into
        // a new refresh.
        EnumSet<TechniqueManagementPage> pages = EnumSet.copyOf(dirtyPages);
        dirtyPages.clear();
        // The setting state is built once, up front, because the common state is derived from it.
        TechniqueManagementSettingState latestSetting =
                pages.contains(TechniqueManagementPage.SETTING)
                        ? TechniqueManagementViewQuery.buildSettingState(player)
                        : null;
        // The common state is rebuilt only when SETTING is dirty. In every other case the current
        // common state is reused, and it normally equals the last-sent one.
        TechniqueManagementCommonState latestCommon = latestSetting == null
                ? commonState
                : TechniqueManagementViewQuery.buildCommonState(player, latestSetting);
        // Computed once, before the loop. For example, if REGISTRATION and CONTROL are dirty and
        // the common state changed, both pages are sent even though the first send already updates
        // lastSentCommonState, because this flag stays true.
        boolean commonChanged = !latestCommon.equals(lastSentCommonState);
        for (TechniqueManagementPage page : pages) {
            switch (page) {
                case REGISTRATION -> {
                    TechniqueManagementRegistrationState latest =
                            TechniqueManagementViewQuery.buildRegistrationState(player);
                    // A page is skipped only when neither the common state nor its own state
                    // differs from what was last sent.
                    if (!commonChanged && latest.equals(lastSentRegistrationState)) {
                        continue;
                    }
                    commonState = latestCommon;
                    registrationState = latest;
                    lastSentCommonState = latestCommon;
                    lastSentRegistrationState = latest;
                    // Each message carries the common state along with the page state, so the
                    // client can update both together.
                    ServerPlayTransport.sendToPlayer(
                            player,
                            JjaTechniqueManagementStateMessage.registration(
                                    f_38840_, -1, latestCommon, latest));
                }
                case SETTING -> {
                    // Never null at this point: this case runs only when SETTING is in pages, and
                    // latestSetting was built in exactly that case.
                    TechniqueManagementSettingState latest = latestSetting;
                    if (!commonChanged && latest.equals(lastSentSettingState)) {
                        continue;
                    }
                    commonState = latestCommon;
                    settingState = latest;
                    lastSentCommonState = latestCommon;
                    lastSentSettingState = latest;
                    ServerPlayTransport.sendToPlayer(
                            player,
                            JjaTechniqueManagementStateMessage.setting(
                                    f_38840_, -1, latestCommon, latest));
                }
                case CONTROL -> {
                    TechniqueManagementControlState latest =
                            TechniqueManagementViewQuery.buildControlState(player);
                    if (!commonChanged && latest.equals(lastSentControlState)) {
                        continue;
                    }
                    commonState = latestCommon;
                    controlState = latest;
                    lastSentCommonState = latestCommon;
                    lastSentControlState = latest;
                    ServerPlayTransport.sendToPlayer(
                            player,
                            JjaTechniqueManagementStateMessage.control(
                                    f_38840_, -1, latestCommon, latest));
                }
            }
        }
    }

    /**
     * Client-side players always pass. On the server, the menu becomes invalid as soon as the
     * addon GUI is blocked for the player.
     */
    @Override
    public boolean m_6875_(@Nonnull Player player) {
        return !(player instanceof ServerPlayer serverPlayer)
                || !TechniqueManagementViewQuery.shouldBlockAddonGui(serverPlayer);
    }

    @Nonnull
    @Override
    public ItemStack m_7648_(@Nonnull Player player, int slot) {
        // Ignores the slot index and always returns ItemStack.f_41583_.
        return ItemStack.f_41583_;
    }
}
