/*
 * Installs two body ports: the twinned-body native-form query uses the Sukuna Fushiguro
 * perfect-mode check, and Kenjaku body health goes through KenjakuBodyHealthAdapter.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.body.JjcBodyEntities;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyHealthAccess;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyNativeFormQuery;

final class JjaBodyFormPortComposition {
	private JjaBodyFormPortComposition() {
	}

	static void install() {
		TwinnedBodyNativeFormQuery.install(JjcBodyEntities::isSukunaFushiguroPerfectMode);
		KenjakuBodyHealthAccess.install(new KenjakuBodyHealthAdapter());
	}
}
