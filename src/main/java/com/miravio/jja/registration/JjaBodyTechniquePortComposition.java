/*
 * Installs the twinned-body anatomy and the hand-state hooks. Extra-arm ownership follows the
 * twinned-body mark, and each arm's usability comes from the body health of the matching body
 * part.
 */
package com.miravio.jja.registration;

import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.jujutsu.body.AdditionalAnatomy;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyAnatomy;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;

import net.minecraft.world.entity.LivingEntity;

final class JjaBodyTechniquePortComposition {
	private JjaBodyTechniquePortComposition() {
	}

	static void install() {
		AdditionalAnatomy.install(new TwinnedBodyAnatomy());
		PlayerHandState.installExtraArmOwnerTest(TwinnedBodyRuntimeStateAccess::isTwinnedBodyMarked);
		// Callers must pass a LivingEntity because the entity is cast. The switch maps each of the
		// four arms to its body part; for example, LEFT_EXTRA checks LEFT_EXTRA_ARM.
		PlayerHandState.installArmUsability((entity, arm) -> BodyHealthAccess.isPartUsable((LivingEntity) entity, switch (arm) {
			case RIGHT -> BodyPart.RIGHT_ARM;
			case LEFT -> BodyPart.LEFT_ARM;
			case RIGHT_EXTRA -> BodyPart.RIGHT_EXTRA_ARM;
			case LEFT_EXTRA -> BodyPart.LEFT_EXTRA_ARM;
		}));
	}
}
