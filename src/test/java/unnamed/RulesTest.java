package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Play.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game's jobs rest on, in the running host. */
public class RulesTest
{
	@BeforeClass
	public static void host()
	{
		toTitle();
	}

	/** Counts the timer entries that fire on it. */
	static final class Counter extends DialogBox
	{
		final int[] fired = new int[4];

		public void update(int index, int tick)
		{
			fired[index]++;
		}
	}

	/**
	 * Runs r on the event thread and gives it 30 ms to finish.
	 */
	private static void onEvents(Runnable r)
	{
		onEventThread(r);
		sleep(30);
	}

	@Test
	public void timersRepeatFireOnceHoldAndCancel()
	{
		Counter c = new Counter();
		onEvents(() -> {
			// Entries 0 and 2 repeat every 40 ms; entry 1 is set by scheduleHold and fires once.
			game.schedule(c, 0, 40);
			game.scheduleHold(c, 1, 40);
			game.schedule(c, 2, 40);
		});
		sleep(400);
		assertTrue("a repeating entry fires again and again", c.fired[0] >= 4);
		assertEquals("a one-shot entry fires once", 1, c.fired[1]);
		// A one-shot entry is cleared after it fires.
		assertEquals(0, c.table[1][0]);

		onEvents(() -> game.setPaused(c, 2, true));
		int held = c.fired[2];
		sleep(300);
		assertEquals("a held entry does not fire", held, c.fired[2]);
		onEvents(() -> game.setPaused(c, 2, false));
		sleep(300);
		assertTrue("a resumed entry fires again", c.fired[2] > held);

		onEvents(() -> {
			game.cancel(c, 0);
			game.cancel(c, 2);
		});
		int[] done = c.fired.clone();
		sleep(300);
		assertArrayEquals(done, c.fired);
		// A node with no entries left also leaves the slots.
		assertEquals(0, c.count);
		for (int i = 0; i < game.slots.length; i++)
		{
			assertTrue("a node with no entries leaves the slots", game.slots[i] != c);
		}
	}

	@Test
	public void layersHoldANodeOnceAndKeepTheirOrder()
	{
		DialogBox a = new DialogBox(), b = new DialogBox(), c = new DialogBox();
		game.addToLayer(a, 9);
		game.addToLayer(b, 9);
		// Adding a node already in the layer keeps a single entry, so the count stays 3.
		game.addToLayer(a, 9);
		game.addToLayer(c, 9);
		assertEquals(3, game.layerCounts[9]);
		game.removeFromLayer(b, 9);
		assertEquals(2, game.layerCounts[9]);
		// Removing b moves c down and clears the freed slot.
		assertTrue(game.layers[9][0] == a && game.layers[9][1] == c && game.layers[9][2] == null);
		game.removeFromLayer(a, 9);
		game.removeFromLayer(c, 9);
		assertEquals(0, game.layerCounts[9]);
	}

	@Test
	public void progressRoundTripsAndAnEmptyStoreLoadsNothing()
	{
		RecordManager saved = new RecordManager("rules-progress");
		saved.open();
		// A new store is empty, and loading it gives 20 zeros.
		assertTrue(saved.isEmpty());
		saved.load();
		assertArrayEquals(new int[20], saved.values);
		for (int i = 0; i < 20; i++)
		{
			// Negative values must round-trip too: i = 0 gives -3, and i = 19 gives 18997.
			saved.values[i] = i * 1000 - 3;
		}
		saved.save();
		saved.values[0] = 7;
		saved.save();
		saved.close();

		RecordManager loaded = new RecordManager("rules-progress");
		loaded.open();
		assertFalse(loaded.isEmpty());
		loaded.load();
		loaded.close();
		assertEquals("a second save overwrites the first", 7, loaded.values[0]);
		for (int i = 1; i < 20; i++)
		{
			assertEquals(i * 1000 - 3, loaded.values[i]);
		}
	}

	@Test
	public void purchaseRecordsHoldOneByte()
	{
		assertEquals("a missing record reads 0", 0, SaveThread.readRecord("rules-missing"));
		SaveThread.saveRecord("rules-byte", 5);
		assertEquals(5, SaveThread.readRecord("rules-byte"));
		SaveThread.saveRecord("rules-byte", 300);
		// Only one byte is kept: 300 reads back as 300 - 256 = 44.
		assertEquals((byte) 300, SaveThread.readRecord("rules-byte"));
		SaveThread.saveRecord("rules-byte", -1);
		// The byte is read as signed, so -1 reads back as -1.
		assertEquals(-1, SaveThread.readRecord("rules-byte"));
		SaveThread.ensureRecord("rules-ensured", 7);
		SaveThread.ensureRecord("rules-ensured", 9);
		assertEquals("an existing record is kept", 7, SaveThread.readRecord("rules-ensured"));
	}

