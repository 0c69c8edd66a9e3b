/*
 * Computes where a cooldown item is drawn inside an 18x18 icon frame: the frame centre becomes the
 * origin for translation and scaling, and the 16 px item is placed at (-8, -8) so it sits centred
 * on that origin.
 */
package com.miravio.jja.jujutsu.ct.effect.client;

/**
 * Local 18x18 client icon frame and subject transform.
 */
record CooldownIconLayout(
        float centerX,
        float centerY,
        int itemX,
        int itemY,
        float scale
) {

    static final int ICON_SIZE = 18;
    private static final int ITEM_SIZE = 16;

    static CooldownIconLayout at(
            final int frameX,
            final int frameY,
            final float subjectScale
    ) {
        // Example: a frame at (10, 20) gives centre (19.0, 29.0) and item offset (-8, -8).
        return new CooldownIconLayout(
                frameX + ICON_SIZE / 2.0F,
                frameY + ICON_SIZE / 2.0F,
                -(ITEM_SIZE / 2),
                -(ITEM_SIZE / 2),
                subjectScale
        );
    }
}
