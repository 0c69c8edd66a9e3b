/*
 * Implements the JjcAttributes port by looking up each attribute in GameContentRegistry under the
 * jujutsucraft namespace, taking the attribute's registryPath as the path.
 */
package com.miravio.jja.integration.jjc.attribute;

import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * 将属性标识解析为jujutsucraft命名空间下注册的属性。
 */
public final class JjcAttributeAdapter implements JjcAttributes.Port {

    @Override
    public Attribute resolve(JjcAttribute attribute) {
        return GameContentRegistry.findAttribute(ResourceLocation.fromNamespaceAndPath("jujutsucraft", attribute.registryPath()));
    }
}