	@Test
	public void textWrapsAtSpacesWithinItsWidthAndAtNewlines()
	{
		Font font = Font.getFont(0, 0, 8);
		// The width fits "AAAAAAAAA BB" but not "AAAAAAAAA BBBB", so the line breaks at the space,
		// and "\n\n" leaves a blank line: 4 lines in all.
		String text = "AAAAAAAAA BBBB\n\ncc";
		TextItem item = new TextItem(text, font, font.stringWidth("AAAAAAAAA BB"), 0);
		assertEquals(4, item.lineCount);
		assertEquals("the line breaks at the space", "AAAAAAAAA", text.substring(item.lines[0][0], item.lines[0][0] + item.lines[0][1]));
		assertEquals("BBBB", text.substring(item.lines[1][0], item.lines[1][0] + item.lines[1][1]));
		assertEquals("an empty paragraph is a blank line", 0, item.lines[2][1]);
		assertEquals("cc", text.substring(item.lines[3][0], item.lines[3][0] + item.lines[3][1]));
		for (int i = 0; i < item.lineCount; i++)
		{
			assertTrue(item.lines[i][2] <= item.width);
		}
		assertEquals(4 * font.getHeight(), item.contentHeight);
		assertEquals("a height of 0 takes the text's", item.contentHeight, item.height);
		// The text fits its height, so scrolling up two lines stops at 0.
		item.scroll(-2 * font.getHeight());
		assertEquals("scrolling up stops at the top", 0, item.scrollY);
		item.draw(Image.createImage(100, 100).getGraphics(), 0);
	}

	@Test
	public void dialogTextPagesAtStarsAndEndsWhenUsedUp()
	{
		MessageBox box = new MessageBox();
		StringBuffer talk = box.loadText("/res/data/talk1.txt");
		assertTrue("the first character is dropped", talk.toString().startsWith("丧彪"));
		assertEquals(-1, talk.toString().indexOf('$'));

		box.source = new StringBuffer("123456789012345678901234567890*ab*");
		// 3 rows of 9 make 27 characters. The rest, "890", runs up to the '*', but only after
		// hasMore is set.
		assertEquals("a page holds at most 3 rows of 9", "123456789012345678901234567", box.nextChunk(box.source).toString());
		assertNull("the next page waits for the reader", box.nextChunk(box.source));
		box.hasMore = true;
		assertEquals("890", box.nextChunk(box.source).toString());
		box.hasMore = true;
		StoryCanvas.inBattle = false;
		// The last page ends the dialog, sets finished and turns inBattle back on.
		assertEquals("ab", box.nextChunk(box.source).toString());
		assertTrue(box.finished);
		assertTrue(StoryCanvas.inBattle);
		box.hasMore = true;
		assertNull(box.nextChunk(box.source));
	}

