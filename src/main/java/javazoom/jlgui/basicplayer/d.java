package javazoom.jlgui.basicplayer;

/**
 * Type that b casts each listener entry to before calling a.
 */
public interface d {

	public void a(int count, long time);

	public void a(a event);
}
