// Stand-in for the Nokia phone's own UI API, which no registry serves: a full-screen canvas,
// so that the soft keys reach keyPressed as -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