	@Test
	public void sheetsAreCutIntoWholeFramesRowByRow() throws Exception
	{
		Image sheet = Image.createImage(40, 20);
		Graphics s = sheet.getGraphics();
		s.setColor(0xff0000);
		s.fillRect(0, 0, 40, 20);
		s.setColor(0x0000ff);
		s.fillRect(30, 10, 10, 10);
		// A 40 by 20 sheet cut 4 by 2 gives 10 by 10 frames. Frame 7 is row 1, column 3: x 30, y
		// 10.
		Animation grid = new Animation(sheet, 4, 2);
		assertEquals(10, grid.frameWidth);
		assertEquals(10, grid.frameHeight);
		assertEquals(8, grid.frameTotal);
		assertEquals(30, grid.frameX[7]);
		assertEquals(10, grid.frameY[7]);

		Image target = Image.createImage(30, 30);
		// Drawn at 5,5, the frame covers 5 to 14; 15,15 keeps the white of a new mutable image.
		grid.drawFrame(target.getGraphics(), 7, 5, 5);
		int[] rgb = new int[30 * 30];
		target.getRGB(rgb, 0, 30, 0, 0, 30, 30);
		assertEquals("the frame lands at the point", 0x0000ff, rgb[5 * 30 + 5] & 0xffffff);
		assertEquals(0x0000ff, rgb[14 * 30 + 14] & 0xffffff);
		assertEquals("nothing outside the frame is drawn", 0xffffff, rgb[15 * 30 + 15] & 0xffffff);

		try
		{
			// 30 does not divide by 4.
			new Animation(Image.createImage(30, 20), 4, 1);
			fail("a sheet that does not divide is refused");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void boxesAndTilesCollideWhereTheMapIsScrolled()
	{
		Animation frame = new Animation(Image.createImage(10, 10), 1, 1);
		Actor a = new Actor(frame), b = new Actor(frame);
		a.originX = 0;
		b.originX = 9;
		// a spans x 0 to 9 and b spans 9 to 18, so they share column 9; at 10 they only touch.
		assertTrue(a.collidesWith(b, false));
		b.originX = 10;
		assertFalse("boxes that only touch do not overlap", a.collidesWith(b, false));

		// A 3 by 3 map of 24 px tiles. Only tile 1 gets a solid rect. Cell (2,1) holds tile 1 and
		// cell (0,2) holds tile 2.
		TileLayer map = new TileLayer(new Animation(Image.createImage(48, 24), 2, 1), 3, 3);
		map.setTile(1, new int[][] { { 0, 0, 24, 24 } });
		map.setCell(2, 1, 1);
		map.setCell(0, 2, 2);
		a.originX = 30;
		a.originY = 30;
		// Unscrolled, 30,30 falls in the empty cell (1,1).
		assertEquals(-1, a.collidesWithTile(map, false));
		map.offsetX = -24;
		// Scrolled by -24, x 30 lands at map x 54, cell (2,1), index 5.
		assertEquals("the scrolled map puts cell 2,1 under the box", 1 * 3 + 2, a.collidesWithTile(map, false));
		map.offsetX = 0;
		map.offsetY = -24;
		a.originX = 5;
		// Map y 54 falls in row 2; cell (0,2) holds tile 2, which has no solid rect.
		assertEquals("a tile that is not solid does not collide", -1, a.collidesWithTile(map, false));
	}

	@Test
	public void numbersShowTheirDigits() throws Exception
	{
		NumberDisplay number = new NumberDisplay();
		Field digits = NumberDisplay.class.getDeclaredField("digits");
		Field count = NumberDisplay.class.getDeclaredField("digitCount");
		digits.setAccessible(true);
		count.setAccessible(true);
		// Zeros inside the number are kept as digits. A negative value shows a single 0.
		number.setValue(40705);
		assertEquals(5, count.getInt(number));
		assertArrayEquals(new byte[] { 4, 0, 7, 0, 5 }, java.util.Arrays.copyOf((byte[]) digits.get(number), 5));
		number.setValue(7);
		assertEquals(1, count.getInt(number));
		assertEquals(7, ((byte[]) digits.get(number))[0]);
		number.setValue(-12);
		assertEquals(1, count.getInt(number));
		assertEquals(0, ((byte[]) digits.get(number))[0]);
	}

	@Test
	public void levelFileGivesTheMapCratesEnemiesAndGroups()
	{
		// The shared world is reset to the start of level 1 before it reads the file again.
		GameLevel w = game.world;
		game.currentLevel = 1;
		game.busy = false;
		w.readOffset = 0;
		w.resetGroups();
		w.startStage();
		assertEquals(20, w.mapCols);
		assertEquals(10, w.mapRows);
		// 20 columns of 24 px make 480.
		assertEquals(20 * 24, w.mapWidthPx);
		assertEquals(2, w.bonusCount);
		assertEquals(250, w.bonusX[0]);
		assertEquals(106, w.bonusY[0]);
		assertEquals(1, w.enemyTypeCount);
		assertEquals(0, w.enemyTypes[0]);
		assertEquals(2, w.groupTotal);
		assertEquals(320, w.groupTriggers[1]);
		assertEquals(2, w.groupSizes[0]);
		assertEquals(1, w.groupTotals[1]);
		assertArrayEquals(new int[] { 0, 0, 24, 24 }, w.startRect[0]);
		assertTrue("wall tiles are solid", w.tileMap.getTile(5, 0) != null);
		assertNull("floor cells are empty", w.tileMap.getTile(5, 9));
		assertTrue("'#' ends the level at the map's end", game.busy);
		assertEquals("the read position ends with the file", 0, w.readOffset - fileLength("/res/data/level1.txt"));
	}

	private static int fileLength(String path)
	{
		try (java.io.InputStream in = RulesTest.class.getResourceAsStream(path))
		{
			int n = 0;
			while (in.read() != -1)
			{
				n++;
			}
			return n;
		}
		catch (java.io.IOException e)
		{
			throw new AssertionError(e);
		}
	}
}
