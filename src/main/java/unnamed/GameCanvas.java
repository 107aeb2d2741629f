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

    public final void init(MainPRG mainprg)
    {
        game = mainprg;
        width = getWidth();
        height = getHeight();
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
        if(useBackBuffer)
        {
            backBuffer = Image.createImage(width, height);
            graphics = backBuffer.getGraphics();
        }
        clipLeft = 0;
        clipTop = 0;
        clipRight = width;
        clipBottom = height;
    }

    public final int random(int i)
    {
        int j;
        if((j = random.nextInt()) < 0)
        {
            j = -j;
        }
        return j % i;
    }

 
    public final boolean hasBob(int i)
    {
        if(bobImages[i] != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void loadBob(int i, String s)
    {
        try
        {
        	
            bobImages[i] = Image.createImage(s);
            System.out.println((new StringBuffer()).append("LoadBob Successful: ").append(s).toString());
            return;
        }
        catch(IOException ioexception)
        {
            byte bytes[];
			if((bytes = findResourceBytes(s)) != null)
            {
                try
                {
                    bobImages[i] = Image.createImage(bytes, 0, bytes.length);
                    System.out.println((new StringBuffer()).append("LoadBob Successful From Res: ").append(s).toString());
                }
                catch(Exception exception)
                {
                    System.out.println((new StringBuffer()).append("LoadBob Failed From Res: ").append(s).toString());
                    return;
                }
                return;
            } else
            {
                System.out.println((new StringBuffer()).append("LoadBob Failed From Res: ").append(s).toString());
            }
        }
    }

    public final void freeBob(int i)
    {
        bobImages[i] = null;
    }

    public final boolean resourceExists(String s)
    {
        InputStream inputstream;
        if((inputstream = getClass().getResourceAsStream(s)) == null)
        {
            return false;
        }
        try
        {
            inputstream.close();
        }
        catch(IOException ioexception) { }
        return true;
    }

    public final void drawBob(int i, int j, int k, int l)
    {
        if(l == 0)
        {
            l = Graphics.TOP | Graphics.LEFT;
        }
        try
        {
            graphics.drawImage(bobImages[i], j, k, l);
        }
        catch(NullPointerException nullpointerexception)
        {
            System.out.println((new StringBuffer()).append("Error putting bob ").append(i).toString());
        }
    }

    public final void setColor(int i)
    {
    	graphics.setColor(i, i, i);
    }

    private void drawScanlines()
    {
        setFullClip();
        graphics.setColor(0);
        for(int i = 0; i < height; i += 2)
        {
            graphics.drawLine(0, i, width, i);
        }

    }

    private void drawPauseOverlay()
    {
        drawScanlines();
        if(!inMenu)
        {
            game.progress = 100;
            game.drawSimpleMenu();
        } else
        {
            String s = "NULL";
            if(MainPRG.texts != null)
            {
                s = MainPRG.texts.get(14);
            }
            if(s.equals("NULL"))
            {
                s = "Pause - Press *";
            }
            if(!smallScreen)
            {
                setFont(0);
            }
            Font font;
            int i;
            int j;
            int k;
            int l;
            i = (font = graphics.getFont()).stringWidth(s) + 5;
            j = font.getHeight() + 5;
            k = centerX - i / 2;
            l = centerY - j / 2;
            fillRect(k, l, i, j, 0x49b3a4);
            graphics.setColor(0);
            graphics.drawRect(k + 1, l + 1, i - 3, j - 3);
            graphics.drawString(s, centerX, l + 5, Graphics.TOP | Graphics.HCENTER);
        }
        game.stopSound();
    }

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

    public final boolean consumeKey(int i)
    {
        if(i == 0)
        {
            return false;
        }
        boolean flag = getKeyState(i);
        setKeyState(i, false);
        return flag;
    }

    public final void setKeyState(int i, boolean flag)
    {
        if(Math.abs(i) >= 300)
        {
            return;
        }
        if(i > 0)
        {
            positiveKeyState[i] = flag;
        } else
        {
            negativeKeyState[-i] = flag;
        }
    }

    public final boolean getKeyState(int i)
    {
        if(Math.abs(i) >= 300)
        {
            return false;
        }
        if(i > 0)
        {
            return positiveKeyState[i];
        } else
        {
            return negativeKeyState[-i];
        }
    }

    public final void keyPressed(int i)
    {
        try
        {
            setKeyState(i, true);
            if(i != -21 && i != -22)
            {
                gameActionDown[getGameAction(i)] = true;
            }
        }
        catch(Exception exception)
        {
            return;
        }
    }

    public final void keyReleased(int i)
    {
        setKeyState(i, false);
        try
        {
            gameActionDown[getGameAction(i)] = false;
        }
        catch(Exception exception) { }
    }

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
            paused = false;
            pausedTotal += getGameTime() - pauseStartTime;
        }
    }

    public final void repaintRegion(int i, int j, int k, int l)
    {
        if(graphics != null)
        {
            graphics.setClip(i, j, (k - i) + 1, (l - j) + 1);
        }
        repaint(i, j, k, l);
        serviceRepaints();
    }

    public final void fillRect(int i, int j, int k, int l, int i1)
    {
        graphics.setColor(i1);
        graphics.fillRect(i, j, k, l);
    }

    public final void fillFade(int i, int j, int k, int l, int i1)
    {
        fillRect(i, j, k, l, i1 << 16 | i1 << 8 | i1);
    }

    public final int resourceLength(String s)
    {
        DataInputStream datainputstream = new DataInputStream(ownerClass.getResourceAsStream(s));
        byte chunk[] = new byte[4096];
        int i = 0;
        try
        {
            int j;
            while((j = datainputstream.read(chunk)) > 0)
            {
                i += j;
            }
            datainputstream.close();
            datainputstream = null;
        }
        catch(Exception exception)
        {
            try
            {
                datainputstream.close();
            }
            catch(Exception exception1) { }
            return -1;
        }
        return i;
    }

    private void buildCrcTable()
    {
        for(int i = 0; i < 256; i++)
        {
            long l = i;
            for(int j = 0; j < 8; j++)
            {
                if((l & 1L) != 0L)
                {
                    l = 0xedb88320L ^ l >> 1;
                } else
                {
                    l >>= 1;
                }
            }

            crcTable[i] = l;
        }

        crcTableReady = true;
    }

    private long crcUpdate(long l, byte data[], int i, int j)
    {
        long l1 = l;
        if(!crcTableReady)
        {
            buildCrcTable();
        }

        for(int k = i; k < j; k++)
        {
            l1 = crcTable[(int)((l1 ^ (long)data[k]) & 255L)] ^ l1 >> 8;
        }

        return l1;
    }

    private long crc32(byte data[], int i, int j)
    {
        return crcUpdate(0xffffffffL, data, i, j) ^ 0xffffffffL;
    }

    // Loads a PNG, replaces the colours of its PLTE chunk and recomputes that chunk's CRC
    private Image loadImageWithPalette(String s, byte palette[])
    {
    	int paletteEntries = 0;
    	int match = 0;
     	byte fileData[];
    	int fileSize;

    	
    	if(!resourceExists(s))
        {
        	if((fileData = findResourceBytes(s)) == null)
            {
                return null;
            }
        	fileSize = fileData.length;
        } else
        {
        	if((fileSize = resourceLength(s)) == -1)
            {
                return null;
            }
        	DataInputStream datainputstream = new DataInputStream(ownerClass.getResourceAsStream(s));
        	fileData = new byte[fileSize];
            try
            {
            	datainputstream.readFully(fileData);
                datainputstream.close();
            }
            catch(Exception exception1)
            {
                try
                {
                    datainputstream.close();
                }
                catch(Exception exception) { }
                System.out.println("Error Creating Image1");
                System.out.println(exception1.getMessage());
                return null;
            }
        }
        
        int k;
        int i = k = 0;

        for(; k < fileData.length && match < 4; k++)
        {
            if(k > 1)
            {
                paletteEntries = ((fileData[k - 1] & 0xff) + ((fileData[k - 2] & 0xff) << 8)) / 3;
            }
            if(fileData[k] == 80)
            {
                match++;
                k++;
                if(fileData[k] == 76)
                {
                    match++;
                    k++;
                    if(fileData[k] == 84)
                    {
                        match++;
                        k++;
                        if(fileData[k] == 69)
                        {
                            match++;
                        }
                    }
                }
            }
            if(match < 4)
            {
                k -= match;
                match = 0;
            }
        }

        i = k;
        if(match < 4)
        {
            System.out.println((new StringBuffer()).append("Error, file ").append(s).append(" doesn't contain a palette!").toString());
            return null;
        } else
        {
            for(int l = 0; l < palette.length && l / 3 < paletteEntries; l += 3)
            {
            	fileData[k] = palette[l];
                k++;
            	fileData[k] = palette[l + 1];
                k++;
            	fileData[k] = palette[l + 2];
                k++;
            }

        }
        long l1 = crc32(fileData, i - 4, i + paletteEntries * 3);
        int crcPos = i + paletteEntries * 3;
        
    	fileData[crcPos] = (byte)((l1 & 0xff000000L) >> 24);
        fileData[crcPos + 1] = (byte)((l1 & 0xff0000L) >> 16);
        fileData[crcPos + 2] = (byte)((l1 & 0xff00L) >> 8);
        fileData[crcPos + 3] = (byte)(l1 & 255L);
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

    public final void loadBobWithPalette(int i, String s, byte palette[])
    {
        bobImages[i] = loadImageWithPalette(s, palette);
    }

    public final void setFullClip()
    {
        graphics.setClip(0, 0, width + 1, height + 1);
    }

    private void applyClip()
    {
        graphics.clipRect(clipLeft, clipTop, (clipRight - clipLeft) + 1, (clipBottom - clipTop) + 1);
    }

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
    			graphics.setClip(x + i, 0, 1, height+1);
                if((flags & 1) != 0)
                    applyClip();
                graphics.drawImage(bobImages[id], srcX + (i*2-(frameWidth-1)), y, Graphics.TOP | Graphics.LEFT);
            }
    	}
    }

    public final void drawSprite(int id, int x, int y, int frame, short frames[][], int flags)
    {
        short s = frames[frame][0];
        short s1 = frames[frame][1];
        short s2 = frames[frame][2];
        short s3 = frames[frame][3];
    	if((flags & 2) == 0)
    	{
    		graphics.setClip(x, y, s2, s3);
    		if((flags & 1) != 0)
                applyClip();
    		 graphics.drawImage(bobImages[id], x - s, y - s1, Graphics.TOP | Graphics.LEFT);
    	}
    	else
    	{
    		for(int i = 0; i < s2; i++)
    		{
    			graphics.setClip(x + i, y, 1, s3);
                if((flags & 1) != 0)
                    applyClip();
                graphics.drawImage(bobImages[id], x - s + (i*2-(s2-1)), y - s1, Graphics.TOP | Graphics.LEFT);
            }
    	}
    }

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
    public final void loadResourceIndex(String s)
    {
    	byte nameBytes[] = new byte[32];
        resourceName = s;
        DataInputStream datainputstream = new DataInputStream(ownerClass.getResourceAsStream(resourceName));
        try
        {
            datainputstream.skip(32L);
            int i = datainputstream.readInt();
            int j = i / 40;
            datainputstream.close();
            listNames = new String[j];
            listOffsets = new int[j];
            listLengths = new int[j];
            datainputstream = new DataInputStream(ownerClass.getResourceAsStream(resourceName));
            for(int k = 0; k < j; k++)
            {
                int i1 = 32;
                int l = 0;
                int k1;
                while((k1 = datainputstream.read(nameBytes, l, i1)) != i1)
                {
                	i1 -= k1;
                	l += k1;
                }
                i1 = 32;
                for(int l1 = nameBytes.length - 1; l1 >= 0;)
                {
                	if(nameBytes[l1] == 32)
                    {
                        i1 = l1;
                    } else
                    {
                        l1 = -1;
                    }
                    l1--;
                }
                listNames[k] = new String(nameBytes, 0, i1);
                listOffsets[k] = datainputstream.readInt();
                listLengths[k] = datainputstream.readInt();
            }
            datainputstream.close();
        }
        catch(Exception exception)
        {
            try
            {
                System.out.println("Error resource file!");
                datainputstream.close();
            }
            catch(Exception exception1)
            {
                return;
            }
            return;
        }
    }

    private static byte[] readBytes(InputStream inputstream, int i, int j)
    {
        byte data[] = new byte[i];
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int k = 0;
        int l = data.length;
        try
        {
            datainputstream.skipBytes(j);
            int i1;
            while((i1 = datainputstream.read(data, k, l)) != l) {
                l -= i1;
                k += i1;
            }
            datainputstream.close();
        }
        catch(Exception exception)
        {
            try
            {
                datainputstream.close();
            }
            catch(Exception exception1) { }
            return null;
        }
        return data;
    }

    private byte[] findResourceBytes(String s)
    {
        int i = -1;
        if(listNames == null)
        {
            return null;
        }
        int j = 0;
        for(int k = 0; k < s.length(); k++)
        {
            if(s.charAt(k) == '/')
            {
                j = k + 1;
            }
        }

        s = s.substring(j);
        for(int l = 0; l < listNames.length; l++)
        {
            if(listNames[l].equals(s))
            {
                i = l;
            }
        }

        if(i < 0)
        {
            return null;
        } else
        {
            return readBytes(ownerClass.getResourceAsStream(resourceName), listLengths[i], listOffsets[i]);
        }
    }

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

    private static int atanApprox(int ratio)
    {
        return (120 + 373 * ratio - ratio * ratio) / 602;
    }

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
        int i = Math.abs(y);
        int j = Math.abs(x);
        int k = j <= i ? 90 - atanApprox((100 * j) / i) : atanApprox((100 * i) / j);
        if(x < 0)
        {
            k = 180 - k;
        }
        if(y < 0 && k != 0)
        {
            k = 360 - k;
        }
        return k;
    }

    public static int sign(int i)
    {
        if(i > 0)
        {
            return 1;
        }
        return i >= 0 ? 0 : -1;
    }

    public static int isqrt(long l)
        throws ArithmeticException
    {
        if(l < 0L)
        {
            throw new ArithmeticException("");
        }

        if(l < 3L)
        {
            return l == 0L ? 0 : 1;
        }
        long l1;

        long l2 = l1 = l - 1L;

        // Newton iteration until the estimate stops changing
        for(long l3 = 0L; l2 != l3; l3 = l2, l2 = l2 + l1 / l3 + 1L >> 1) { }
        return (int)l2;
    }

    public final boolean openRecordStore(String s)
    {
        try
        {
            recordStore = RecordStore.openRecordStore(s, true);
        }
        catch(Exception exception)
        {
            return false;
        }
        return true;
    }

    public final int getRecordCount()
    {
        int j=-1;
        try
        {
            j = recordStore.getNumRecords();
        }
        catch(Exception exception) { }
        return j;
    }

    public final void addRecord(byte data[])
    {
        try
        {
            recordStore.addRecord(data, 0, data.length);
        }
        catch(Exception exception) { }
    }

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

    private static int parseIntOr(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch(NumberFormatException numberformatexception)
        {
            return -1;
        }
    }

    private int readByte()
    {
        bufferPos++;
        if(bufferPos > bufferFill)
        {
            int l=0;
            try
            {
                if((l = inputStream.read(buffer)) == -1 | l == 0)
                {
                    return -1;
                }
            }
            catch(Exception exception) {
            	return 0;
            }
            bufferBase = bufferFill + bufferSize;
            bufferFill += l;
        }
        return buffer[(bufferPos - bufferBase) + bufferSize - 1];
    }

    final String readLine()
    {
    	byte lineBytes[] = new byte[2048];
        char c = '\0';
        int i = 0;
        int j = -2;
        while(c != '\n' && c != '\r' && j != -1 && j != 0) 
        {
            if((j = readByte()) == -1 | j == 0)
            {
                endOfStream = true;
            }
            if((c = (char)j) != '\n' && c != '\r' && j != -1 && j != 0)
            {
                lineBytes[i] = (byte)j;
                i++;
            }
        }
        readByte();
        String s;
        try
        {
            // UTF-8 byte order mark
            if(lineBytes[0] == -17 & lineBytes[1] == -69 & lineBytes[2] == -65)
            {
                encoding = "UTF-8";
                s = new String(lineBytes, 3, i - 3, encoding);
            } else
            if(encoding.equals("UTF-8"))
            {
                s = new String(lineBytes, 0, i, "UTF-8");
            } else
            {
                s = new String(lineBytes, 0, i);
            }
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            s = new String(lineBytes, 0, i);
        }
        return s;
    }

    private int loadResource(String s)
    {
        int j=-2;
        int i = 0;
        buffer = null;
        inputStream = null;
        System.gc();
        buffer = new byte[bufferSize];
        inputStream = getClass().getResourceAsStream(s.toLowerCase());
        if(inputStream == null)
        {
            return 0;
        }
        try
        {
            while(j != -1 & j != 0) 
            {
                if((j = inputStream.read(buffer)) != -1)
                {
                    i += j;
                }
            }
            inputStream.close();
        }
        catch(IOException ioexception)
        {
            inputStream = null;
            return 0;
        }
        return i;
    }

    public final byte[] readResource(String s)
    {
        int j=-2;
        int i = 0;
        if(!openResource(s))
        {
            return null;
        }
        byte data[] = new byte[resourceLength];
        try
        {
            while(j != -1 & j != 0) 
            {
                if((j = inputStream.read(data, i, resourceLength - i)) != -1)
                {
                    i += j;
                }
            }
        }
        catch(IOException ioexception) { }
        closeResource();
        return data;
    }

    final boolean openResource(String s)
    {
        endOfStream = false;
        encoding = "ISO-LATIN-1";
        bufferFill = 0;
        bufferPos = 0;
        bufferBase = 0;
        inputStream = null;
        if((resourceLength = loadResource(s.toLowerCase())) == 0)
        {
            return false;
        }
        inputStream = getClass().getResourceAsStream(s.toLowerCase());
        if(inputStream == null)
        {
            return false;
        }
        buffer = null;
        buffer = new byte[bufferSize];
        return true;
    }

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

    // Returns the i-th (1-based) field of s separated by c; -1 returns the whole string
    private static String splitField(String s, int i, char c)
    {
        int j = 0;
        int k = 0;
        if(i == -1)
        {
            return s;
        }
        for(int i1 = 0; i1 < s.length(); i1++)
        {
            if((s.charAt(i1) == c | i1 == s.length() - 1))
            {
                k++;
                if(i == k)
                {
                    if(i1 == s.length() - 1)
                    {
                        return s.substring(j, i1 + 1);
                    } else
                    {
                        return s.substring(j, i1);
                    }
                }
                j = i1 + 1;
            }
        }

        return "";
    }

    public final void loadFontList()
    {
        int j;
        int l;
        int i1;
        String lines[] = new String[7];
        j = l = i1 = 0;
        for(openResource("/fontlist"); !endOfStream; lines[j++] = readLine());
        closeResource();
        for(int k = 0; k < j; k++)
        {
            String s = lines[k];
            if(s.substring(0, 3).equals("GFX"))
            {
                loadFontImage(k, s.substring(5, s.length() - 1));
            } else
            if(s.substring(0, 3).equals("SYS"))
            {
                String s1 = s.substring(4, s.length());
                l = parseIntOr(splitField(s1, 1, ','));
                i1 = parseIntOr(splitField(s1, 2, ','));
                String field = "X";
                int i2 = 3;
                int j2 = 0;
                int k2 = 0;
                while(field != "") 
                {
                	if((field = splitField(s1, i2, ',')).equals("S"))
                    {
                        k2 = Font.FACE_SYSTEM;
                    }
                    if(field.equals("M"))
                    {
                        k2 = Font.FACE_MONOSPACE;
                    }
                    if(field.equals("P"))
                    {
                        k2 = Font.FACE_PROPORTIONAL;
                    }
                    if(field.equals("B"))
                    {
                        j2 |= Font.STYLE_BOLD;
                    }
                    if(field.equals("U"))
                    {
                        j2 |= Font.STYLE_UNDERLINED;
                    }
                    if(field.equals("I"))
                    {
                        j2 |= Font.STYLE_ITALIC;
                    }
                    i2++;
                }
                setFont(k, k2, j2, findFontSize(k2, j2, l, i1));
            }
        }

        fontsLoaded = true;
    }

    // Picks the system font size whose height is closest to l without exceeding k1
    private static int findFontSize(int i, int k, int l, int k1)
    {
        int l1 = 0;
        int j1 = 0;
        int j2 = 1000;
        for(int k3 = 0; k3 < 3; k3++)
        {
            Font font;
            if(Math.abs((font = Font.getFont(i, k, l1)).getHeight() - l) < j2 && font.getHeight() <= k1)
            {
                j2 = Math.abs(font.getHeight() - l);
                j1 = l1;
            }
            l1 += 8;
        }

        return j1;
    }

    private void setFont(int i, int k, int l, int i1)
    {
        fonts[i] = Font.getFont(k, l, i1);
        fontHeights[i] = (short)fonts[i].getHeight();
    }

    private void loadFontImage(int i, String s)
    {
        fonts[i] = null;
        try
        {
            fontImages[i] = Image.createImage(s);
        }
        catch(IOException ioexception)
        {
            return;
        }
        charWidths[i] = new short[112];
        charOffsets[i] = new short[112];
        fontHeights[i] = (short)(fontImages[i].getHeight() / 15);
        openResource((new StringBuffer()).append(s.substring(0, s.length() - 3)).append("fnt").toString());
        int j = 0;
        int l = 0;
        for(int j1 = 0; j1 < 14; j1++)
        {
        	int i1;
            for(int k = i1 = 0; k < 8; k++)
            {
                charWidths[i][j] = (short)readByte();
                charOffsets[i][j] = (short)i1;
                i1 += charWidths[i][j];
                j++;
            }

        }

        closeResource();
    }

    public final void setFont(int i)
    {
        if(fonts[i] != null)
        {
            graphics.setFont(fonts[i]);
        }
        lineHeight = fontHeights[i];
        halfLineHeight = lineHeight >> 1;
        currentFont = i;
    }

    public final int textWidth(String s, int i)
    {
        if(fonts[currentFont] == null)
        {
            int j = 0;
            int k = s.length();
            int l=0;
            for(int i1 = 0; i1 < k; i1++)
            {
                l = toAsciiBase(s.charAt(i1)) - 32;
                j += charWidths[currentFont][l] + i;
            }

            return j;
        } else
        {
            return fonts[currentFont].stringWidth(s);
        }
    }

    public final int measureText(String s)
    {
        return textWidth(s, 0);
    }

    private static int toAsciiBase(int i)
    {
        char c = (char)i;
        if(i >= 192 & i <= 197)
        {
            c = 'A';
        } else
        if(i >= 199 & i <= 199)
        {
            c = 'C';
        } else
        if(i >= 200 & i <= 203)
        {
            c = 'E';
        } else
        if(i >= 204 & i <= 207)
        {
            c = 'I';
        } else
        if(i >= 209 & i <= 209)
        {
            c = 'N';
        } else
        if(i >= 210 & i <= 214)
        {
            c = 'O';
        } else
        if(i >= 217 & i <= 220)
        {
            c = 'U';
        } else
        if(i >= 221 & i <= 221)
        {
            c = 'Y';
        } else
        if(i >= 224 & i <= 229)
        {
            c = 'a';
        } else
        if(i >= 231 & i <= 231)
        {
            c = 'c';
        } else
        if(i >= 232 & i <= 235)
        {
            c = 'e';
        } else
        if(i >= 236 & i <= 239)
        {
            c = 'i';
        } else
        if(i >= 241 & i <= 241)
        {
            c = 'n';
        } else
        if(i >= 242 & i <= 246)
        {
            c = 'o';
        } else
        if(i >= 249 & i <= 252)
        {
            c = 'u';
        } else
        if(i >= 253 & i <= 255)
        {
            c = 'y';
        } else
        if(i == 161)
        {
            c = '\200';
        } else
        if(i == 181)
        {
            c = '\201';
        } else
        if(i == 198)
        {
            c = '\202';
        } else
        if(i == 230)
        {
            c = '\203';
        } else
        if(i == 191)
        {
            c = '\204';
        } else
        if(i == 223)
        {
            c = '\205';
        }
        return c;
    }

    private static int accentIndex(int i)
    {
        int j = 0;
        if(i == 192 | i == 200 | i == 204 | i == 210 | i == 217 | i == 224 | i == 232 | i == 236 | i == 242 | i == 249)
        {
            j = 136;
        } else
        if(i == 193 | i == 201 | i == 205 | i == 211 | i == 218 | i == 221 | i == 225 | i == 233 | i == 237 | i == 243 | i == 250 | i == 253)
        {
            j = 137;
        } else
        if(i == 194 | i == 202 | i == 206 | i == 212 | i == 219 | i == 226 | i == 234 | i == 238 | i == 244 | i == 251)
        {
            j = 138;
        } else
        if(i == 199 | i == 231)
        {
            j = 139;
        } else
        if(i == 196 | i == 203 | i == 207 | i == 214 | i == 220 | i == 228 | i == 235 | i == 239 | i == 246 | i == 252 | i == 255)
        {
            j = 140;
        } else
        if(i == 197 | i == 229)
        {
            j = 141;
        } else
        if(i == 195 | i == 209 | i == 213 | i == 227 | i == 241 | i == 245 | i == 234 | i == 238 | i == 244 | i == 251)
        {
            j = 142;
        }
        return j;
    }

    private int drawGlyph(int i, int j, int k, int l, boolean flag, int i1)
    {
        if(i > 128)
        {
            int l1 = accentIndex(i) - 32;
            i = toAsciiBase(i) - 32;
            if(!flag)
            {
                j -= charWidths[currentFont][i] + i1;
            }
            if(l1 > 0)
            {
                graphics.setClip(j, k - (l >> 1), charWidths[currentFont][l1], l << 1);
                graphics.drawImage(fontImages[currentFont], j - charOffsets[currentFont][l1], (k - (l1 >> 3) * l) - (l >> 1), Graphics.TOP | Graphics.LEFT);
            }
        } else
        {
            i -= 32;
            if(!flag)
            {
                j -= charWidths[currentFont][i] + i1;
            }
        }
        graphics.setClip(j, k, charWidths[currentFont][i], l);
        graphics.drawImage(fontImages[currentFont], j - charOffsets[currentFont][i], k - (i >> 3) * l, Graphics.TOP | Graphics.LEFT);
        if(flag)
        {
            k = j + charWidths[currentFont][i] + i1;
        } else
        {
            k = j;
        }
        return k;
    }

    private void drawSpacedString(String s, int i, int j, int k, int l)
    {
        int i1;
        int l6;
        int i2;
        short lineH = fontHeights[currentFont];
        i1 = s.length();
        if((k & Graphics.BASELINE) != 0)
        {
            j -= charWidths[currentFont][111];
        } else
        if((k & Graphics.BOTTOM) != 0)
        {
            j -= lineH;
        }
        if((k & Graphics.HCENTER) != 0)
        {
            i -= textWidth(s, l) >> 1;
        }
        if((k & Graphics.RIGHT) != 0)
        {
            for(i2 = i1 - 1; i2 >= 0; i2--)
            {
                i = drawGlyph(s.charAt(i2), i, j, lineH, false, l);
            }

        } else
        {
            for(l6 = 0; l6 < i1; l6++)
            {
                i = drawGlyph(s.charAt(l6), i, j, lineH, true, l);
            }

        }
    }

    public final void drawText(String s, int i, int j, int k, int l)
    {
        if((k & Graphics.VCENTER) != 0)
        {
            k &= ~Graphics.VCENTER;
            k |= Graphics.TOP;
            j -= halfLineHeight;
        }
        if(fonts[currentFont] == null)
        {
            drawSpacedString(s, i, j, k, l);
        } else
        {
            graphics.drawString(s, i, j, k);
        }
    }

    public final void drawTextAt(String s, int i, int j, int k)
    {
        drawText(s, i, j, k, 0);
    }

    public Class ownerClass;
    public static boolean smallScreen = false;
    public static boolean fullLinesOnly = false;
    public int width;
    public int height;
    public int centerX;
    public int centerY;
    public int currentFont;
    public int resourceLength;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public Graphics graphics;
    public Image backBuffer;
    public RecordStore recordStore;
    public Random random;
    public byte sinTable[];
    private boolean useBackBuffer = false;
    private boolean positiveKeyState[] = new boolean[300];
    private boolean negativeKeyState[] = new boolean[300];
    public boolean gameActionDown[] = new boolean[20];
    public Image bobImages[] = new Image[100];
    public boolean paused;
    public boolean inMenu;
    public long pauseStartTime;
    public long pausedTotal;
    public MainPRG game;
    private Font fonts[];
    private Image fontImages[];
    public short charWidths[][];
    public short charOffsets[][];
    public short fontHeights[];
    public int lineHeight;
    public int halfLineHeight;
    public boolean fontsLoaded;
    public byte buffer[];
    public int bufferSize;
    public InputStream inputStream;
    public boolean endOfStream;
    public String encoding;
    public int bufferPos;
    public int bufferFill;
    public int bufferBase;
    private static long crcTable[] = new long[256];
    private boolean crcTableReady;
    public String resourceName;
    public String listNames[];
    public int listLengths[];
    public int listOffsets[];

}
