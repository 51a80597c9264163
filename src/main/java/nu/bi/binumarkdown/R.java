package nu.bi.binumarkdown;

public final class R {
	private R() {}
}
