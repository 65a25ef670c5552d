/*
 * Checks CopyProtectionKeys on an emptied preferences node. Before createKeys no keys exist. After
 * it an install code is stored and a second instance reads the same one. Neither a wrong nor an
 * empty key code counts as valid.
 */
package de.renlezo.generalclasses.CopyProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.renlezo.TestPrefs;

/**
 * Runs on a node of the test package, with a code other than Injuk's; no key that passes is made.
 */
class CopyProtectionKeysTest {

	@BeforeAll
	static void newInstallation() throws Exception {
		TestPrefs.init();
		// Clearing removes codes left by an earlier run under target/prefs, so keysExist starts
		// false.
		Preferences.systemNodeForPackage(CopyProtectionKeysTest.class).clear();
	}

	@Test
	void aNewInstallationIsUnlicensedAndRefusesWrongAndEmptyKeys() throws Exception {
		CopyProtectionKeys keys = new CopyProtectionKeys("TEST-CODE", CopyProtectionKeysTest.class);
		assertFalse(keys.keysExist());
		keys.createKeys();
		assertFalse(keys.isLicensed());
		String installCode = keys.readInstallCode();
		// The second instance shares nothing with the first but the preferences node, so equality
		// shows the code was stored.
		assertEquals(installCode, new CopyProtectionKeys("TEST-CODE", CopyProtectionKeysTest.class).readInstallCode());

		keys.writeKeyCode("WRONGKEY");
		assertFalse(keys.isKeyCodeValid());
		assertFalse(keys.isLicensed());
		// The empty key fails the length check in isKeyCodeValid before any hash is compared.
		keys.writeKeyCode("");
		assertFalse(keys.isKeyCodeValid());
	}
}
