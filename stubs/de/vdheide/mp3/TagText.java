package de.vdheide.mp3;

/**
 * Part of the de.vdheide.mp3 stand-in: the text of one tag field, null when the file has none.
 */
public class TagText {
	private String text;

	TagText(String v2Text, String v1Text) {
		text = v2Text != null ? v2Text : v1Text;
	}

	public String getTextContent() throws FrameDamagedException {
		return text;
	}
}
