/*
 * Declares only a private constructor, so it cannot be instantiated.
 */
package com.miravio.jja.hook.minecraft;

public final class InventoryMenuHook {
    private InventoryMenuHook() {}
}
