import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

abstract class BackgroundTask implements Runnable {

	protected WordGame owner;

	protected int type = 0;

	protected GameListener data;

	/**
	 * Title of this task
	 */
	protected String title;

	protected boolean enabled = false;

	protected boolean persistent = false;

	/**
	 * Priority
	 */
	protected int priority;

	protected boolean active = false;

	String label = null;

	protected Vector items;

	/**
	 * Read background task from specified stream
	 */
	protected static BackgroundTask read(DataInputStream stream)
			throws IOException {
		// Type is a single byte; types 2 and 3 create no task, and the next line then dereferences
		// null.
		int type = stream.read();
		BackgroundTask task = null;
		// Every other type builds an AiPlayer from the stored title.
		if (type != 2 && type != 3) {
			task = new AiPlayer(stream.readUTF());
		}
		task.type = type;
		int priority = stream.readInt();
		boolean persistent = stream.readBoolean();
		// Item count is one byte, so at most 255 items survive a write and read.
		int count = stream.read();
		Vector items = new Vector();
		while (count-- > 0) {
			items.addElement(stream.readUTF());
		}
		task.items = items;
		task.priority = priority;
		task.persistent = persistent;
		return task;
	}

	/**
	 * Execution function
	 */
	protected abstract void execute();

	/**
	 * Constructor. Create background task with specified title
	 * 
	 * @param title
	 */
	protected BackgroundTask(String title) {
		this.title = title;
		items = new Vector(10);
	}

	/**
	 * Set owner
	 * 
	 * @param holder
	 */
	public final void setOwner(WordGame holder) {
		owner = holder;
	}

	/**
	 * Starts this task in a new thread unless the owner is complete.
	 */
	public final void start2() {
		// needsInit is set and clearTimerFlag runs on the caller's thread before the new thread calls
		// execute.
		if (!owner.complete) {
			owner.needsInit = true;
			data.clearTimerFlag();
			Thread t = new Thread(this);
			t.start();
		}
	}

	/**
	 * 
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		execute();
	}

	/**
	 * Get title of this background task
	 * 
	 * @return
	 */
	public final String getTitle() {
		return title;
	}
	
	public abstract int appendTo(StringBuffer buffer);

	public abstract String describe();

	/**
	 * Writes this task to the specified stream
	 * 
	 * @param stream
	 * @throws IOException
	 */
	protected final void write(DataOutputStream stream) throws IOException {
		stream.write(type);
		stream.writeUTF(title);
		stream.writeInt(priority);
		stream.writeBoolean(persistent);
		int size = items.size();
		stream.write(size);
		for (int i = 0; i < size; i++) {
			stream.writeUTF((String) items.elementAt(i));
		}
	}
}
