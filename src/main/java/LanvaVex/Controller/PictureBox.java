/*
 * Swing panel that shows an image in a top-left aligned label, scaled to the panel's size.
 * setImage stores the image in an internal Picture, whose notification calls update, which
 * rescales the image and sets the label icon.
 */
package LanvaVex.Controller;

import java.awt.Image;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PictureBox extends JPanel implements Observer
{
    private Image img;
    private Picture picture = null;
    private JLabel lblImage;
    private ImageIcon iconImage = new ImageIcon();

    public PictureBox ()
    {
        lblImage = new JLabel("");
        lblImage.setHorizontalAlignment(SwingConstants.LEFT);
        lblImage.setVerticalAlignment(SwingConstants.TOP);

        picture = new Picture(img);
        picture.addObserver(this);
        add (lblImage);             

    }
    public void setImage(Image image)
    {
         picture.setImage(image);
    }
    public Image getImage()
    {
        return picture.getImage();
    }

    @Override
    public void update(Observable obs, Object object)
    {
        // Scaling uses the panel's current size, so setSize must be applied before the first image
        // arrives; update runs on whichever thread called setImage.
        Image t=picture.getImage().getScaledInstance(getWidth(), getHeight(), Image.SCALE_DEFAULT);
        lblImage.setIcon(new ImageIcon(t));
        double theta=0.0;
        int x=0;
        int y=0;
    }
}
