package de.renlezo.generalclasses.CopyProtection;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.prefs.Preferences;

/**
 * Install code and key code of one installation. Both are kept in the system preferences of the
 * given class's package. The install code is made once, at random; the key code that fits it is a
 * one-way function of the program's code and the install code.
 */
public final class CopyProtectionKeys {

	private static final String INSTALL_CODE = "CopyProtection.installCode";
	private static final String KEY_CODE = "CopyProtection.keyCode";

	private String code;
	private Preferences prefs;

	public CopyProtectionKeys(String code, Class clazz) {
		this.code = code;
		this.prefs = Preferences.systemNodeForPackage(clazz);
	}

	public final boolean keysExist() {
		return prefs.get(INSTALL_CODE, null) != null;
	}

	/**
	 * Makes a new random install code and forgets any key code.
	 */
	public final void createKeys() throws Exception {
		byte[] random = new byte[8];
		new SecureRandom().nextBytes(random);
		prefs.put(INSTALL_CODE, toHex(random));
		prefs.remove(KEY_CODE);
		prefs.flush();
	}

	public final boolean isLicensed() throws Exception {
		return keysExist() && isKeyCodeValid();
	}

	public final String readInstallCode() throws Exception {
		String installCode = prefs.get(INSTALL_CODE, null);
		if (installCode == null) {
			throw new Exception("No install code");
		}
		return installCode;
	}

	public final void writeKeyCode(String keyCode) throws Exception {
		prefs.put(KEY_CODE, keyCode);
		prefs.flush();
	}

	/**
	 * True when the stored key code is the one generated from the install code.
	 */
	public final boolean isKeyCodeValid() throws Exception {
		String keyCode = prefs.get(KEY_CODE, "");
		return keyCode.length() > 0 && keyCode.equals(generateKeyCode(readInstallCode()));
	}

	public final String generateKeyCode(String installCode) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((code + "/" + installCode).getBytes("UTF-8"));
			return toHex(hash).substring(0, 20);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hex.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
		}
		return hex.toString().toUpperCase();
	}
}
