/*
 * The three tabs of the technique management screen.
 */
package com.miravio.jja.jujutsu.ct.management.client;

enum TechniqueManagementMenuTab {
    REGISTRATION,
    SETUP,
    SHIKIGAMI_CONTROL;

}
