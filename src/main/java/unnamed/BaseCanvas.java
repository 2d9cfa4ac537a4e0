/*
 * Runs a timer-driven scene loop on a full-screen MIDP canvas. paint() draws nodes layer by layer
 * from layer 0 up, and within a layer from the last added to the first. Each node owns a table of
 * timers, each row holding state, start time and interval. schedule() registers the node in a slot
 * list, and run() calls update(index, time) on every node whose timer has elapsed, then reposts
 * itself through callSerially until paused. Key events set and clear bits in keyState, which
 * scenes poll while drawing; pause and resume shift startTime so paused time is skipped.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class BaseCanvas extends Canvas implements Runnable
{

	public static final int KEY_ACTION_UP = 1 << Canvas.UP;
	public static final int KEY_ACTION_DOWN = 1 << Canvas.DOWN;

	/**
	 * Digit keys use bit (key code minus 30), so '2' (code 50) is bit 20 and '8' is bit 26; game
	 * actions use bits 1 to 12, and the soft keys, pound and star use 13 to 17.
	 */
	public static final int KEY_2 = 1 << ('2' - 30);
	public static final int KEY_8 = 1 << ('8' - 30);
	public static final int KEY_POUND = 1 << 16;
	public static final int KEY_STAR = 1 << 17;
	public static final int KEY_SOFT_L = 1 << 13;
	public static final int KEY_SOFT_R = 1 << 14;
	private static final int CAPACITY = 64;
	/**
	 * Nodes with at least one active timer. freeSlots is a stack of emptied indexes, reused before
	 * slotCount grows.
	 */
	public DialogBox[] slots = new DialogBox[CAPACITY];
	private int slotCount = 0;
	private int[] freeSlots = new int[CAPACITY];
	private int freeTop = -1;
	/**
	 * Each layer's array is created with room for 16 nodes on its first add.
	 */
	public DialogBox[][] layers = new DialogBox[16][];
	public int[] layerCounts = new int[16];
	public int maxLayer = -1;
	/**
	 * Game time in milliseconds at the end of the last run(); new timers use it as their start
	 * time.
	 */
	public int now = 0;
	private long startTime = 0;
	private long pauseStart = 0;
	public DialogBox defaultNode = null;
	public boolean paused = true;
	public int keyState = 0;
	public MIDlet midlet = null;

	public void paint(Graphics g)
	{
		for (int li = 0; li <= maxLayer; li++)
		{
			if (layerCounts[li] > 0)
			{
				int oi = layerCounts[li];
				while (--oi >= 0)
				{
					if (layers[li][oi] != null && layers[li][oi].visible)
					{
						layers[li][oi].draw(g, li);
					}
				}
			}
		}
	}

	public BaseCanvas(MIDlet m)
	{
		midlet = m;
		setFullScreenMode(true);
		defaultNode = new DialogBox(8){
			public final void draw(Graphics g, int layer)
			{
				BaseCanvas.this.renderDefault(g, layer);
			}

			public final void update(int id, int tick)
			{
				BaseCanvas.this.updateDefault(id, tick);
			}
		};
	}

	public void hideNotify()
	{
		keyState = 0;
		pause();
	}

	public void showNotify()
	{
		keyState = 0;
		resume();
	}

	public void renderDefault(Graphics g, int layer)
	{
	}

	public void updateDefault(int id, int tick)
	{
	}

	public void run()
	{
		int t = (int) (System.currentTimeMillis() - startTime);
		for (int r = slotCount; --r >= 0;)
		{
			if (slots[r] == null)
			{
				continue;
			}
			DialogBox target = slots[r];
			for (int p = target.table.length; --p >= 0;)
			{
				int tab[][];
				// A row is skipped when inactive (state 0), when held (0x40000000), or when fewer
				// than its interval in milliseconds have passed since its start.
				if ((tab = target.table)[p][0] == 0
						|| (tab[p][0] & 0x40000000) != 0
						|| t - tab[p][1] < tab[p][2])
				{
					// tab[p][0]:状态 tab[p][1]:开始时间 tab[p][2]:间隔
					continue;
				}
				// Rows scheduled with scheduleHold fire once: the row is cleared, and the node
				// gives up its slot when its last timer ends. Other rows restart from t and fire
				// again after the same interval.
				if (((tab[p][0]) & 0x20000000) != 0)
				{
					tab[p][0] = 0;
					target.count--;
					if (target.count <= 0)
					{
						int y = slotCount;
						while (--y >= 0)
						{
							if (slots[y] != target)
							{
								continue;
							}
							slots[y] = null;
							freeSlots[++freeTop] = y;
							break;
						}
					}
				}
				else
				{
					tab[p][1] = t;
				}
				target.update(p, t);
			}

		}

		now = (int) (System.currentTimeMillis() - startTime);
		Thread.yield();
		// Only an unpaused canvas reposts itself; resume() posts again to restart the loop.
		if (!paused)
		{
			Display.getDisplay(midlet).callSerially(this);
		}
	}

	public void keyPressed(int keyCode)
	{
		// While the left soft key bit is still set, any press clears it instead of registering a
		// new key.
		if ((keyState & KEY_SOFT_L) != 0)
		{
			keyReleased(-6);
			return;
		}
		int ga;
		if (keyCode == -10)
		{
			return;
		}
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		{
			keyState |= 1 << (keyCode - 30);
		}
		else if (keyCode == Canvas.KEY_POUND)
		{
			keyState |= KEY_POUND;
		}
		else if (keyCode == Canvas.KEY_STAR)
		{
			keyState |= KEY_STAR;
		}
		else if (keyCode == -6)
		{
			keyState |= KEY_SOFT_L;
		}
		else if (keyCode == -7)
		{
			keyState |= KEY_SOFT_R;
		}
		else if ((ga = getGameAction(keyCode)) >= UP
				&& ga <= GAME_D)
		{
			keyState |= 1 << ga;
		}
	}

	public void keyReleased(int keyCode)
	{
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		{
			// Direction digits and direction game actions are not cleared here on release;
			// hideNotify and showNotify reset the whole keyState.
			if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8)
			{
				return;
			}
			keyState &= ~(1 << (keyCode - 30));
		}
		else if (keyCode == Canvas.KEY_POUND)
		{
			keyState &= ~KEY_POUND;
		}
		else if (keyCode == Canvas.KEY_STAR)
		{
			keyState &= ~KEY_STAR;
		}
		else if (keyCode == -6)
		{
			keyState &= ~KEY_SOFT_L;
		}
		else if (keyCode == -7)
		{
			keyState &= ~KEY_SOFT_R;
		}
		else
		{
			int ga;
			if ((ga = getGameAction(keyCode)) >= UP
					&& ga <= GAME_D)
			{
				if (ga == LEFT || ga == RIGHT || ga == DOWN || ga == UP)
				{
					return;
				}
				keyState &= ~(1 << ga);
			}
		}
	}

	public final void pause()
	{
		paused = true;
		pauseStart = System.currentTimeMillis();
	}

	public final void resume()
	{
		Display.getDisplay(midlet).callSerially(this);
		paused = false;
		// Moving startTime forward by the paused span keeps the time computed in run() from
		// jumping after a pause.
		startTime += System.currentTimeMillis() - pauseStart;
	}

	public final void schedule(DialogBox node, int index, int delay)
	{
		DialogBox target;
		// A node takes a slot only when it has no active timer. The count rises only for an
		// inactive row, so rescheduling a running timer just resets its start and interval.
		if ((target = node == null ? defaultNode : node).count == 0)
		{
			if (freeTop >= 0)
			{
				slots[freeSlots[freeTop--]] = target;
			}
			else
			{
				slots[slotCount++] = target;
			}
		}
		while (index >= target.table.length)
		{
			target.growTable();
		}

		if (target.table[index][0] == 0)
		{
			target.count++;
		}
		// Integer.MIN_VALUE marks the row active and repeating.
		target.table[index][0] = Integer.MIN_VALUE;
		target.table[index][1] = now;
		target.table[index][2] = delay;
	}

	public final void resetTimer(DialogBox node, int index)
	{
		(node == null ? defaultNode : node).table[index][1] = (int) (System
				.currentTimeMillis() - startTime);
	}

	public final void scheduleHold(DialogBox node, int index, int delay)
	{
		DialogBox target;
		if ((target = node == null ? defaultNode : node).count == 0)
		{
			if (freeTop >= 0)
			{
				slots[freeSlots[freeTop--]] = target;
			}
			else
			{
				slots[slotCount++] = target;
			}
		}
		while (index >= target.table.length)
		{
			target.growTable();
		}

		if (target.table[index][0] == 0)
		{
			target.count++;
		}
		// The added 0x20000000 bit makes run() clear the row after it fires once.
		target.table[index][0] = Integer.MIN_VALUE | 0x20000000;
		target.table[index][1] = now;
		target.table[index][2] = delay;
	}

	public final void cancel(DialogBox node, int index)
	{
		DialogBox target;
		if ((target = node == null ? defaultNode : node).table.length <= index
				|| target.table[index][0] == 0)
		{
			return;
		}
		target.table[index][0] = 0;
		target.count--;
		if (target.count <= 0)
		{
			int y = slotCount;
			while (--y >= 0)
			{
				if (slots[y] != target)
				{
					continue;
				}
				slots[y] = null;
				freeSlots[++freeTop] = y;
				break;
			}
		}
	}

	public final void setPaused(DialogBox node, int index, boolean hold)
	{
		DialogBox target;
		if ((target = node == null ? defaultNode : node).table.length <= index)
		{
			return;
		}
		if (target.table[index][0] == 0)
		{
			return;
		}
		if (hold)
		{
			// Holding stores the elapsed time in the state's low bits; releasing sets start = now
			// minus that time and clears the held flag and stored time. For example, started at
			// 1000 and held at 1300 stores 300, and a release at 2000 sets start to 1700.
			target.table[index][0] |= 0x40000000
					+ (now - target.table[index][1]);
		}
		else if ((target.table[index][0] & 0x40000000) != 0)
		{
			target.table[index][1] = now
					- (target.table[index][0] & 0xfffffff);
			target.table[index][0] &= 0xb0000000;
		}
	}

	public final void addToLayer(DialogBox node, int layer)
	{
		if (layer > maxLayer)
		{
			maxLayer = layer;
		}
		// Adding a node already in the layer does nothing; a layer's first add creates its array.
		if (layerCounts[layer] != 0 || layers[layer] != null)
		{
			node = node == null ? defaultNode : node;
			int y = layerCounts[layer];
			while (--y >= 0)
			{
				if (node == layers[layer][y])
				{
					return;
				}
			}
			layers[layer][layerCounts[layer]++] = node == null ? defaultNode
					: node;
		}
		else
		{
			layers[layer] = new DialogBox[16];
			layers[layer][layerCounts[layer]++] = node == null ? defaultNode
					: node;
		}
	}

	public final void removeFromLayer(DialogBox node, int layer)
	{
		node = node == null ? defaultNode : node;
		int index = layerCounts[layer];
		while (--index >= 0)
		{
			if (node != layers[layer][index])
			{
				continue;
			}
			// Later entries shift down one place, and the loop keeps going, so every copy of the
			// node is removed.
			layerCounts[layer]--;
			System.arraycopy(layers[layer], index + 1, layers[layer], index,
					layerCounts[layer] - index);
			layers[layer][layerCounts[layer]] = null;
		}
	}
}
