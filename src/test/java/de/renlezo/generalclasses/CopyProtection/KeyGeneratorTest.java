/*
 * Drives the KeyGenerator window as a user would. It types an install code, clicks Generate and
 * reads the key code. It checks that the same input gives the same key and a different program
 * code gives a different one.
 */
package de.renlezo.generalclasses.CopyProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import de.renlezo.Components;

/**
 * Runs only with codes other than Injuk's own.
 */
class KeyGeneratorTest {

	/**
	 * Relies on layout order: the first text field takes the install code and the second shows the
	 * key code.
	 */
	static String generate(String code, String installCode) {
		KeyGenerator generator = new KeyGenerator(code);
		List<JTextField> fields = Components.all(generator.getContentPane(), JTextField.class);
		fields.get(0).setText(installCode);
		for (JButton button : Components.all(generator.getContentPane(), JButton.class)) {
			if (button.getText().equals("Generate")) {
				button.doClick();
			}
		}
		generator.dispose();
		return fields.get(1).getText();
	}

	@Test
	void aTypedInstallCodeGivesTheSameKeyCodeAgainAndAnotherCodeGivesAnother() {
		String keyCode = generate("OTHER-PRODUCT", "0123456789abcdef");
		assertTrue(keyCode.length() > 0);
		// The test expects lower- and upper-case hex of one install code to give the same key
		// code.
		assertEquals(keyCode, generate("OTHER-PRODUCT", "0123456789ABCDEF"));
		assertNotEquals(keyCode, generate("THIRD-PRODUCT", "0123456789ABCDEF"));
	}
}
