/*
 * Drives the StreamViewer window through its real Swing components, finding buttons by their text
 * and other controls by type with all, and clicking them on the event thread. Most tests select
 * mona.png, start the stream and capture a frame, then check the captured picture, the file Save
 * writes, the error box text, or that Stop and closing the window end the stream thread and
 * release the camera. Private fields are reached by reflection where the state is not exposed, and
 * any window a test opens is closed and disposed afterwards.
 */
package LanvaVex.Views;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import LanvaVex.MainApp;
import LanvaVex.Controller.CameraHandler;
import LanvaVex.Controller.PictureBox;

// Runs on the stand-in camera: stubs/cameras holds car1.jpg and mona.png.
public class StreamViewerTest {
    private StreamViewer viewer;

    @After
    public void close() throws Exception {
        if (viewer != null) {
            // Closing first stops the stream and releases the camera, then the window is disposed.
            viewer.windowClosing(null);
            viewer.dispose();
        }
    }

    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Recurses into every container, so controls nested in panels are found too, in component
        // order.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    private void click(String text) throws Exception {
        // invokeAndWait returns only after the click's handler has run on the event thread, so its
        // effects can be checked on the next line; an unknown text fails here with a
        // NullPointerException.
        SwingUtilities.invokeAndWait(button(text)::doClick);
    }

    private AbstractButton button(String text) {
        for (AbstractButton button : all(viewer, AbstractButton.class))
            if (button.getText().equals(text))
                return button;
        return null;
    }

    // opens the window on mona.png and captures a frame
    private PictureBox capture() throws Exception {
        viewer = new StreamViewer("Face Detection");
        SwingUtilities.invokeAndWait(() -> all(viewer, JComboBox.class).get(0).setSelectedItem("mona.png"));
        click("Start");
        click("Capture this Frame");
        // The second PictureBox holds the captured frame; the first shows the live stream, which
        // the Stop test relies on.
        return all(viewer, PictureBox.class).get(1);
    }

    @Test
    public void mainOpensTheWindowWithItsControls() throws Exception {
        MainApp.main(new String[0]);
        for (Frame frame : Frame.getFrames())
            if (frame.isVisible() && frame.getTitle().equals("Face Detection"))
                viewer = (StreamViewer) frame;
        // An empty task flushes the events queued before it, so the window's size and controls are
        // settled before they are read.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(900, viewer.getWidth());
        assertEquals(720, viewer.getHeight());
        for (String text : new String[] {"Start", "Capture this Frame", "Save", "Auto Crop", "Eye Draw", "Face Region Draw"})
            assertNotNull(text, button(text));
        assertTrue(button("Eye Draw").isSelected() && button("Face Region Draw").isSelected());
        assertEquals(2, all(viewer, JComboBox.class).get(0).getItemCount());
        assertEquals(2, all(viewer, PictureBox.class).size());
        assertEquals(1, all(viewer, JTextArea.class).size());
    }

    @Test
    public void saveWritesTheCapturedPictureToTheChosenFile() throws Exception {
        BufferedImage captured = (BufferedImage) capture().getImage();
        File file = File.createTempFile("capture", ".jpg");
        // Only the unused path is kept, so Save has to create the file itself.
        file.delete();
        // invokeLater, because the file dialog is modal and would keep invokeAndWait from
        // returning.
        SwingUtilities.invokeLater(button("Save")::doClick);
        JFileChooser chooser = null;
        // Polls every 100 ms for up to 600 rounds, about a minute, until a visible window holds
        // the chooser.
        for (int wait = 0; chooser == null && wait < 600; wait++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window.isVisible() && !all(window, JFileChooser.class).isEmpty())
                    chooser = all(window, JFileChooser.class).get(0);
        }
        JFileChooser shown = chooser;
        SwingUtilities.invokeAndWait(() -> {// on the event thread, so that Save has written the file by the next event
            shown.setSelectedFile(file);
            shown.approveSelection();
        });
        // Runs after Save's handler, so the file is fully written before it is read.
        SwingUtilities.invokeAndWait(() -> {});
        BufferedImage saved = ImageIO.read(file);
        assertEquals(captured.getWidth(), saved.getWidth());
        assertEquals(captured.getHeight(), saved.getHeight());
        // The reader is chosen from the file's bytes, so this checks the content is JPEG whatever
        // the extension.
        assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(file)).next().getFormatName());
        file.delete();
    }

    @Test
    public void captureWithoutStreamAndSaveWithNothingCapturedSaySoInTheErrorBox() throws Exception {
        viewer = new StreamViewer("Face Detection");
        click("Capture this Frame");
        // With no stream started, Capture must put a message starting with Capture Error in the
        // window's single text area.
        assertTrue(all(viewer, JTextArea.class).get(0).getText().startsWith("Capture Error"));
        click("Save");
        assertTrue(all(viewer, JTextArea.class).get(0).getText().startsWith("Save Error"));
    }

    @Test
    public void stopEndsTheStreamThreadEvenInTheMiddleOfAFrame() throws Exception {
        capture();
        // processor holds the stream thread and picture the object the live PictureBox
        // synchronizes on; both are private.
        Field processor = StreamViewer.class.getDeclaredField("processor"), picture = PictureBox.class.getDeclaredField("picture");
        processor.setAccessible(true);
        picture.setAccessible(true);
        Thread stream = (Thread) processor.get(viewer);
        synchronized (picture.get(all(viewer, PictureBox.class).get(0))) {// holds the stream thread at its next live picture
            // Waits until the stream thread is blocked on this lock, that is, stuck partway
            // through a frame.
            while (stream.getState() != Thread.State.BLOCKED)
                Thread.sleep(10);
            // Clicked later so Stop runs while this thread still holds the lock; the two-second
            // hold makes Stop face a stream stopped mid-frame.
            SwingUtilities.invokeLater(button("Stop")::doClick);
            Thread.sleep(2000);
        }
        SwingUtilities.invokeAndWait(() -> {});
        // Once the lock is released and pending events have run, the thread must have ended and
        // the button must read Start again.
        assertFalse(stream.isAlive());
        assertNotNull(button("Start"));
    }

    @Test
    public void closingTheWindowStopsTheStreamAndReleasesTheCamera() throws Exception {
        capture();
        assertTrue(viewer.Streamming);
        viewer.windowClosing(null);
        assertFalse(viewer.Streamming);
        Field controller = StreamViewer.class.getDeclaredField("controller");
        controller.setAccessible(true);
        // A null frame from the controller shows the camera was released.
        assertNull(((CameraHandler) controller.get(viewer)).getFrame());
        viewer.dispose();
        // Cleared so the After method does not close the window a second time.
        viewer = null;
    }
}
