/*
 * Registers a curio renderer for an item without a compile-time dependency on Curios. The renderer
 * registry and ICurioRenderer are looked up by name, a dynamic proxy implements the renderer, and
 * the registry receives a supplier of that proxy. When Curios calls render, RenderHandler unpacks
 * the twelve arguments, reads entity and identifier from the slot context, and forwards everything
 * to the CurioRenderCallback. Other interface methods run their default bodies, and a failure
 * anywhere in registration gives false.
 */
package com.miravio.jja.integration.curios.client;

import com.miravio.jja.integration.curios.JjaCuriosCompat;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Registers curio renderers by reflection: each renderer is a proxy of Curios' ICurioRenderer that
 * hands the draw call, with the slot's entity and identifier, to the given callback.
 */
public final class JjaCuriosClientCompat {
    private static final String REGISTRY = "top.theillusivec4.curios.api.client.CuriosRendererRegistry";
    private static final String RENDERER = "top.theillusivec4.curios.api.client.ICurioRenderer";

    private JjaCuriosClientCompat() {
    }

    /**
     * False when Curios is absent or refuses the registration.
     */
    public static boolean registerRenderer(Item item, CurioRenderCallback callback) {
        if (item == null || callback == null || !JjaCuriosCompat.isCuriosLoaded()) {
            return false;
        }
        try {
            Class<?> registry = Class.forName(REGISTRY);
            // Resolving through the registry's class loader puts both classes in one loader, which
            // the lookup of register by parameter types needs.
            Class<?> rendererType = Class.forName(RENDERER, false, registry.getClassLoader());
            Object renderer = Proxy.newProxyInstance(rendererType.getClassLoader(), new Class<?>[] {rendererType},
                    new RenderHandler(callback));
            // The supplier returns the same proxy each time, so every use the registry makes of it
            // shares one renderer and one callback.
            Supplier<Object> supplier = () -> renderer;
            registry.getMethod("register", Item.class, Supplier.class).invoke(null, item, supplier);
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            return false;
        }
    }

    @FunctionalInterface
    public interface CurioRenderCallback {
        void render(ItemStack stack, LivingEntity entity, String identifier, PoseStack poseStack,
                RenderLayerParent<?, ?> renderLayerParent, MultiBufferSource buffer, int packedLight,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                float netHeadYaw, float headPitch);
    }

    private record RenderHandler(CurioRenderCallback callback) implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                return switch (name) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> "JjaCurioRenderer[" + callback + "]";
                };
            }
            // render(ItemStack, SlotContext, PoseStack, RenderLayerParent, MultiBufferSource, int, 6 floats)
            if ("render".equals(name) && args != null && args.length == 12) {
                // args[1] is the slot context; entity and identifier are read from it through
                // JjaCuriosCompat.slotValue under those two names.
                LivingEntity entity = JjaCuriosCompat.slotValue(args[1], "entity", LivingEntity.class);
                String identifier = JjaCuriosCompat.slotValue(args[1], "identifier", String.class);
                // A draw is skipped when the stack is not an ItemStack or no entity came out of
                // the context. A missing identifier is passed on as an empty string instead. The
                // int and float arguments arrive boxed from the proxy, so the Integer and Float
                // casts unbox them.
                if (args[0] instanceof ItemStack stack && entity != null) {
                    callback.render(stack, entity, identifier == null ? "" : identifier, (PoseStack) args[2],
                            (RenderLayerParent<?, ?>) args[3], (MultiBufferSource) args[4], (Integer) args[5],
                            (Float) args[6], (Float) args[7], (Float) args[8], (Float) args[9],
                            (Float) args[10], (Float) args[11]);
                }
                return null;
            }
            // Methods with a default body keep Curios' behaviour; any other unmatched abstract
            // method returns null.
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            return null;
        }
    }
}
