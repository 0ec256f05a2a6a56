// Stand-in for JavaCV's VideoInputFrameGrabber, which grabs from videoInput's DirectShow cameras on
// Windows only: camera N is the N-th picture of videoInputLib's camera folder, read with OpenCV,
// and every grab returns that picture as the camera's frame.
package org.bytedeco.javacv;

import java.io.File;

import org.bytedeco.javacpp.opencv_core.IplImage;
import org.bytedeco.javacpp.opencv_highgui;
import org.bytedeco.javacpp.videoInputLib.videoInput;

public class VideoInputFrameGrabber extends FrameGrabber {
    private int deviceNumber;
    private IplImage image = null;

    public static String[] getDeviceDescriptions() {
        String[] descriptions = new String[videoInput.listDevices()];
        for (int i = 0; i < descriptions.length; i++)
            descriptions[i] = videoInput.getDeviceName(i).getString();
        return descriptions;
    }
    /**
     * Does nothing here; JavaCV's version loads the native videoInput library and throws when that
     * fails.
     */
    public static void tryLoad() {}

    public VideoInputFrameGrabber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }
    public void start() throws Exception {
        File[] cameras = videoInput.cameras();
        if (this.deviceNumber < 0 || this.deviceNumber >= cameras.length)
            throw new Exception("videoInput found no camera number " + this.deviceNumber + ".");
        this.image = opencv_highgui.cvLoadImage(cameras[this.deviceNumber].getPath());
        if (this.image == null)
            throw new Exception("videoInput could not read " + cameras[this.deviceNumber].getName() + ".");
    }
    public void stop() {
        release();
    }
    public void trigger() {}
    public IplImage grab() throws Exception {
        if (this.image == null)
            throw new Exception("The camera is not started.");
        return this.image;
    }
    public void release() {
        if (this.image != null)
            this.image.release();
        this.image = null;
    }
}
