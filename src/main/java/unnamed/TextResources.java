/*
 * Reads a text resource line by line through the canvas's resource reader into an array, then
 * looks texts up by line index or by exact text.
 */
package unnamed;

import java.util.Vector;

// The texts of one language: line N of the file is text N
public final class TextResources
{

    public TextResources(GameCanvas gamecanvas, String path)
    {
        canvas = gamecanvas;
        lines = loadLines(path);
    }

    /**
     * A path that cannot be opened gives an empty array, so every later get returns "NULL".
     */
    public final String[] loadLines(String path)
    {
        Vector lineList = new Vector();
        if(canvas.openResource(path))
        {
            while(!canvas.endOfStream)
            {
                lineList.addElement(canvas.readLine());
            }
            canvas.closeResource();
        }
        String result[] = new String[lineList.size()];
        lineList.copyInto(result);
        return result;
    }

    public final String get(int index)
    {
        if(index < 0 || index >= lines.length)
        {
            // An out-of-range index gives the literal text "NULL" instead of throwing.
            return "NULL";
        }
        return lines[index];
    }

    public final int indexOf(String text)
    {
        for(int i = 0; i < lines.length; i++)
        {
            if(lines[i].equals(text))
            {
                return i;
            }
        }

        // Only an exact, case-sensitive match counts; the first matching line wins.
        return -1;
    }

    private GameCanvas canvas;
    private String lines[];
}
