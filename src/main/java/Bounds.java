/**
 * Plain rectangle edges; the constructor ignores its listener argument.
 */
final class Bounds {

	public int left;

	public int top = 0;

	public int right;

	public int bottom;

	/**
	 * Constructor
	 * 
	 */
	Bounds(GameListener listener) {
		
	}

}
