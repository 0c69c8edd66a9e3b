/*
 * Looks up JJC's player variables on an entity by reflection, binding the Forge capability field,
 * Entity.getCapability and LazyOptional.orElse once in a static initializer. find fetches the
 * capability, asks the entity for it with a null direction, and unwraps the optional. It returns
 * null when the optional is empty or holds another type.
 */
package com.miravio.jja.integration.jjc.player;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

/**
 * Reads JJC's player capability through reflection, using the single-method
 * Forge getCapability signature.
 */
@SuppressWarnings("JavaReflectionMemberAccess")
final class JjcPlayerCapabilityResolver {
	private static final Field PLAYER_VARIABLES_CAPABILITY;
	private static final Method GET_CAPABILITY;
	private static final Method OPTIONAL_OR_ELSE;

	static {
		try {
			Class<?> capabilityClass = Class.forName("net.minecraftforge.common.capabilities.Capability");
			Class<?> lazyOptionalClass = Class.forName("net.minecraftforge.common.util.LazyOptional");
			PLAYER_VARIABLES_CAPABILITY = JujutsucraftModVariables.class.getField("PLAYER_VARIABLES_CAPABILITY");
			GET_CAPABILITY = Entity.class.getMethod("getCapability", capabilityClass, Direction.class);
			OPTIONAL_OR_ELSE = lazyOptionalClass.getMethod("orElse", Object.class);
		} catch (ReflectiveOperationException exception) {
			// A missing class or member fails class initialization, so every later use of this
			// class throws NoClassDefFoundError.
			throw new ExceptionInInitializerError(exception);
		}
	}

	private JjcPlayerCapabilityResolver() {}

	@Nullable
	static JujutsucraftModVariables.PlayerVariables find(Entity entity) {
		try {
			Object capability = PLAYER_VARIABLES_CAPABILITY.get(null);
			Object optional = GET_CAPABILITY.invoke(entity, capability, null);
			// orElse takes a single Object, so null is wrapped in an array; otherwise it would be
			// read as a null varargs array.
			Object variables = OPTIONAL_OR_ELSE.invoke(optional, new Object[] {null});
			return variables instanceof JujutsucraftModVariables.PlayerVariables playerVariables
					? playerVariables
					: null;
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException("Cannot access JJC player capability", exception);
		} catch (InvocationTargetException exception) {
			// Exceptions thrown inside the reflected calls are unwrapped, so callers see the
			// original runtime exception or error.
			Throwable cause = exception.getCause();
			if (cause instanceof RuntimeException runtimeException)
				throw runtimeException;
			if (cause instanceof Error error)
				throw error;
			throw new IllegalStateException("JJC player capability lookup failed", cause);
		}
	}
}
