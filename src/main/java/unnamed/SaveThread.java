package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SaveThread extends Thread {

  private String playerName = "";
  private String playerTitle = "";
  public static int initialized = 0;
  public static StoryCanvas game;
  public static String saveName = "";
  public static String saveData = "";

  // Reads the data file; its contents are not kept
  static {
    byte[] buffer = new byte[255];
    // The stream is only read and closed here; a missing resource makes read throw a
    // NullPointerException, which this catch does not handle.
    InputStream resourceStream = SaveThread.class.getResourceAsStream("/res/tBAA/data.txt");
    try {
      resourceStream.read(buffer);
      new String(buffer).trim();
      resourceStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private SaveThread(String name, String title, StoryCanvas canvas) {
    playerName = name;
    playerTitle = title;
    game = canvas;
  }

  public static int getInitialized() {
    return initialized;
  }

  public static void setInitialized(int value) {
    initialized = value;
  }

  /**
   * Resets the frame count and fail count, schedules event 18 every 500 ms, and only then marks
   * initialized and sends playerTitle as a text message to the number playerName. A failed send
   * marks initialized 2, which keeps the purchase from being recorded, and is tried again after a
   * pause until it has failed 10 times.
   */
  public final void run() {
    StoryCanvas.frameCount = 0L;
    SmsPanel.failCount = 0;
    ((BaseCanvas) game).schedule(null, 18, 500);
    initialized = 1;
    while (SmsPanel.failCount < 10) {
      try {
        if (SmsPanel.failCount > 0) {
          Thread.sleep(200);
        }
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + playerName);
        TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
        message.setPayloadText(playerTitle);
        connection.send(message);
        connection.close();
        return;
      } catch (Exception ex) {
        initialized = 2;
        SmsPanel.failCount++;
      }
    }
  }

  public static SaveThread startThread(StoryCanvas storyCanvas) {
    SaveThread thread = new SaveThread(saveName, saveData, storyCanvas);
    thread.start();
    return thread;
  }

  // Stores a single byte value in the named record store
  public static void saveRecord(String recordName, int level) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(recordName, true);
      // A store holds at most one record, id 1, with a single byte; values outside -128 to 127 are
      // truncated.
      if (store.getNumRecords() == 0) {
        store.addRecord(new byte[]{(byte)level}, 0, 1);
      } else {
        store.setRecord(1, new byte[]{(byte)level}, 0, 1);
      }
      store.closeRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // Reads the stored byte value - a missing record store is created, and 0 is returned on failure
  public static int readRecord(String recordName) {
    int value = 0;
    try {
      RecordStore store = RecordStore.openRecordStore(recordName, true);
      // An empty new store makes getRecord throw, so value stays 0; the store is closed either way.
      try {
        byte[] storedRecord = store.getRecord(1);
        value = storedRecord[0];
      } finally {
        store.closeRecordStore();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return value;
  }

  // Creates the record store with the default value if it does not exist yet
  public static void ensureRecord(String recordName, int defaultValue) {
    try {
      RecordStore.openRecordStore(recordName, false).closeRecordStore();
    } catch (RecordStoreNotFoundException ex) {
      saveRecord(recordName, defaultValue);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
}
