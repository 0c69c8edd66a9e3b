/*
 * Registers the Rika inventory menu type under the jja namespace, through a deferred register that
 * register attaches to the given event bus.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class OkkotsuRikaMenus {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "jja");

    /**
     * IForgeMenuType.create hands its extra buffer to the menu's three-argument constructor, which
     * builds the grid from an empty SimpleContainer.
     */
    public static final RegistryObject<MenuType<OkkotsuRikaInventoryMenu>> RIKA_INVENTORY =
            MENU_TYPES.register("okkotsu_rika_inventory", () -> IForgeMenuType.create(OkkotsuRikaInventoryMenu::new));

    private OkkotsuRikaMenus() {
    }

    public static void register(IEventBus eventBus) {
        MENU_TYPES.register(eventBus);
    }
}
