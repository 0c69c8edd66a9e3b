package com.miravio.jja.jujutsu.trait.twinnedbody.client;

/**
 * Marks a player model as a twinned-body carrier; carrier models are excluded
 * from automatic left/right mirroring and main-arm suppression.
 */
public interface TwinnedBodyCarrierModelContract {

    /**
     * Read before every mirroring and arm-suppression decision.
     */
    void jja$setTwinnedBodyCarrier(boolean carrier);

    boolean jja$isTwinnedBodyCarrier();
}
