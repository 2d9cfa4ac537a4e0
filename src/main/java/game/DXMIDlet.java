/*
 * Builds the shared SaveThread settings when the MIDlet is constructed and makes sure three save
 * records exist. startApp creates a single StoryCanvas on the first start and makes it current on
 * every start. pauseApp only drops the Display reference.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvasBase;
import unnamed.SaveThread;
import unnamed.StoryCanvas;

public class DXMIDlet extends MIDlet{
	public Display display = null;
	public GameCanvasBase canvas = null;
	
	public DXMIDlet() {
		// The app property is appended to a fixed prefix; when it is absent or empty the fixed
		// fallback is used instead.
		SaveThread.saveData = new StringBuffer("89174016").append(getAppProperty("Media-SMS-Code")).toString();
		
		// The null check is needed on its own because appending a null String adds the text
		// "null", so the equals test alone would not catch an absent property.
		if (getAppProperty("Media-SMS-Code") == null || SaveThread.saveData.equals("89174016")) {
			SaveThread.saveData = "89174016P007000" ;
		}
	
		SaveThread.saveName = "106698812";
			
		SaveThread.ensureRecord("first", 0);
		SaveThread.ensureRecord("second", 0);
		SaveThread.ensureRecord("third", 0);
						}
	
	public void startApp() throws MIDletStateChangeException {
	    // The canvas is kept across pause and resume, so only the first start builds it. The
	    // Display is fetched again each time because pauseApp clears it.
	    if( canvas==null )
	      canvas = new StoryCanvas(this); 
	    display = Display.getDisplay(this);
	    display.setCurrent(canvas);
	  }
	  
	  public void pauseApp() {
		  display=null;
	  }
	  public void destroyApp( boolean unconditional ) {
	    }
	    
	  
}
