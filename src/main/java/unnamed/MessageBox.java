/*
 * Loads dialogue text from a resource and splits it into pages of at most rows*lineLength
 * characters. paint lays the text out as a fixed character grid with a framed role icon and a
 * portrait. nextChunk consumes characters from the buffer it is given. Running that buffer empty
 * sets finished and the shared StoryCanvas.inBattle flag, after which paint draws nothing. paint
 * always draws whatever is currently held in text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pages a text into a grid of rows by lineLength characters and paints it with a portrait
 * and a role icon.
 */
public final class MessageBox
{

    /**
     * Takes the grid size in characters and the top-left pixel of the text. The default
     * constructor uses 3 rows of 9 characters at 20,60.
     */
    public MessageBox(int textRows, int textCols, int pixelX, int pixelY)
    {
        text = new StringBuffer();
        hasMore = true;
        finished = false;
        portrait = null;
        iconA = null;
        iconB = null;
        roleId = -1;
        rows = textRows;
        lineLength = textCols;
        x = pixelX;
        y = pixelY;
    }

    public MessageBox()
    {
        hasMore = true;
        finished = false;
        portrait = null;
        iconA = null;
        iconB = null;
        roleId = -1;
        text = new StringBuffer();
        rows = 3;
        lineLength = 9;
        x = 20;
        y = 60;
    }

    // Reads the resource up to the '$' terminator and drops its first character
    public final StringBuffer loadText(String path)
    {
        StringBuffer result = null;
        InputStream is = getClass().getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            char ch;
            // readByte throws at end of stream, so a resource with no '$' ends in the catch and
            // returns null. baos.write keeps only the low eight bits, so multi-byte UTF-8
            // sequences survive the char cast and decode correctly below.
            while((ch = (char)dis.readByte()) != '$') 
                baos.write(ch);
            byte bytes[] = baos.toByteArray();
            String string = new String(bytes, "UTF-8");
            result = new StringBuffer(string.substring(1));
            baos.close();
            dis.close();
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        return result;
    }

    // Takes the next page from the input; a '*' ends the page early
    public final StringBuffer nextChunk(StringBuffer in)
    {
        StringBuffer result = null;
        // Returns null once finished, or once a page has already been produced and hasMore is
        // false.
        if(finished || !hasMore)
        {
            return result;
        }
        else
        {
            result = new StringBuffer();
            // With the default grid this is at most 3*9 = 27 characters per page.
            int maxChars = rows * lineLength;
            for(int index = 0; index < maxChars; index++)
            {
                if(in.charAt(0) == '*')
                {
                    in = in.deleteCharAt(0);
                    break;
                }
                // Characters move over one at a time. deleteCharAt edits the caller's buffer in
                // place, so afterwards that buffer starts just after this page.
                result.append(in.charAt(0));
                in = in.deleteCharAt(0);
            }

            // A non-empty page clears hasMore. A page that comes out empty, because the input
            // started with '*', returns null and leaves hasMore set.
            if(result.length() != 0)
            {
                hasMore = false;
            } else{
            	result = null;
            }
            // Exhausting the input both ends paging and sets StoryCanvas.inBattle.
            if(in.length() == 0)
            {
                finished = true;
                StoryCanvas.inBattle=true;
            } 
        }
        return result;
    }

    public final void paint(Graphics g)
    {
        if(finished)
            return;
        int padding = 0;
        int bottom = 0;
        if(text == null)
        {
        	return;
        }
            String str = text.toString();
            // The first two characters pick roleId: the first prefix gives 1, the next two give 2
            // and 3, and the last gives 0. Any other text keeps the previous roleId.
            if(str.startsWith("\u4e27\u5f6a"))
                roleId = 1;
            else 
            if(str.startsWith("\u963F\u4E3D"))
                roleId = 2;
            else
            if(str.startsWith("\u5B89\u59AE"))
                roleId = 3;
            else
            if(str.startsWith("\u4F9D\u5A1C"))
                roleId = 0;
            int curX = x + 3;
            int curY = y;
            g.setColor(0);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            
            // The icon frame is 44x44 pixels, with its top-left 8 pixels right of x and 52 above
            // y. Three nested fills draw it, giving a two-pixel border.
            int topFrameX = (x + 10) - 2;
            int topFrameY = (y - 48) - 4;
            int topFrameW = 44;
            int topFrameH = 44;
            g.setColor(0x8F8C8C);
            g.fillRect(topFrameX, topFrameY, topFrameW, topFrameH);
            g.setColor(0xD7D5D5);
            g.fillRect(topFrameX + 1, topFrameY + 1, topFrameW - 2, topFrameH - 2);
            g.setColor(0xE7D48A);
            g.fillRect(topFrameX + 2, topFrameY + 2, topFrameW - 4, topFrameH - 4);
            // roleId 0 uses iconA and 1 to 3 use iconB, so the initial -1 draws no icon.
            if(roleId == 0)
            {
                if(iconA != null)
                    g.drawImage(iconA, x + 10, (y - 48) - 2, 0);
            } else
            if(roleId == 1 || roleId == 2 || roleId == 3)
            {
                if(iconB != null)
                    g.drawImage(iconB, x + 10, (y - 48) - 2, 0);
            }
            if(portrait != null)
                g.drawImage(portrait, x - 7, y - 8, 0);
            g.setColor(0xFF);
            for(int line = 0; line < rows; line++)
            {
                // The character index is line*lineLength+ch, so text is cut into fixed-width lines
                // with no word wrapping. Drawing stops at the end of text or after rows lines, and
                // each glyph advances by its own width.
                for(int ch = 0; ch < lineLength && text.length() > line * lineLength + ch; ch++)
                {
                    g.drawChar(text.charAt(line * lineLength + ch), curX, curY, 0);
                    curX += font.charWidth(text.charAt(line * lineLength + ch));
                }

                curX = x + 3;
                curY += font.getHeight();
            }
        
    }

    public StringBuffer source;
    public StringBuffer text;
    public int rows;
    public int lineLength;
    public int x;
    public int y;
    public boolean hasMore;
    public boolean finished;
    public Image portrait;
    public Image iconA;
    public Image iconB;
    public int roleId;
}
