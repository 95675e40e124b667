/*
 * Mouse position and wheel delta for mouse events, fixed at construction; the constructor's delta
 * argument becomes the wheel delta. When the suggestion service cancels a mouse down,
 * InputMethodService keeps its typing state instead of clearing it.
 */
package telrezo.platform;

import dortazo.CancelEventArgs;

public class MouseEventArgs extends CancelEventArgs
{
    private int x;
    public final int getX()
    {
        return x;
    }
    private void setX(int x)
    {
        this.x = x;
    }

    private int y;
    public final int getY()
    {
        return y;
    }
    private void setY(int y)
    {
        this.y = y;
    }

    private int wheelDelta;
    public final int getWheelDelta()
    {
        return wheelDelta;
    }
    private void setWheelDelta(int wheelDelta)
    {
        this.wheelDelta = wheelDelta;
    }

    public MouseEventArgs(int x, int y, int delta)
    {
        setX(x);
        setY(y);
        setWheelDelta(delta);
    }
}
