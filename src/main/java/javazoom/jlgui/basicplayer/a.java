package javazoom.jlgui.basicplayer;

/**
 * Player event: its code (8 is end of media), the stream position, a value and a description.
 */
public final class a {
	private int a = -1;

	private int b = -1;

	private double c = 0.0;

	private Object d = null;

	public a(int code, int position, double value, Object description) {
		this.a = code;
		this.b = position;
		this.c = value;
		this.d = description;
	}

	public final int a() {
		return a;
	}
}
