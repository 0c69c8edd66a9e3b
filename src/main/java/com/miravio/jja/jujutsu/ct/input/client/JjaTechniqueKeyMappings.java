/*
 * Binds ten client keys to technique slots 1 to 10 and registers them through
 * JjaKeyMappingSupport. Each key is edge-triggered. A down edge claims the slot in
 * RegisteredTechniqueStateRepository, sends the press, runs the local press and then clears the
 * claim. An up edge reports how long the key was held in milliseconds. On every client tick with
 * f_91080_ null, m_90859_ is called on all ten mappings.
 */
package com.miravio.jja.jujutsu.ct.input.client;

import com.miravio.jja.jujutsu.ct.jjc.input.client.JjcSkillInputPort;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;
import com.miravio.jja.player.input.client.JjaEdgeTriggeredKeyMapping;
import com.miravio.jja.player.input.client.JjaKeyMappingSupport;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Registers dedicated key bindings for selectable technique slots.
 */
public final class JjaTechniqueKeyMappings {

  /**
   * The number given to each mapping is the slot it reports on press and release and the slot
   * getTechniqueSlotKeyLabel maps back to.
   */
  public static final KeyMapping KEY_TECHNIQUE_SLOT_01 = new TechniqueSlotKeyMapping(1);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_02 = new TechniqueSlotKeyMapping(2);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_03 = new TechniqueSlotKeyMapping(3);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_04 = new TechniqueSlotKeyMapping(4);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_05 = new TechniqueSlotKeyMapping(5);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_06 = new TechniqueSlotKeyMapping(6);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_07 = new TechniqueSlotKeyMapping(7);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_08 = new TechniqueSlotKeyMapping(8);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_09 = new TechniqueSlotKeyMapping(9);
  public static final KeyMapping KEY_TECHNIQUE_SLOT_10 = new TechniqueSlotKeyMapping(10);

  private JjaTechniqueKeyMappings() {}

  @SubscribeEvent
  public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
    JjaKeyMappingSupport.registerAll(
        event,
        KEY_TECHNIQUE_SLOT_01,
        KEY_TECHNIQUE_SLOT_02,
        KEY_TECHNIQUE_SLOT_03,
        KEY_TECHNIQUE_SLOT_04,
        KEY_TECHNIQUE_SLOT_05,
        KEY_TECHNIQUE_SLOT_06,
        KEY_TECHNIQUE_SLOT_07,
        KEY_TECHNIQUE_SLOT_08,
        KEY_TECHNIQUE_SLOT_09,
        KEY_TECHNIQUE_SLOT_10);
  }

  /**
   * Returns the current m_90863_ label of the slot's mapping. Any slot outside 1 to 10, such as 0
   * or 11, gets the translatable "key.keyboard.unknown" component instead.
   */
  public static Component getTechniqueSlotKeyLabel(int slot) {
    return switch (slot) {
      case 1 -> KEY_TECHNIQUE_SLOT_01.m_90863_();
      case 2 -> KEY_TECHNIQUE_SLOT_02.m_90863_();
      case 3 -> KEY_TECHNIQUE_SLOT_03.m_90863_();
      case 4 -> KEY_TECHNIQUE_SLOT_04.m_90863_();
      case 5 -> KEY_TECHNIQUE_SLOT_05.m_90863_();
      case 6 -> KEY_TECHNIQUE_SLOT_06.m_90863_();
      case 7 -> KEY_TECHNIQUE_SLOT_07.m_90863_();
      case 8 -> KEY_TECHNIQUE_SLOT_08.m_90863_();
      case 9 -> KEY_TECHNIQUE_SLOT_09.m_90863_();
      case 10 -> KEY_TECHNIQUE_SLOT_10.m_90863_();
      default -> Component.m_237115_("key.keyboard.unknown");
    };
  }

  private static void handleSlotPress(Player player, int slot) {
    // The press is sent and run only when setPressedSlot returns true. Otherwise the key-down is
    // ignored entirely.
    if (RegisteredTechniqueStateRepository.setPressedSlot(player, slot)) {
      // The press is sent before the local press is performed, so both use the same slot number.
      JjcSkillInputPort.sendPress(slot);
      // The finally block clears the pressed slot even if performLocalPress throws, so the
      // repository is not left holding a claimed slot.
      try {
        JjcSkillInputPort.performLocalPress(player);
      } finally {
        RegisteredTechniqueStateRepository.clearPressedSlot(player);
      }
    }
  }

  /**
   * dt is the hold time in milliseconds measured by the mapping. The slot is not passed on the
   * release path.
   */
  private static void handleSlotRelease(Player player, int dt) {
    JjcSkillInputPort.release(player, dt);
  }

  private static final class TechniqueSlotKeyMapping extends JjaEdgeTriggeredKeyMapping {
    private final int slot;
    /**
     * Wall-clock milliseconds of this mapping's most recent down edge that had a local player.
     * Release subtracts it to get the hold time.
     */
    private long lastPress = 0;

    private TechniqueSlotKeyMapping(int slot) {
      // Slots below 10 get a zero-padded translation key, so slot 3 gives
      // "key.jja.technique_slot_03" and slot 10 gives "key.jja.technique_slot_10".
      super(slot < 10 ? "key.jja.technique_slot_0" + slot : "key.jja.technique_slot_" + slot);
      this.slot = slot;
    }

    @Override
    protected void onEdgeChange(boolean isDown) {
      // With no local player, neither edge does anything, and lastPress is left unchanged.
      Player player = Minecraft.m_91087_().f_91074_;
      if (player != null) {
        if (isDown) {
          JjaTechniqueKeyMappings.handleSlotPress(player, slot);
          // The time is recorded after handleSlotPress returns, so time spent in the press
          // handling does not count toward the hold time.
          lastPress = System.currentTimeMillis();
        } else {
          // For example, a press recorded at 1000 ms and a release at 1250 ms give dt = 250.
          int dt = (int) (System.currentTimeMillis() - lastPress);
          JjaTechniqueKeyMappings.handleSlotRelease(player, dt);
        }
      }
    }
  }

  public static class KeyEventListener {
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
      // The m_90859_ calls run only while f_91080_ is null; otherwise all ten mappings are skipped
      // for that tick.
      if (Minecraft.m_91087_().f_91080_ == null) {
        KEY_TECHNIQUE_SLOT_01.m_90859_();
        KEY_TECHNIQUE_SLOT_02.m_90859_();
        KEY_TECHNIQUE_SLOT_03.m_90859_();
        KEY_TECHNIQUE_SLOT_04.m_90859_();
        KEY_TECHNIQUE_SLOT_05.m_90859_();
        KEY_TECHNIQUE_SLOT_06.m_90859_();
        KEY_TECHNIQUE_SLOT_07.m_90859_();
        KEY_TECHNIQUE_SLOT_08.m_90859_();
        KEY_TECHNIQUE_SLOT_09.m_90859_();
        KEY_TECHNIQUE_SLOT_10.m_90859_();
      }
    }
  }
}
