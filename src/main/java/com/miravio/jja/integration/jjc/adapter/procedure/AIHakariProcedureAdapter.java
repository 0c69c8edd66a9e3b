package com.miravio.jja.integration.jjc.adapter.procedure;

public final class AIHakariProcedureAdapter {
    private AIHakariProcedureAdapter() {}

    // The jackpot is never blocked by a domain.
    public static boolean ignoreJackpotDomainBlock(boolean original) {
        return false;
    }
}
