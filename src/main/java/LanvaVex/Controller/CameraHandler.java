/*
 * Wraps one webcam and two Haar cascades, one for faces and one for eyes. InitSetup loads the
 * cascades and opens the chosen device, setting DeviceFound, which getFrame checks before every
 * grab; Dispose stops the device. getProcessFrame grabs a frame and finds faces on a grayscale
 * copy, then finds eyes inside each face, and draws the chosen rectangles onto a clone. Capture
 * returns a raw frame, or, when isAutoCrop is set, the 3x4 region around the first face, which
 * getCroppedImage cuts out using getCropROI. The two synchronized methods share the one grabber,
 * so calls to them from different threads take turns on it.
 */
package LanvaVex.Controller;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgproc;
import org.bytedeco.javacpp.opencv_objdetect;
import org.bytedeco.javacpp.videoInputLib;

public class CameraHandler {
    /**
     * These are relative paths, so cvLoad resolves them against the process working directory; the
     * cascades load only when the program runs from a directory that contains lib.
     */
    private String classifierFaceXmlfile = "lib/haarcascade_frontalface_alt_tree.xml";
    private String classifierEyeXmlfile = "lib/haarcascade_eye.xml";
    /**
     * These stay null until InitSetup runs; a failed load leaves a wrapper whose isNull() is true
     * rather than a Java null.
     */
    private opencv_objdetect.CvHaarClassifierCascade classifierFace = null;
    private opencv_objdetect.CvHaarClassifierCascade classifierEye = null;
    private FrameGrabber Camera = null;

    /**
     * Set by InitSetup and read by getFrame, and by callers to learn whether the device opened.
     */
    public boolean DeviceFound = false;
    /**
     * These drawing and cropping switches are read on each getProcessFrame or Capture call, so a
     * change applies from the next frame.
     */
    public boolean isDrawFaceROI = true;
    public boolean isDrawEye = true;
    public boolean isDrawCropROI=true;
    public boolean isAutoCrop=false;

    
    public CameraHandler() {
        // Preload the opencv_objdetect module.
        Loader.load(opencv_objdetect.class);
    }

