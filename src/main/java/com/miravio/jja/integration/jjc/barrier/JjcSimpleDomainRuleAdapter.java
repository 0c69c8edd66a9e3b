/*
 * Supplies the simple-domain rule as a BooleanSupplier, and each call returns a fresh result from
 * LogicSimpleDomainProcedure.execute with no arguments.
 */
package com.miravio.jja.integration.jjc.barrier;

import java.util.function.BooleanSupplier;

import net.mcreator.jujutsucraft.procedures.LogicSimpleDomainProcedure;

/**
 * 简单领域规则的适配器，返回jujutsucraft简单领域判定的结果。
 */
public final class JjcSimpleDomainRuleAdapter implements BooleanSupplier {

    @Override
    public boolean getAsBoolean() {
        return LogicSimpleDomainProcedure.execute();
    }
}
