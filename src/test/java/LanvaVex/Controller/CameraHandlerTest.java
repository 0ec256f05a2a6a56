/*
 * Checks CameraHandler against two pictures served as cameras by reading the images it returns
 * rather than its internal state. Each test opens a device through live, which also requires
 * InitSetup to succeed, then inspects processed or captured frames with bounds, which finds the
 * red face outline and the green crop and eye outlines by colour. The draw and crop switches are
 * set between opening a device and capturing, and the handler is disposed after every test.
 */
package LanvaVex.Controller;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

// Runs on the stand-in camera: stubs/cameras holds car1.jpg (camera 0, no face) and mona.png (camera 1, a face).
public class CameraHandlerTest {
    private static final int RED = 0xFF0000, GREEN = 0x00FF00;
    private CameraHandler camera = new CameraHandler();

    @After
    public void release() {
        // Releases the device after each test so no test leaves one open for the next.
        camera.Dispose();
    }

    // the bounds of the pixels of about one colour (the lines are antialiased), null when there is none
    private static Rectangle bounds(BufferedImage image, int rgb) {
        Rectangle found = null;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getRGB(x, y), distance = 0;
                // Sums the absolute differences of the blue, green and red bytes; a pixel 0xF01010
                // against RED gives 16 + 16 + 15 = 47, under 60, so it counts as red.
                for (int shift = 0; shift < 24; shift += 8)
                    distance += Math.abs((pixel >> shift & 0xFF) - (rgb >> shift & 0xFF));
                if (distance < 60) {
                    if (found == null)
                        found = new Rectangle(x, y, 1, 1);
                    else
                        found.add(new Rectangle(x, y, 1, 1));
                }
            }
        return found;
    }

    private BufferedImage live(int device) {
        // An empty string from InitSetup means the device opened; any other text is its error.
        assertEquals("", camera.InitSetup(device));
        assertTrue(camera.DeviceFound);
        return camera.getProcessFrame().getBufferedImage();
    }

    @Test
    public void cameraListNamesThePicturesOfTheCameraFolder() {
        assertArrayEquals(new String[] {"car1.jpg", "mona.png"}, camera.getCameraList());
    }

    @Test
    public void liveFrameShowsTheFaceInRedWithTheCropRegionAndEyesInGreen() {
        BufferedImage frame = live(1);
        Rectangle face = bounds(frame, RED), green = bounds(frame, GREEN);
        assertNotNull(face);
        // The crop region is drawn around the face, so its green bounds must enclose the red ones
        // and be strictly larger.
        assertTrue(green.contains(face) && !green.equals(face));
        // Shrinking by one pixel on each side leaves out the red outline, so green found there is
        // taken as the eye marks.
        BufferedImage eyes = frame.getSubimage(face.x + 1, face.y + 1, face.width - 2, face.height - 2);
        assertNotNull(bounds(eyes, GREEN));
    }

    @Test
    public void noRectangleOnAPictureWithoutFace() {
        BufferedImage frame = live(0);
        assertNull(bounds(frame, RED));
        assertNull(bounds(frame, GREEN));
    }

    @Test
    public void aMissingCameraReturnsTheErrorAndGivesNoFrame() {
        // Device 7 lies past the two pictures, so InitSetup must report an error.
        assertNotEquals("", camera.InitSetup(7));
        assertFalse(camera.DeviceFound);
        assertNull(camera.getProcessFrame());
        camera.isAutoCrop = true;
        // With no device, Capture must give null even when auto crop is on.
        assertNull(camera.Capture());
    }

    @Test
    public void drawSwitchesTurnTheFaceAndEyeRectanglesOff() {
        Rectangle face = bounds(live(1), RED);
        camera.isDrawFaceROI = false;
        camera.isDrawEye = false;
        BufferedImage frame = camera.getProcessFrame().getBufferedImage();
        assertNull(bounds(frame, RED));
        // No green inside the old face area means no eyes are drawn, while the green found
        // elsewhere shows the crop region is still drawn.
        assertNull(bounds(frame.getSubimage(face.x, face.y, face.width, face.height), GREEN));
        assertNotNull(bounds(frame, GREEN));
    }

    @Test
    public void captureGivesTheWholeFrameWithoutRectangles() {
        live(1);
        BufferedImage captured = camera.Capture().getBufferedImage();
        // 500 by 756 is the full frame of camera 1, so nothing was cut.
        assertEquals(500, captured.getWidth());
        assertEquals(756, captured.getHeight());
        assertNull(bounds(captured, RED));
    }

    @Test
    public void autoCropCutsTheCropRegionAroundTheFace() {
        Rectangle crop = bounds(live(1), GREEN);
        BufferedImage whole = camera.getFrame().getBufferedImage();
        camera.isAutoCrop = true;
        BufferedImage cropped = camera.Capture().getBufferedImage();
        // The outline's pixel bounds span one pixel more each way than the cut image, so an
        // outline 301 by 401 pixels gives a 300 by 400 crop, the 0.75 ratio checked next.
        assertEquals(crop.width - 1, cropped.getWidth());
        assertEquals(crop.height - 1, cropped.getHeight());
        assertEquals(0.75, (double) cropped.getWidth() / cropped.getHeight(), 0.01);
        // The crop starts at the outline's top-left corner, so pixel (10,10) of the cut must match
        // the whole frame offset by crop.x and crop.y.
        assertEquals(whole.getRGB(crop.x + 10, crop.y + 10), cropped.getRGB(10, 10));
    }

    @Test
    public void autoCropWithoutFaceGivesTheWholeFrame() {
        live(0);
        camera.isAutoCrop = true;
        BufferedImage captured = camera.Capture().getBufferedImage();
        // Without a face, auto crop falls back to camera 0's full 1024 by 680 frame.
        assertEquals(1024, captured.getWidth());
        assertEquals(680, captured.getHeight());
    }
}