    /**
     * Asks the videoInput library for the device count and names. Array index i matches the
     * deviceIndex that InitSetup expects, and the array is empty when no device is listed.
     */
    public String[] getCameraList()
    {
        int n=videoInputLib.videoInput.listDevices();
        String[] info=new String[n];
        
        for(int i=0;i<n;i++)
        {
            info[i]=videoInputLib.videoInput.getDeviceName(i).getString();
        }
        return info;
    }
    /**
     * Reloads both cascades, then creates and starts the default grabber for deviceIndex. Returns
     * an empty string on success or the grabber exception's message on failure, with DeviceFound
     * set to match.
     */
    public String InitSetup(int deviceIndex)
    {
        LoadClassifierXML();
        String ee="";

        try {
            this.Camera = FrameGrabber.createDefault(deviceIndex);
            this.Camera.start();
            this.DeviceFound=true;
        } catch (FrameGrabber.Exception e) {
            this.DeviceFound=false;
            System.out.println(e.getMessage());
            ee=e.getMessage();
        }

        return ee;
    }
    /**
     * A cascade that fails to load is only reported on the console; detection later runs with
     * whatever wrapper was stored.
     */
    private void LoadClassifierXML()
    {
        
        this.classifierFace = new opencv_objdetect.CvHaarClassifierCascade(opencv_core.cvLoad(this.classifierFaceXmlfile));
        if (this.classifierFace.isNull()) {
            System.out.println("Face classifier load failed.");
        }

        this.classifierEye = new opencv_objdetect.CvHaarClassifierCascade(opencv_core.cvLoad(this.classifierEyeXmlfile));
        if(this.classifierEye.isNull())
        {
            System.out.println("Eye classifier load failed");
        }

    }
    /**
     * Returns null when no device is open or when grab throws, because the exception is swallowed;
     * callers must check for null.
     */
    public opencv_core.IplImage getFrame()
    {
        opencv_core.IplImage frame=null;

        try{
            if(this.DeviceFound)
                 frame=this.Camera.grab();
        }catch(FrameGrabber.Exception ex){}
        
        return frame;
    }
    /**
     * Synchronized on this handler so it never grabs while Capture does on another thread.
     */
    public synchronized opencv_core.IplImage getProcessFrame()
    {
        opencv_core.IplImage frame = null;
        opencv_core.IplImage drawingImage=null;

        //get source
        frame=this.getFrame();
        if(frame==null)//no frame: the grab failed or the device is not ready
            return null;
        // The first frame only sizes the single-channel gray buffer; the image that is analysed
        // and drawn comes from the grab below.
        int Width = frame.width();
        int Height = frame.height();
        
        //Init the required memories & variables
        opencv_core.IplImage grayImage = opencv_core.IplImage.create(Width, Height, opencv_core.IPL_DEPTH_8U, 1);
        opencv_core.CvMemStorage memory = opencv_core.CvMemStorage.create();

        // A second grab; if it yields nothing, detection is skipped and the method returns null.
        frame=this.getFrame();
        if(frame!=null && !frame.isNull())
        {
            //Free previous detected object memory
            opencv_core.cvClearMemStorage(memory);
            //clone for drawing
            drawingImage=frame.clone();
            
            //Covert to GrayScale for better processing
            opencv_imgproc.cvCvtColor(frame, grayImage, opencv_imgproc.CV_BGR2GRAY);
            // Now we check if there are any faces in the camera.

            //Detect Face
            opencv_core.CvSeq faces = opencv_objdetect.cvHaarDetectObjects(grayImage, this.classifierFace, memory, 1.1, 3, opencv_objdetect.CV_HAAR_DO_CANNY_PRUNING);
            // faces and every eyes sequence below are allocated in the same memory storage; total
            // is 0 when nothing is found, so the loop is skipped.
            int total_face = faces.total();
            for (int i = 0; i < total_face; i++)//Iterate all detected object
            {

                //Get a rect surround the face
                opencv_core.CvRect r = new opencv_core.CvRect(opencv_core.cvGetSeqElem(faces, i));
                int x = r.x(), y = r.y(), w = r.width(), h = r.height();

                if (this.isDrawFaceROI) //draw a Face rect on source frame
                    opencv_core.cvRectangle(drawingImage, opencv_core.cvPoint(x, y), opencv_core.cvPoint(x + w, y + h), opencv_core.CvScalar.RED, 1, opencv_core.CV_AA, 0);

                //get 3x4 ratio
                opencv_core.CvRect crop = this.getCropROI(r);
                if (this.isDrawCropROI)//Draw a proportional 3x4 rect
                    opencv_core.cvRectangle(drawingImage, opencv_core.cvPoint(crop.x(), crop.y()), opencv_core.cvPoint(crop.x() + crop.width(), crop.y() + crop.height()), opencv_core.CvScalar.GREEN, 1, opencv_core.CV_AA, 0);

                // Restricting the gray image to the face makes the eye search cover only that
                // rectangle. The ROI is replaced for each face, and face detection has already
                // run, so it is unaffected.
                opencv_core.cvSetImageROI(grayImage, r);
                // Detect eyes within the detected face area.

                opencv_core.CvSeq eyes = opencv_objdetect.cvHaarDetectObjects(grayImage, this.classifierEye, memory, 1.1, 3, opencv_objdetect.CV_HAAR_DO_CANNY_PRUNING);
                int total_eye = eyes.total();

                for (int k = 0; k < total_eye; k++)//Iterate thought detected eyes
                {

                    opencv_core.CvRect e = new opencv_core.CvRect(opencv_core.cvGetSeqElem(eyes, k));
                    // Eye rectangles come back relative to the face ROI, so the face origin is
                    // added to place them on the full frame. For example, an eye at (10,20) in a
                    // face at (100,50) is drawn at (110,70).
                    int ex = e.x() + r.x(), ey = e.y() + r.y(), ew = e.width(), eh = e.height();

                    if (this.isDrawEye) //draw the eye rect
                        opencv_core.cvRectangle(drawingImage, opencv_core.cvPoint(ex, ey), opencv_core.cvPoint(ex + ew, ey + eh), opencv_core.CvScalar.GREEN, 1, opencv_core.CV_AA, 0);
                    
                }//End eye loop
            }//End face loop
            grayImage.release();
        }
        // Null when the second grab gave no frame; otherwise a new IplImage built from the
        // annotated clone.
        return drawingImage==null?null:new opencv_core.IplImage(drawingImage);
    }
    /**
     * Expects a non-null BGR frame. Returns frame itself when no face is found; otherwise returns
     * a new image of the first face's crop region, clipped to the frame.
     */
    public opencv_core.IplImage getCroppedImage(opencv_core.IplImage frame)
    {
        opencv_core.IplImage cropped = frame;
        opencv_core.IplImage grayImage = opencv_core.IplImage.create(frame.width(), frame.height(), opencv_core.IPL_DEPTH_8U, 1);
        opencv_core.CvMemStorage memory = opencv_core.CvMemStorage.create();

        opencv_imgproc.cvCvtColor(frame, grayImage, opencv_imgproc.CV_BGR2GRAY);
        opencv_core.CvSeq faces = opencv_objdetect.cvHaarDetectObjects(grayImage, this.classifierFace, memory, 1.1, 3, opencv_objdetect.CV_HAAR_DO_CANNY_PRUNING);
        if (faces.total() > 0)//Cut the 3x4 region of the first face, clipped to the frame
        {
            opencv_core.CvRect crop = this.getCropROI(new opencv_core.CvRect(opencv_core.cvGetSeqElem(faces, 0)));
            // Clipping example: crop x=-10 with width 130 in a 640-wide frame gives x=0 and
            // w=min(120,640)-0=120; the same is done for y and height.
            int x = Math.max(crop.x(), 0), y = Math.max(crop.y(), 0);
            int w = Math.min(crop.x() + crop.width(), frame.width()) - x;
            int h = Math.min(crop.y() + crop.height(), frame.height()) - y;

            cropped = opencv_core.IplImage.create(w, h, frame.depth(), frame.nChannels());
            // cvGetSubRect gives a header over the clipped area of frame, and cvCopy fills the new
            // image from it.
            opencv_core.cvCopy(opencv_core.cvGetSubRect(frame, new opencv_core.CvMat(), opencv_core.cvRect(x, y, w, h)), cropped);
        }
        grayImage.release();
        return cropped;
    }
    /**
     * Synchronized like getProcessFrame. Without auto crop the raw grab is returned, null
     * included; with it, a null frame stays null and any other frame goes through getCroppedImage.
     */
    public synchronized opencv_core.IplImage Capture()
    {
        opencv_core.IplImage result=null;
        opencv_core.IplImage _thisFrame = this.getFrame();

        if(!this.isAutoCrop)//Just use capture as regular image
        {
            result=_thisFrame;
        }
        else if(_thisFrame!=null)//Cut to the 3x4 region around the face
        {
            result=this.getCroppedImage(_thisFrame);
        }
        return result;
    }
    /**
     * Widens the face by width/4.5 on each side and makes the height 4/3 of the new width, centred
     * vertically on the face. Example: face (100,50,90,90) gives inflate=20, nw=130, nh≈173.33,
     * nx=80 and ny=(int)(50-41.67)=8, so the result is (80,8,130,173). The result may extend past
     * the frame edges, so callers that cut pixels must clip it.
     */
    private opencv_core.CvRect getCropROI(opencv_core.CvRect r) {
        opencv_core.CvRect faceRegion = r;
        //Atempt to regulate the crop region to exact 3x4 proportion
        double inflate = faceRegion.width() / 4.5;
        double nw = faceRegion.width() + (inflate * 2);
        double nh = nw * 1.333333;
        int nx = (int)(r.x() - inflate);
        int ny = (int)(r.y() - (nh - r.height()) * 0.5);
        return opencv_core.cvRect(nx, ny, (int)nw, (int)nh);
    }
    /**
     * Stops and releases the grabber if one was created, swallowing grabber exceptions.
     * StreamViewer joins its frame thread before calling this.
     */
    public void Dispose() {
        try {
            if (this.Camera != null) {
                this.Camera.stop();
                this.Camera.release();
            }
        } catch (FrameGrabber.Exception ex) {}
    }


}
