/*
 * Provides the game's screen, input, timing and resource layer on a MIDP Canvas: init sizes the
 * screen, and paint has the game draw through the shared `graphics` field and then overlays a
 * pause screen when paused. Key events fill state tables that the game polls and clears. Images
 * ("bobs") sit in a 100-slot array and are drawn whole, as frames of a horizontal strip, or as
 * rectangles from a frame table, optionally mirrored and intersected with the clip fields.
 * Resources come from the jar or from a packed file whose index loadResourceIndex reads, and
 * openResource, readByte, readLine and closeResource share one stream and buffer state for line
 * reading. Bitmap and system fonts, integer sine and angle tables, PNG palette swapping,
 * RecordStore persistence and pause-aware game time are built on these.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import tennis.MainPRG;

public final class GameCanvas extends Canvas
{

    /**
     * Must run before any drawing: it stores the game, takes the canvas size and derives the
     * centre and the full-screen clip fields.
     */
    public final void init(MainPRG mainprg)
    {
        game = mainprg;
        width = getWidth();
        height = getHeight();
        // A reported height of 146 is laid out as 160 and flagged as a small screen, so the centre
        // and clip values below use 160.
        if(height == 146)
        {
            height = 160;
            smallScreen = true;
        }
        centerX = width / 2;
        centerY = height / 2;
        System.out.println((new StringBuffer()).append(width).append(", ").append(height).toString());
        graphics = null;
        backBuffer = null;
        // useBackBuffer is initialised false and never set otherwise, so graphics stays null here
        // and paint supplies the platform Graphics instead.
        if(useBackBuffer)
        {
            backBuffer = Image.createImage(width, height);
            graphics = backBuffer.getGraphics();
        }
        // The clip fields are inclusive edges and only take effect through applyClip when a draw
        // call passes flag 1.
        clipLeft = 0;
        clipTop = 0;
        clipRight = width;
        clipBottom = height;
    }

    /**
     * Negative values are made positive before the modulo, so the result lies in 0..bound-1; for
     * example nextInt -17 with bound 5 gives 17 % 5 = 2. A bound of 0 throws ArithmeticException.
     */
    public final int random(int bound)
    {
        int value;
        if((value = random.nextInt()) < 0)
        {
            value = -value;
        }
        return value % bound;
    }

 
    public final boolean hasBob(int id)
    {
        if(bobImages[id] != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Tries the jar path first and, on IOException, the packed resource file, matched by the last
     * path segment; if both fail, the slot keeps whatever image it held before.
     */
    public final void loadBob(int id, String path)
    {
        try
        {
        	
            bobImages[id] = Image.createImage(path);
            System.out.println((new StringBuffer()).append("LoadBob Successful: ").append(path).toString());
            return;
        }
        catch(IOException ioexception)
        {
            // findResourceBytes yields null when no index is loaded or the name is not listed.
            byte bytes[];
			if((bytes = findResourceBytes(path)) != null)
            {
                try
                {
                    bobImages[id] = Image.createImage(bytes, 0, bytes.length);
                    System.out.println((new StringBuffer()).append("LoadBob Successful From Res: ").append(path).toString());
                }
                catch(Exception exception)
                {
                    System.out.println((new StringBuffer()).append("LoadBob Failed From Res: ").append(path).toString());
                    return;
                }
                return;
            } else
            {
                System.out.println((new StringBuffer()).append("LoadBob Failed From Res: ").append(path).toString());
            }
        }
    }

    /**
     * Later drawBob calls on this slot print an error instead of drawing, because the
     * NullPointerException is caught there.
     */
    public final void freeBob(int id)
    {
        bobImages[id] = null;
    }

    /**
     * Opens a stream only to test presence and closes it at once.
     */
    public final boolean resourceExists(String path)
    {
        InputStream stream;
        if((stream = getClass().getResourceAsStream(path)) == null)
        {
            return false;
        }
        try
        {
            stream.close();
        }
        catch(IOException ioexception) { }
        return true;
    }

    /**
     * An anchor of 0 becomes TOP|LEFT. The caught NullPointerException covers an empty slot and a
     * null graphics outside paint.
     */
    public final void drawBob(int id, int x, int y, int anchor)
    {
        if(anchor == 0)
        {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        try
        {
            graphics.drawImage(bobImages[id], x, y, anchor);
        }
        catch(NullPointerException nullpointerexception)
        {
            System.out.println((new StringBuffer()).append("Error putting bob ").append(id).toString());
        }
    }

    /**
     * gray is 0..255 and is applied to all three channels.
     */
    public final void setColor(int gray)
    {
    	graphics.setColor(gray, gray, gray);
    }

    /**
     * Resets the clip first, so no earlier sprite clip limits the black lines drawn on every even
     * row, which darken the frame.
     */
    private void drawScanlines()
    {
        setFullClip();
        graphics.setColor(0);
        for(int i = 0; i < height; i += 2)
        {
            graphics.drawLine(0, i, width, i);
        }

    }

    /**
     * Outside the menu the game draws its own simple menu at progress 100; in the menu, a boxed
     * prompt is centred on screen.
     */
    private void drawPauseOverlay()
    {
        drawScanlines();
        if(!inMenu)
        {
            game.progress = 100;
            game.drawSimpleMenu();
        } else
        {
            String text = "NULL";
            if(MainPRG.texts != null)
            {
                text = MainPRG.texts.get(14);
            }
            // Falls back to a built-in prompt when no text table is loaded or entry 14 comes back
            // as "NULL".
            if(text.equals("NULL"))
            {
                text = "Pause - Press *";
            }
            if(!smallScreen)
            {
                setFont(0);
            }
            Font font;
            int boxWidth;
            int boxHeight;
            int boxX;
            int boxY;
            // The box is the text width plus 5 by the font height plus 5, centred; text 60 wide
            // with a 12-pixel font gives a 65×17 box at centerX-32, centerY-8.
            boxWidth = (font = graphics.getFont()).stringWidth(text) + 5;
            boxHeight = font.getHeight() + 5;
            boxX = centerX - boxWidth / 2;
            boxY = centerY - boxHeight / 2;
            fillRect(boxX, boxY, boxWidth, boxHeight, 0x49b3a4);
            graphics.setColor(0);
            // A black frame inset one pixel inside the filled box.
            graphics.drawRect(boxX + 1, boxY + 1, boxWidth - 3, boxHeight - 3);
            graphics.drawString(text, centerX, boxY + 5, Graphics.TOP | Graphics.HCENTER);
        }
        // Sound is stopped on every frame that shows the overlay.
        game.stopSound();
    }

    /**
     * Without a back buffer, graphics points at the platform Graphics only for the length of this
     * call and is nulled afterwards, because that object is valid only during paint.
     */
    public final void paint(Graphics g)
    {
        if(backBuffer == null)
        {
            graphics = g;
        }
        try
        {
            if(game != null)
            {
                game.renderScene();
            }
            if(paused)
            {
                drawPauseOverlay();
            }
        }
        catch(Exception exception) { }
        if(backBuffer != null)
        {
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else
        {
            graphics = null;
        }
        g.setColor(255, 255, 255);
    }

    public final void showNotify()
    {
        System.out.println("showNotify");
    }

    /**
     * When the canvas is hidden during play, the main menu is rebuilt with its first item
     * selected, and then the game pauses.
     */
    public final void hideNotify()
    {
        if(!inMenu)
        {
            game.buildMainMenu(true);
            MainPRG.selectedItem = 0;
        }
        System.out.println("hideNotify");
        pause();
    }

    /**
     * Reports whether the key was down and clears it, so a held key reads true once until the next
     * keyPressed. Code 0 never reads as down.
     */
    public final boolean consumeKey(int keyCode)
    {
        if(keyCode == 0)
        {
            return false;
        }
        boolean down = getKeyState(keyCode);
        setKeyState(keyCode, false);
        return down;
    }

    /**
     * Positive codes index positiveKeyState; negative codes, such as device soft keys, index
     * negativeKeyState by magnitude. Codes of magnitude 300 or more are ignored, which keeps both
     * arrays in bounds.
     */
    public final void setKeyState(int keyCode, boolean down)
    {
        if(Math.abs(keyCode) >= 300)
        {
            return;
        }
        if(keyCode > 0)
        {
            positiveKeyState[keyCode] = down;
        } else
        {
            negativeKeyState[-keyCode] = down;
        }
    }

    /**
     * Mirrors setKeyState's split by sign; out-of-range codes read as not pressed.
     */
    public final boolean getKeyState(int keyCode)
    {
        if(Math.abs(keyCode) >= 300)
        {
            return false;
        }
        if(keyCode > 0)
        {
            return positiveKeyState[keyCode];
        } else
        {
            return negativeKeyState[-keyCode];
        }
    }

    /**
     * Codes -21 and -22 only set the raw key state and skip game-action mapping. getGameAction
     * throws IllegalArgumentException for invalid codes, and the catch absorbs it.
     */
    public final void keyPressed(int keyCode)
    {
        try
        {
            setKeyState(keyCode, true);
            if(keyCode != -21 && keyCode != -22)
            {
                gameActionDown[getGameAction(keyCode)] = true;
            }
        }
        catch(Exception exception)
        {
            return;
        }
    }

    /**
     * The raw state is cleared first, so it is reset even when mapping the code to a game action
     * throws.
     */
    public final void keyReleased(int keyCode)
    {
        setKeyState(keyCode, false);
        try
        {
            gameActionDown[getGameAction(keyCode)] = false;
        }
        catch(Exception exception) { }
    }

    /**
     * Resets all three tables, so no key or game action reads as held.
     */
    public final void clearKeyStates()
    {
        for(int i = 0; i < gameActionDown.length; i++)
        {
            gameActionDown[i] = false;
        }

        for(int j = 0; j < positiveKeyState.length; j++)
        {
            positiveKeyState[j] = false;
        }

        for(int k = 0; k < negativeKeyState.length; k++)
        {
            negativeKeyState[k] = false;
        }

    }

    /**
     * Game time is wall-clock time minus all paused spans; while paused it stays frozen at the
     * value taken when the pause began.
     */
    public final long getGameTime()
    {
        if(paused)
        {
            return pauseStartTime;
        } else
        {
            return System.currentTimeMillis() - pausedTotal;
        }
    }

    /**
     * Sound always stops, but while game.wrappedLines is non-null the pause state is left alone;
     * repeated calls do not move the pause start.
     */
    public final void pause()
    {
        game.stopSound();
        if(game.wrappedLines != null)
        {
            return;
        }
        if(!paused)
        {
            pauseStartTime = getGameTime();
            paused = true;
        }
    }

    public final void resume()
    {
        if(game.wrappedLines != null)
        {
            return;
        }
        if(paused)
        {
            // paused must be cleared before getGameTime, or the call would return pauseStartTime
            // and add nothing. Pausing at game time 5000 and resuming 2000 ms later adds 2000 to
            // pausedTotal, so game time continues from 5000.
            paused = false;
            pausedTotal += getGameTime() - pauseStartTime;
        }
    }

    /**
     * Edges are inclusive, so left 10 and right 19 give a 10-pixel-wide clip. serviceRepaints
     * blocks until the requested paint has run.
     */
    public final void repaintRegion(int left, int top, int right, int bottom)
    {
        if(graphics != null)
        {
            graphics.setClip(left, top, (right - left) + 1, (bottom - top) + 1);
        }
        repaint(left, top, right, bottom);
        serviceRepaints();
    }

    /**
     * color is 0xRRGGBB and stays set on graphics after the fill.
     */
    public final void fillRect(int x, int y, int w, int h, int color)
    {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    /**
     * Packs one gray level into all three channels; 0x40 gives 0x404040.
     */
    public final void fillFade(int x, int y, int w, int h, int gray)
    {
        fillRect(x, y, w, h, gray << 16 | gray << 8 | gray);
    }

    /**
     * Counts bytes by reading the whole stream in 4 KB chunks. A read error returns -1, and so
     * does a missing resource, because reading from the null stream throws inside the try.
     */
    public final int resourceLength(String path)
    {
        DataInputStream input = new DataInputStream(ownerClass.getResourceAsStream(path));
        byte chunk[] = new byte[4096];
        int total = 0;
        try
        {
            int read;
            while((read = input.read(chunk)) > 0)
            {
                total += read;
            }
            input.close();
            input = null;
        }
        catch(Exception exception)
        {
            try
            {
                input.close();
            }
            catch(Exception closeException) { }
            return -1;
        }
        return total;
    }

    /**
     * Builds the reflected CRC-32 table for polynomial 0xEDB88320, the CRC used by PNG chunks. The
     * table is static, but each instance rebuilds it once through its own ready flag.
     */
    private void buildCrcTable()
    {
        for(int i = 0; i < 256; i++)
        {
            long crc = i;
            for(int bit = 0; bit < 8; bit++)
            {
                if((crc & 1L) != 0L)
                {
                    crc = 0xedb88320L ^ crc >> 1;
                } else
                {
                    crc >>= 1;
                }
            }

            crcTable[i] = crc;
        }

        crcTableReady = true;
    }

    /**
     * Processes bytes one at a time from index from up to, but not including, to. The sign
     * extension of data[pos] only touches bits that the 255 mask discards.
     */
    private long crcUpdate(long start, byte data[], int from, int to)
    {
        long crc = start;
        if(!crcTableReady)
        {
            buildCrcTable();
        }

        for(int pos = from; pos < to; pos++)
        {
            crc = crcTable[(int)((crc ^ data[pos]) & 255L)] ^ crc >> 8;
        }

        return crc;
    }

    /**
     * Presetting and finally inverting all 32 bits yields the standard CRC-32 value.
     */
    private long crc32(byte data[], int from, int to)
    {
        return crcUpdate(0xffffffffL, data, from, to) ^ 0xffffffffL;
    }

    // Loads a PNG, replaces the colours of its PLTE chunk and recomputes that chunk's CRC
    private Image loadImageWithPalette(String path, byte palette[])
    {
    	int paletteEntries = 0;
    	int match = 0;
     	byte fileData[];
    	int fileSize;

    	
    	// When the jar has no file at path, the bytes come from the packed resource file;
    	// otherwise the file is measured first and then read in full through a second stream.
    	if(!resourceExists(path))
        {
        	if((fileData = findResourceBytes(path)) == null)
            {
                return null;
            }
        	fileSize = fileData.length;
        } else
        {
        	if((fileSize = resourceLength(path)) == -1)
            {
                return null;
            }
        	DataInputStream input = new DataInputStream(ownerClass.getResourceAsStream(path));
        	fileData = new byte[fileSize];
            try
            {
            	input.readFully(fileData);
                input.close();
            }
            catch(Exception exception)
            {
                try
                {
                    input.close();
                }
                catch(Exception closeException) { }
                System.out.println("Error Creating Image1");
                System.out.println(exception.getMessage());
                return null;
            }
        }
        
        int pos = 0;

        // Scans for the ASCII chunk type P L T E. A partial match rewinds pos by the matched count
        // so scanning resumes one byte later. A full match leaves the loop with pos on the first
        // palette byte.
        for(; pos < fileData.length && match < 4; pos++)
        {
            if(pos > 1)
            {
                // Computed at the position of 'P', so it uses the low two bytes of the big-endian
                // chunk length: a length of 48 gives 16 entries.
                paletteEntries = ((fileData[pos - 1] & 0xff) + ((fileData[pos - 2] & 0xff) << 8)) / 3;
            }
            if(fileData[pos] == 80)
            {
                match++;
                pos++;
                if(fileData[pos] == 76)
                {
                    match++;
                    pos++;
                    if(fileData[pos] == 84)
                    {
                        match++;
                        pos++;
                        if(fileData[pos] == 69)
                        {
                            match++;
                        }
                    }
                }
            }
            if(match < 4)
            {
                pos -= match;
                match = 0;
            }
        }

        int chunkStart = pos;
        if(match < 4)
        {
            System.out.println((new StringBuffer()).append("Error, file ").append(path).append(" doesn't contain a palette!").toString());
            return null;
        } else
        {
            // Copies RGB triples over the chunk data, stopping at the shorter of the supplied
            // palette and the file's entry count; file entries beyond the supplied palette keep
            // their colours.
            for(int offset = 0; offset < palette.length && offset / 3 < paletteEntries; offset += 3)
            {
            	fileData[pos] = palette[offset];
                pos++;
            	fileData[pos] = palette[offset + 1];
                pos++;
            	fileData[pos] = palette[offset + 2];
                pos++;
            }

        }
        // The CRC covers the 4 type bytes and the data, as PNG requires, and is stored big-endian
        // right after the data: 16 entries give a CRC over 52 bytes, written at chunkStart+48..51.
        long crc = crc32(fileData, chunkStart - 4, chunkStart + paletteEntries * 3);
        int crcPos = chunkStart + paletteEntries * 3;
        
    	fileData[crcPos] = (byte)((crc & 0xff000000L) >> 24);
        fileData[crcPos + 1] = (byte)((crc & 0xff0000L) >> 16);
        fileData[crcPos + 2] = (byte)((crc & 0xff00L) >> 8);
        fileData[crcPos + 3] = (byte)(crc & 255L);
        Image image;
        try
        {
        	image = Image.createImage(fileData, 0, fileSize);
        }
        catch(Exception exception)
        {
            return null;
        }
        System.gc();
        return image;
    }

    /**
     * Unlike loadBob, any failure leaves the slot null.
     */
    public final void loadBobWithPalette(int id, String path, byte palette[])
    {
        bobImages[id] = loadImageWithPalette(path, palette);
    }

    /**
     * Opens the clip one pixel beyond the screen on the right and bottom.
     */
    public final void setFullClip()
    {
        graphics.setClip(0, 0, width + 1, height + 1);
    }

    /**
     * clipRect only narrows the current clip, so the result is the intersection with the inclusive
     * clip-field rectangle.
     */
    private void applyClip()
    {
        graphics.clipRect(clipLeft, clipTop, (clipRight - clipLeft) + 1, (clipBottom - clipTop) + 1);
    }

    /**
     * The image is a horizontal strip of equal-width frames. A frameWidth-wide window at x shows
     * frame number frame: width 16, frame 3 and x 50 place the image at 2, so source columns
     * 48..63 appear at 50..65. Flag 1 adds applyClip, and flag 2 mirrors.
     */
    public final void drawBobTiled(int id, int x, int y, int frame, int frameWidth, int flags)
    {
        
    	int srcX = x - frameWidth*frame;
    	if((flags & 2) == 0)
    	{
    		graphics.setClip(x, 0, frameWidth, height+1);
    		if((flags & 1) != 0)
                applyClip();
    		
            graphics.drawImage(bobImages[id], srcX, y, Graphics.TOP | Graphics.LEFT);	
    	}
    	else
    	{
    		// Mirrored: draw one column at a time
    		for(int i = 0; i < frameWidth; i++)
    		{
    			// Each one-pixel column at x+i shows source column frameWidth-1-i of the frame;
    			// with width 16, screen column x shows source column 15.
    			graphics.setClip(x + i, 0, 1, height+1);
                if((flags & 1) != 0)
                    applyClip();
                graphics.drawImage(bobImages[id], srcX + (i*2-(frameWidth-1)), y, Graphics.TOP | Graphics.LEFT);
            }
    	}
    }

    /**
     * frames[frame] holds x, y, width and height of a rectangle in the image; the rectangle is
     * drawn with its top-left at x, y, and the flags work as in drawBobTiled.
     */
    public final void drawSprite(int id, int x, int y, int frame, short frames[][], int flags)
    {
        short frameX = frames[frame][0];
        short frameY = frames[frame][1];
        short frameWidth = frames[frame][2];
        short frameHeight = frames[frame][3];
    	if((flags & 2) == 0)
    	{
    		graphics.setClip(x, y, frameWidth, frameHeight);
    		if((flags & 1) != 0)
                applyClip();
    		 graphics.drawImage(bobImages[id], x - frameX, y - frameY, Graphics.TOP | Graphics.LEFT);
    	}
    	else
    	{
    		for(int i = 0; i < frameWidth; i++)
    		{
    			// Column x+i shows source column frameX+frameWidth-1-i, giving a horizontal mirror
    			// of the rectangle.
    			graphics.setClip(x + i, y, 1, frameHeight);
                if((flags & 1) != 0)
                    applyClip();
                graphics.drawImage(bobImages[id], x - frameX + (i*2-(frameWidth-1)), y - frameY, Graphics.TOP | Graphics.LEFT);
            }
    	}
    }

    /**
     * sinTable is left all zero until initSinTable runs, so sin and cos return 0 before then.
     * encoding stays null until openResource sets it.
     */
    public GameCanvas()
    {
    	random = new Random();
        sinTable = new byte[361];
        crcTableReady = false;
        listNames = null;
        paused = false;
        inMenu = true;
        pausedTotal = 0L;
        ownerClass = getClass();
        fonts = new Font[7];
        fontImages = new Image[7];
        charWidths = new short[7][];
        charOffsets = new short[7][];
        fontHeights = new short[7];
        currentFont = 0;
        fontsLoaded = false;
        buffer = null;
        bufferSize = 1024;
        endOfStream = false;
        bufferPos = 0;
        resourceLength = 0;
        bufferFill = 0;
        bufferBase = 0;
        graphics = null;
    }

    // Index entries are 40 bytes: a 32-byte space-padded name, then offset and length
    public final void loadResourceIndex(String path)
    {
    	// Entries are read in order, so the arrays follow the file's index order.
    	byte nameBytes[] = new byte[32];
        resourceName = path;
        DataInputStream input = new DataInputStream(ownerClass.getResourceAsStream(resourceName));
        try
        {
            // The first entry's length field is taken as the index size; 400 bytes give 10
            // entries.
            input.skip(32L);
            int indexSize = input.readInt();
            int count = indexSize / 40;
            input.close();
            listNames = new String[count];
            listOffsets = new int[count];
            listLengths = new int[count];
            // Reopened because the first stream has already been read past the first name.
            input = new DataInputStream(ownerClass.getResourceAsStream(resourceName));
            for(int entry = 0; entry < count; entry++)
            {
                int toRead = 32;
                int readPos = 0;
                int read;
                // Repeats partial reads until all 32 name bytes are in.
                while((read = input.read(nameBytes, readPos, toRead)) != toRead)
                {
                	toRead -= read;
                	readPos += read;
                }
                // Scans backward and moves nameLength onto each trailing space; at the first
                // non-space, pos is forced negative to stop. "ball.png" followed by 24 spaces
                // gives length 8, and an all-space name gives an empty string.
                int nameLength = 32;
                for(int pos = nameBytes.length - 1; pos >= 0;)
                {
                	if(nameBytes[pos] == 32)
                    {
                        nameLength = pos;
                    } else
                    {
                        pos = -1;
                    }
                    pos--;
                }
                listNames[entry] = new String(nameBytes, 0, nameLength);
                listOffsets[entry] = input.readInt();
                listLengths[entry] = input.readInt();
            }
            input.close();
        }
        catch(Exception exception)
        {
            try
            {
                System.out.println("Error resource file!");
                input.close();
            }
            catch(Exception closeException)
            {
                return;
            }
            return;
        }
    }

    /**
     * Skips offset bytes, then reads exactly length bytes, repeating partial reads. The stream is
     * closed either way, and null is returned on error.
     */
    private static byte[] readBytes(InputStream stream, int length, int offset)
    {
        byte data[] = new byte[length];
        DataInputStream input = new DataInputStream(stream);
        int pos = 0;
        int left = data.length;
        try
        {
            input.skipBytes(offset);
            int read;
            while((read = input.read(data, pos, left)) != left) {
                left -= read;
                pos += read;
            }
            input.close();
        }
        catch(Exception exception)
        {
            try
            {
                input.close();
            }
            catch(Exception closeException) { }
            return null;
        }
        return data;
    }

    /**
     * Only the part after the last '/' is compared, so "/gfx/ball.png" looks up "ball.png". When a
     * name repeats, the last matching entry wins, because the loop does not stop.
     */
    private byte[] findResourceBytes(String path)
    {
        int index = -1;
        if(listNames == null)
        {
            return null;
        }
        int nameStart = 0;
        for(int pos = 0; pos < path.length(); pos++)
        {
            if(path.charAt(pos) == '/')
            {
                nameStart = pos + 1;
            }
        }

        path = path.substring(nameStart);
        for(int entry = 0; entry < listNames.length; entry++)
        {
            if(listNames[entry].equals(path))
            {
                index = entry;
            }
        }

        if(index < 0)
        {
            return null;
        } else
        {
            return readBytes(ownerClass.getResourceAsStream(resourceName), listLengths[index], listOffsets[index]);
        }
    }

    /**
     * Stores sine×100 at 17 key angles about 22.5° apart, then fills between them by linear
     * interpolation. Angle 30 lies between 22 (37) and 45 (70): 37 + 33×8/23 = 48.
     */
    public final void initSinTable()
    {
    	int angles[] = { 0, 22, 45, 68, 90, 112, 135, 158, 180, 202, 
    			225, 248, 270, 292, 315, 338, 360 };
    	byte values[] = { 0, 37, 70, 92, 100, 92, 70, 37, 0, -37, 
    			-70, -92, -100, -92, -70, -37, 0 };

    	for(int i = 0; i < angles.length; i++)
    	{
    		sinTable[angles[i]] = values[i];
    	}

    	for(int i = 0; i < angles.length - 1; i++)
    	{
    		fillSinRange(angles[i], angles[i + 1]);
    	}
    }

    // Linear interpolation between two known table entries
    private void fillSinRange(int from, int to)
    {
    	byte start = sinTable[from];
    	byte end = sinTable[to];
    	int length = to - from;

    	for(int i = from + 1; i < to; i++)
    	{
    		sinTable[i] = (byte)(start + (end - start) * (i - from) / length);
    	}
    }

    /**
     * Takes degrees 0..359 and returns a value scaled by 100; other angles return 0, so callers
     * must normalise first.
     */
    public final int sin(int angle)
    {
        if(angle < 360 && angle >= 0)
        {
            return sinTable[angle];
        } else
        {
            return 0;
        }
    }

    /**
     * Shifts by 90° and wraps: 300 becomes 390, then 30, giving 48.
     */
    public final int cos(int angle)
    {
        if(angle < 360 && angle >= 0)
        {
			angle += 90;

			if (angle >= 360)
			{
				angle -= 360;
			}

			return sinTable[angle];
        } else
        {
            return 0;
        }
    }

    /**
     * ratio is 100×tan for 0..100, and the result is degrees 0..45. Ratio 100 gives 27420/602 =
     * 45, and ratio 50 gives 16270/602 = 27.
     */
    private static int atanApprox(int ratio)
    {
        return (120 + 373 * ratio - ratio * ratio) / 602;
    }

    /**
     * Returns degrees 0..359 counter-clockwise from +x, with positive y at 90. The axis cases run
     * first so there is no division by zero, and (0,0) gives 270.
     */
    public final int atan2Degrees(int x, int y)
    {
        if(x == 0)
        {
            if(y > 0)
            {
                return 90;
            } else
            {
                return 270;
            }
        }
        if(y == 0)
        {
            if(x > 0)
            {
                return 0;
            } else
            {
                return 180;
            }
        }
        int absY = Math.abs(y);
        int absX = Math.abs(x);
        // Dividing the smaller magnitude by the larger keeps the ratio within 0..100. For x -3 and
        // y -4: 90 - atanApprox(75) = 90 - 37 = 53, then 127 for x<0, then 233 for y<0.
        int angle = absX <= absY ? 90 - atanApprox((100 * absX) / absY) : atanApprox((100 * absY) / absX);
        if(x < 0)
        {
            angle = 180 - angle;
        }
        // An angle rounded to 0 stays 0 rather than becoming 360; x 500 and y -1 give ratio 0 and
        // return 0.
        if(y < 0 && angle != 0)
        {
            angle = 360 - angle;
        }
        return angle;
    }

    public static int sign(int value)
    {
        if(value > 0)
        {
            return 1;
        }
        return value >= 0 ? 0 : -1;
    }

    /**
     * Negative input throws; 0 gives 0, and 1 and 2 give 1.
     */
    public static int isqrt(long n)
        throws ArithmeticException
    {
        if(n < 0L)
        {
            throw new ArithmeticException("");
        }

        if(n < 3L)
        {
            return n == 0L ? 0 : 1;
        }
        long m;

        // m stays n-1 and is the dividend at every step. For n 10 the estimates run 9, 5, 3, 3,
        // and 3 is returned; for n 16 they run 15, 8, 5, 4, 4.
        long root = m = n - 1L;

        // Newton iteration until the estimate stops changing
        for(long previous = 0L; root != previous; previous = root, root = root + m / previous + 1L >> 1) { }
        return (int)root;
    }

    /**
     * Creates the store if it is absent and keeps it in recordStore for the other record methods;
     * any failure returns false.
     */
    public final boolean openRecordStore(String name)
    {
        try
        {
            recordStore = RecordStore.openRecordStore(name, true);
        }
        catch(Exception exception)
        {
            return false;
        }
        return true;
    }

    /**
     * -1 when no store is open or the count fails.
     */
    public final int getRecordCount()
    {
        int count=-1;
        try
        {
            count = recordStore.getNumRecords();
        }
        catch(Exception exception) { }
        return count;
    }

    /**
     * Failures are ignored.
     */
    public final void addRecord(byte data[])
    {
        try
        {
            recordStore.addRecord(data, 0, data.length);
        }
        catch(Exception exception) { }
    }

    /**
     * Reads the id just below the next free id, which is the most recently added record; null when
     * that record is missing or the call fails.
     */
    public final byte[] readLastRecord()
    {
        try
        {
            return recordStore.getRecord(recordStore.getNextRecordID() - 1);
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Non-numeric text, including the empty string, gives -1.
     */
    private static int parseIntOr(String text)
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch(NumberFormatException numberformatexception)
        {
            return -1;
        }
    }

    /**
     * bufferPos counts bytes consumed and bufferFill counts bytes loaded. On each refill,
     * bufferBase is set so the index lands at 0 in the new chunk: at position 1025 with 2048
     * loaded, 1025-2048+1023 = 0. Bytes above 127 come back negative because Java bytes are
     * signed.
     */
    private int readByte()
    {
        bufferPos++;
        if(bufferPos > bufferFill)
        {
            int read=0;
            try
            {
                if((read = inputStream.read(buffer)) == -1 | read == 0)
                {
                    return -1;
                }
            }
            catch(Exception exception) {
            	return 0;
            }
            bufferBase = bufferFill + bufferSize;
            bufferFill += read;
        }
        return buffer[(bufferPos - bufferBase) + bufferSize - 1];
    }

    /**
     * Collects bytes up to a CR, an LF or the stream end into a 2048-byte array; reaching the end
     * sets endOfStream.
     */
    final String readLine()
    {
    	byte lineBytes[] = new byte[2048];
        char c = '\0';
        int length = 0;
        int read = -2;
        while(c != '\n' && c != '\r' && read != -1 && read != 0) 
        {
            if((read = readByte()) == -1 | read == 0)
            {
                endOfStream = true;
            }
            if((c = (char)read) != '\n' && c != '\r' && read != -1 && read != 0)
            {
                lineBytes[length] = (byte)read;
                length++;
            }
        }
        // Consumes one extra byte after the terminator, which skips the second character of a CR
        // LF ending.
        readByte();
        String line;
        try
        {
            // UTF-8 byte order mark
            if(lineBytes[0] == -17 & lineBytes[1] == -69 & lineBytes[2] == -65)
            {
                encoding = "UTF-8";
                line = new String(lineBytes, 3, length - 3, encoding);
            } else
            if(encoding.equals("UTF-8"))
            {
                line = new String(lineBytes, 0, length, "UTF-8");
            } else
            {
                line = new String(lineBytes, 0, length);
            }
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            line = new String(lineBytes, 0, length);
        }
        return line;
    }

    /**
     * Reads the whole lowercased resource only to count it, then closes the stream. It returns 0
     * when the resource is missing or unreadable, so an empty resource is treated as absent.
     */
    private int loadResource(String path)
    {
        int read=-2;
        int total = 0;
        buffer = null;
        inputStream = null;
        System.gc();
        buffer = new byte[bufferSize];
        inputStream = getClass().getResourceAsStream(path.toLowerCase());
        if(inputStream == null)
        {
            return 0;
        }
        try
        {
            while(read != -1 & read != 0) 
            {
                if((read = inputStream.read(buffer)) != -1)
                {
                    total += read;
                }
            }
            inputStream.close();
        }
        catch(IOException ioexception)
        {
            inputStream = null;
            return 0;
        }
        return total;
    }

    /**
     * The array is sized to the measured length. Once it is full, the next read asks for 0 bytes
     * and gets 0 back, which ends the loop. A read error leaves the remaining bytes zero.
     */
    public final byte[] readResource(String path)
    {
        int read=-2;
        int total = 0;
        if(!openResource(path))
        {
            return null;
        }
        byte data[] = new byte[resourceLength];
        try
        {
            while(read != -1 & read != 0) 
            {
                if((read = inputStream.read(data, total, resourceLength - total)) != -1)
                {
                    total += read;
                }
            }
        }
        catch(IOException ioexception) { }
        closeResource();
        return data;
    }

    /**
     * Resets the reader state and sets ISO-8859-1 as the default encoding. The resource is
     * reopened because measuring it consumed the first stream, and paths are lowercased on both
     * opens.
     */
    final boolean openResource(String path)
    {
        endOfStream = false;
        encoding = "ISO-8859-1";
        bufferFill = 0;
        bufferPos = 0;
        bufferBase = 0;
        inputStream = null;
        if((resourceLength = loadResource(path.toLowerCase())) == 0)
        {
            return false;
        }
        inputStream = getClass().getResourceAsStream(path.toLowerCase());
        if(inputStream == null)
        {
            return false;
        }
        buffer = null;
        buffer = new byte[bufferSize];
        return true;
    }

    /**
     * Clears all buffer positions, so the next openResource starts from a clean state.
     */
    final void closeResource()
    {
        try
        {
            inputStream.close();
        }
        catch(IOException ioexception) { }
        endOfStream = false;
        buffer = null;
        bufferPos = 0;
        bufferFill = 0;
        bufferBase = 0;
        System.gc();
    }

    // Returns the given (1-based) field of text split at separator; -1 returns the whole text
    private static String splitField(String text, int field, char separator)
    {
        int start = 0;
        int count = 0;
        if(field == -1)
        {
            return text;
        }
        // The last character also ends a field and is kept in it. "12,14,B" gives "14" for field
        // 2, "B" for field 3 and "" for field 4.
        for(int pos = 0; pos < text.length(); pos++)
        {
            if((text.charAt(pos) == separator | pos == text.length() - 1))
            {
                count++;
                if(field == count)
                {
                    if(pos == text.length() - 1)
                    {
                        return text.substring(start, pos + 1);
                    } else
                    {
                        return text.substring(start, pos);
                    }
                }
                start = pos + 1;
            }
        }

        return "";
    }

    public final void loadFontList()
    {
        int lineCount;
        int fontHeight;
        int maxHeight;
        String lines[] = new String[7];
        lineCount = fontHeight = maxHeight = 0;
        // Stores lines until readLine flags the end, so the line during which the end was reached
        // is stored too.
        for(openResource("/fontlist"); !endOfStream; lines[lineCount++] = readLine());
        closeResource();
        for(int slot = 0; slot < lineCount; slot++)
        {
            String line = lines[slot];
            if(line.substring(0, 3).equals("GFX"))
            {
                loadFontImage(slot, line.substring(5, line.length() - 1));
            } else
            if(line.substring(0, 3).equals("SYS"))
            {
                String spec = line.substring(4, line.length());
                fontHeight = parseIntOr(splitField(spec, 1, ','));
                maxHeight = parseIntOr(splitField(spec, 2, ','));
                String field = "X";
                int fieldIndex = 3;
                int style = 0;
                int face = 0;
                // Past the last field, splitField returns the literal "", the same interned
                // object, so this reference comparison ends the loop. A later face letter
                // overrides an earlier one, while style letters combine.
                while(field != "") 
                {
                	if((field = splitField(spec, fieldIndex, ',')).equals("S"))
                    {
                        face = Font.FACE_SYSTEM;
                    }
                    if(field.equals("M"))
                    {
                        face = Font.FACE_MONOSPACE;
                    }
                    if(field.equals("P"))
                    {
                        face = Font.FACE_PROPORTIONAL;
                    }
                    if(field.equals("B"))
                    {
                        style |= Font.STYLE_BOLD;
                    }
                    if(field.equals("U"))
                    {
                        style |= Font.STYLE_UNDERLINED;
                    }
                    if(field.equals("I"))
                    {
                        style |= Font.STYLE_ITALIC;
                    }
                    fieldIndex++;
                }
                setFont(slot, face, style, findFontSize(face, style, fontHeight, maxHeight));
            }
        }

        fontsLoaded = true;
    }

    // Picks the system font size whose height is closest to targetHeight without exceeding maxHeight
    private static int findFontSize(int face, int style, int targetHeight, int maxHeight)
    {
        int size = 0;
        int bestSize = 0;
        int bestDifference = 1000;
        // Tries sizes 0, 8 and 16, which are MIDP's SIZE_MEDIUM, SIZE_SMALL and SIZE_LARGE. Ties
        // keep the earlier size, and when none fits under maxHeight, 0 is returned.
        for(int n = 0; n < 3; n++)
        {
            Font font;
            if(Math.abs((font = Font.getFont(face, style, size)).getHeight() - targetHeight) < bestDifference && font.getHeight() <= maxHeight)
            {
                bestDifference = Math.abs(font.getHeight() - targetHeight);
                bestSize = size;
            }
            size += 8;
        }

        return bestSize;
    }

    private void setFont(int slot, int face, int style, int size)
    {
        fonts[slot] = Font.getFont(face, style, size);
        fontHeights[slot] = (short)fonts[slot].getHeight();
    }

    /**
     * Nulling the system font marks the slot as bitmap for textWidth and drawText. If the image
     * fails to load, the slot gets no metrics.
     */
    private void loadFontImage(int slot, String path)
    {
        fonts[slot] = null;
        try
        {
            fontImages[slot] = Image.createImage(path);
        }
        catch(IOException ioexception)
        {
            return;
        }
        charWidths[slot] = new short[112];
        charOffsets[slot] = new short[112];
        // The image height is divided into 15 equal rows to give the glyph height.
        fontHeights[slot] = (short)(fontImages[slot].getHeight() / 15);
        // The metrics file sits beside the image, with its last three characters replaced by
        // "fnt". It holds one width byte per glyph, 8 glyphs per row for 14 rows, which makes 112
        // glyphs starting at the space character. Offsets accumulate within each row: widths 3, 5,
        // 4 give offsets 0, 3, 8.
        openResource((new StringBuffer()).append(path.substring(0, path.length() - 3)).append("fnt").toString());
        int ch = 0;
        for(int row = 0; row < 14; row++)
        {
        	int offset;
            for(int column = offset = 0; column < 8; column++)
            {
                charWidths[slot][ch] = (short)readByte();
                charOffsets[slot][ch] = (short)offset;
                offset += charWidths[slot][ch];
                ch++;
            }

        }

        closeResource();
    }

    /**
     * The system font is set only when the slot has one; the line height always comes from the
     * slot, and currentFont selects the font for the text methods.
     */
    public final void setFont(int slot)
    {
        if(fonts[slot] != null)
        {
            graphics.setFont(fonts[slot]);
        }
        lineHeight = fontHeights[slot];
        halfLineHeight = lineHeight >> 1;
        currentFont = slot;
    }

    /**
     * For a bitmap font, the width is the sum of each glyph width plus spacing, after toAsciiBase
     * and a shift down by 32: widths 6 and 2 with spacing 1 give 9. A system font ignores spacing.
     */
    public final int textWidth(String text, int spacing)
    {
        if(fonts[currentFont] == null)
        {
            int width = 0;
            int length = text.length();
            int glyph=0;
            for(int n = 0; n < length; n++)
            {
                glyph = toAsciiBase(text.charAt(n)) - 32;
                width += charWidths[currentFont][glyph] + spacing;
            }

            return width;
        } else
        {
            return fonts[currentFont].stringWidth(text);
        }
    }

    public final int measureText(String text)
    {
        return textWidth(text, 0);
    }

    /**
     * Latin-1 accented letters map to their plain base letter so they reuse its glyph; for example
     * 233 becomes 'e'. Six other Latin-1 characters map to codes 128..133, which select glyphs
     * 96..101 after the 32 shift. All other characters are returned unchanged.
     */
    private static int toAsciiBase(int ch)
    {
        char base = (char)ch;
        if(ch >= 192 & ch <= 197)
        {
            base = 'A';
        } else
        if(ch >= 199 & ch <= 199)
        {
            base = 'C';
        } else
        if(ch >= 200 & ch <= 203)
        {
            base = 'E';
        } else
        if(ch >= 204 & ch <= 207)
        {
            base = 'I';
        } else
        if(ch >= 209 & ch <= 209)
        {
            base = 'N';
        } else
        if(ch >= 210 & ch <= 214)
        {
            base = 'O';
        } else
        if(ch >= 217 & ch <= 220)
        {
            base = 'U';
        } else
        if(ch >= 221 & ch <= 221)
        {
            base = 'Y';
        } else
        if(ch >= 224 & ch <= 229)
        {
            base = 'a';
        } else
        if(ch >= 231 & ch <= 231)
        {
            base = 'c';
        } else
        if(ch >= 232 & ch <= 235)
        {
            base = 'e';
        } else
        if(ch >= 236 & ch <= 239)
        {
            base = 'i';
        } else
        if(ch >= 241 & ch <= 241)
        {
            base = 'n';
        } else
        if(ch >= 242 & ch <= 246)
        {
            base = 'o';
        } else
        if(ch >= 249 & ch <= 252)
        {
            base = 'u';
        } else
        if(ch >= 253 & ch <= 255)
        {
            base = 'y';
        } else
        if(ch == 161)
        {
            base = '\200';
        } else
        if(ch == 181)
        {
            base = '\201';
        } else
        if(ch == 198)
        {
            base = '\202';
        } else
        if(ch == 230)
        {
            base = '\203';
        } else
        if(ch == 191)
        {
            base = '\204';
        } else
        if(ch == 223)
        {
            base = '\205';
        }
        return base;
    }

    /**
     * Returns the code of the accent-mark glyph to overlay, 136..142, grouped as grave, acute,
     * circumflex, cedilla, diaeresis, ring and tilde; 0 means no mark. Earlier branches win for
     * codes that appear in more than one list.
     */
    private static int accentIndex(int ch)
    {
        int accent = 0;
        if(ch == 192 | ch == 200 | ch == 204 | ch == 210 | ch == 217 | ch == 224 | ch == 232 | ch == 236 | ch == 242 | ch == 249)
        {
            accent = 136;
        } else
        if(ch == 193 | ch == 201 | ch == 205 | ch == 211 | ch == 218 | ch == 221 | ch == 225 | ch == 233 | ch == 237 | ch == 243 | ch == 250 | ch == 253)
        {
            accent = 137;
        } else
        if(ch == 194 | ch == 202 | ch == 206 | ch == 212 | ch == 219 | ch == 226 | ch == 234 | ch == 238 | ch == 244 | ch == 251)
        {
            accent = 138;
        } else
        if(ch == 199 | ch == 231)
        {
            accent = 139;
        } else
        if(ch == 196 | ch == 203 | ch == 207 | ch == 214 | ch == 220 | ch == 228 | ch == 235 | ch == 239 | ch == 246 | ch == 252 | ch == 255)
        {
            accent = 140;
        } else
        if(ch == 197 | ch == 229)
        {
            accent = 141;
        } else
        if(ch == 195 | ch == 209 | ch == 213 | ch == 227 | ch == 241 | ch == 245 | ch == 234 | ch == 238 | ch == 244 | ch == 251)
        {
            accent = 142;
        }
        return accent;
    }

    /**
     * Glyph g sits in image row g>>3 at offset charOffsets[g]; clipping to the glyph box and
     * shifting the image shows only that glyph. 'A' (65) becomes glyph 33 in row 4. Codes above
     * 128 first draw their accent in a box twice the glyph height, starting half a glyph above y.
     */
    private int drawGlyph(int ch, int x, int y, int glyphHeight, boolean leftToRight, int spacing)
    {
        if(ch > 128)
        {
            int accent = accentIndex(ch) - 32;
            ch = toAsciiBase(ch) - 32;
            if(!leftToRight)
            {
                x -= charWidths[currentFont][ch] + spacing;
            }
            if(accent > 0)
            {
                graphics.setClip(x, y - (glyphHeight >> 1), charWidths[currentFont][accent], glyphHeight << 1);
                graphics.drawImage(fontImages[currentFont], x - charOffsets[currentFont][accent], (y - (accent >> 3) * glyphHeight) - (glyphHeight >> 1), Graphics.TOP | Graphics.LEFT);
            }
        } else
        {
            ch -= 32;
            if(!leftToRight)
            {
                x -= charWidths[currentFont][ch] + spacing;
            }
        }
        graphics.setClip(x, y, charWidths[currentFont][ch], glyphHeight);
        graphics.drawImage(fontImages[currentFont], x - charOffsets[currentFont][ch], y - (ch >> 3) * glyphHeight, Graphics.TOP | Graphics.LEFT);
        // Left-to-right drawing returns the next pen position; right-to-left drawing has already
        // moved x left and returns the glyph's left edge.
        if(leftToRight)
        {
            return x + charWidths[currentFont][ch] + spacing;
        }
        return x;
    }

    /**
     * BASELINE raises y by width entry 111 and BOTTOM by the line height. HCENTER shifts left by
     * half the measured width, and RIGHT draws from the last character leftwards. The clip is left
     * on the last glyph's box, so later drawing needs setFullClip or its own clip.
     */
    private void drawSpacedString(String text, int x, int y, int anchor, int spacing)
    {
        int length;
        int n;
        short lineH = fontHeights[currentFont];
        length = text.length();
        if((anchor & Graphics.BASELINE) != 0)
        {
            y -= charWidths[currentFont][111];
        } else
        if((anchor & Graphics.BOTTOM) != 0)
        {
            y -= lineH;
        }
        if((anchor & Graphics.HCENTER) != 0)
        {
            x -= textWidth(text, spacing) >> 1;
        }
        if((anchor & Graphics.RIGHT) != 0)
        {
            for(n = length - 1; n >= 0; n--)
            {
                x = drawGlyph(text.charAt(n), x, y, lineH, false, spacing);
            }

        } else
        {
            for(n = 0; n < length; n++)
            {
                x = drawGlyph(text.charAt(n), x, y, lineH, true, spacing);
            }

        }
    }

    /**
     * MIDP drawString does not accept VCENTER, so it becomes TOP with y raised by half the line
     * height; a 12-pixel line raises y by 6.
     */
    public final void drawText(String text, int x, int y, int anchor, int spacing)
    {
        if((anchor & Graphics.VCENTER) != 0)
        {
            anchor &= ~Graphics.VCENTER;
            anchor |= Graphics.TOP;
            y -= halfLineHeight;
        }
        if(fonts[currentFont] == null)
        {
            drawSpacedString(text, x, y, anchor, spacing);
        } else
        {
            graphics.drawString(text, x, y, anchor);
        }
    }

    public final void drawTextAt(String text, int x, int y, int anchor)
    {
        drawText(text, x, y, anchor, 0);
    }

    /**
     * Class used to open resource streams.
     */
    public Class ownerClass;
    /**
     * Set by init when a 146-pixel height is reported.
     */
    public static boolean smallScreen = false;
    public static boolean fullLinesOnly = false;
    public int width;
    public int height;
    public int centerX;
    public int centerY;
    public int currentFont;
    public int resourceLength;
    /**
     * Inclusive clip edges used by applyClip, defaulting to the whole screen.
     */
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public Graphics graphics;
    public Image backBuffer;
    public RecordStore recordStore;
    public Random random;
    /**
     * Sine×100 for 0..360 degrees, filled by initSinTable.
     */
    public byte sinTable[];
    private boolean useBackBuffer = false;
    /**
     * Raw key states for positive and negative key codes below magnitude 300.
     */
    private boolean positiveKeyState[] = new boolean[300];
    private boolean negativeKeyState[] = new boolean[300];
    public boolean gameActionDown[] = new boolean[20];
    /**
     * Image slots addressed by id 0..99 in every bob method.
     */
    public Image bobImages[] = new Image[100];
    public boolean paused;
    public boolean inMenu;
    /**
     * Game time frozen at the moment of pausing.
     */
    public long pauseStartTime;
    /**
     * Total milliseconds spent paused, subtracted from the clock.
     */
    public long pausedTotal;
    public MainPRG game;
    private Font fonts[];
    private Image fontImages[];
    /**
     * Per font slot, the width and row offset of each of the 112 bitmap glyphs.
     */
    public short charWidths[][];
    public short charOffsets[][];
    public short fontHeights[];
    public int lineHeight;
    public int halfLineHeight;
    public boolean fontsLoaded;
    /**
     * Buffered reader state for readByte; it is valid only between openResource and closeResource.
     */
    public byte buffer[];
    public int bufferSize;
    public InputStream inputStream;
    public boolean endOfStream;
    public String encoding;
    public int bufferPos;
    public int bufferFill;
    public int bufferBase;
    /**
     * CRC-32 table, static and filled on first use.
     */
    private static long crcTable[] = new long[256];
    private boolean crcTableReady;
    /**
     * Packed resource file named by the last loadResourceIndex call.
     */
    public String resourceName;
    /**
     * Parallel arrays of entry names, lengths and offsets from the packed index.
     */
    public String listNames[];
    public int listLengths[];
    public int listOffsets[];

}
