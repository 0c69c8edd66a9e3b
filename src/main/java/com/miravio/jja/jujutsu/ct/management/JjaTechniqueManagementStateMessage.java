/*
 * Carries the shared common state plus the state of exactly one technique management page. The
 * registration, setting and control factories fill the slot for their page and leave the other two
 * null; the compact constructor checks only the slot selected by page. encode writes container id,
 * sequence, page ordinal, common state and then that page's state, and decoding reads them back in
 * the same order.
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

public record JjaTechniqueManagementStateMessage(int containerId, int sequence, TechniqueManagementPage page,
		TechniqueManagementCommonState commonState, TechniqueManagementRegistrationState registrationState,
		TechniqueManagementSettingState settingState, TechniqueManagementControlState controlState) {
	public JjaTechniqueManagementStateMessage {
		Objects.requireNonNull(page, "page");
		Objects.requireNonNull(commonState, "commonState");
		switch (page) {
			case REGISTRATION -> Objects.requireNonNull(registrationState, "registrationState");
			case SETTING -> Objects.requireNonNull(settingState, "settingState");
			case CONTROL -> Objects.requireNonNull(controlState, "controlState");
		}
	}

	/**
	 * Decoding runs first in the static decode helper, because a delegating constructor call must
	 * be the constructor's first statement. The Decoded record then carries the values into the
	 * canonical constructor.
	 */
	public JjaTechniqueManagementStateMessage(FriendlyByteBuf buffer) {
		this(decode(buffer));
	}

	private JjaTechniqueManagementStateMessage(Decoded decoded) {
		this(decoded.containerId, decoded.sequence, decoded.page, decoded.common,
				decoded.registration, decoded.setting, decoded.control);
	}

	public static JjaTechniqueManagementStateMessage registration(int containerId, int sequence,
			TechniqueManagementCommonState common, TechniqueManagementRegistrationState registration) {
		return new JjaTechniqueManagementStateMessage(containerId, sequence, TechniqueManagementPage.REGISTRATION,
				common, registration, null, null);
	}

	public static JjaTechniqueManagementStateMessage setting(int containerId, int sequence,
			TechniqueManagementCommonState common, TechniqueManagementSettingState setting) {
		return new JjaTechniqueManagementStateMessage(containerId, sequence, TechniqueManagementPage.SETTING,
				common, null, setting, null);
	}

	public static JjaTechniqueManagementStateMessage control(int containerId, int sequence,
			TechniqueManagementCommonState common, TechniqueManagementControlState control) {
		return new JjaTechniqueManagementStateMessage(containerId, sequence, TechniqueManagementPage.CONTROL,
				common, null, null, control);
	}

	public static void encode(JjaTechniqueManagementStateMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.containerId);
		buffer.m_130130_(message.sequence);
		// The page is sent as its ordinal and read back through TechniqueManagementPage.fromId, so
		// the two must agree.
		buffer.m_130130_(message.page.ordinal());
		message.commonState.write(buffer);
		// States of the other pages are never written, even if non-null.
		switch (message.page) {
			case REGISTRATION -> message.registrationState.write(buffer);
			case SETTING -> message.settingState.write(buffer);
			case CONTROL -> message.controlState.write(buffer);
		}
	}

	private static Decoded decode(FriendlyByteBuf buffer) {
		int containerId = buffer.m_130242_();
		int sequence = buffer.m_130242_();
		// If fromId returns null for the id, decoding stops here with NullPointerException before
		// any page state is read.
		TechniqueManagementPage page = Objects.requireNonNull(TechniqueManagementPage.fromId(buffer.m_130242_()));
		TechniqueManagementCommonState common = TechniqueManagementCommonState.read(buffer);
		// As a switch expression this must cover every page constant, so adding a page without a
		// matching case fails compilation.
		return switch (page) {
			case REGISTRATION -> new Decoded(containerId, sequence, page, common,
					TechniqueManagementRegistrationState.read(buffer), null, null);
			case SETTING -> new Decoded(containerId, sequence, page, common, null,
					TechniqueManagementSettingState.read(buffer), null);
			case CONTROL -> new Decoded(containerId, sequence, page, common, null, null,
					TechniqueManagementControlState.read(buffer));
		};
	}

	private record Decoded(int containerId, int sequence, TechniqueManagementPage page,
			TechniqueManagementCommonState common,
			TechniqueManagementRegistrationState registration,
			TechniqueManagementSettingState setting,
			TechniqueManagementControlState control) {
	}
}
