package unnamed;

import java.util.Vector;

// The texts of one language: line N of the file is text N
public final class TextResources
{

    public TextResources(GameCanvas gamecanvas, String s)
    {
        canvas = gamecanvas;
        lines = loadLines(s);
    }

    public final String[] loadLines(String s)
    {
        Vector vector = new Vector();
        if(canvas.openResource(s))
        {
            while(!canvas.endOfStream)
            {
                vector.addElement(canvas.readLine());
            }
            canvas.closeResource();
        }
        String result[] = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    public final String get(int i)
    {
        if(i < 0 || i >= lines.length)
        {
            return "NULL";
        }
        return lines[i];
    }

    public final int indexOf(String s)
    {
        for(int i = 0; i < lines.length; i++)
        {
            if(lines[i].equals(s))
            {
                return i;
            }
        }

        return -1;
    }

    private GameCanvas canvas;
    private String lines[];
}
