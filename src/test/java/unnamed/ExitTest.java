package unnamed;

import static org.junit.Assert.assertNotNull;
import static unnamed.Play.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitRowEndsTheMidlet()
	{
		toTitle();
		// From the first row, UP wraps to the exit row.
		key(UP);
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		// Only the press is sent: the MIDlet ends on it, so no release follows.
		down(FIRE);
		waitUntil("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null, 3000);
	}
}
