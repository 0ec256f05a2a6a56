/*
 * Holds one AWT image and notifies registered observers each time setImage replaces it; the
 * constructor sets it without notifying.
 */
package LanvaVex.Controller;

import java.awt.Image;
import java.util.Observable;

public class Picture extends Observable
{
    private Image image = null;
    public Picture(Image img)
    {
        image=img;
    }
    public void setImage(Image img)
    {
        image=img;
        setChanged();
        notifyObservers();
    }
    public Image getImage()
    {
        return image;
    }
}
