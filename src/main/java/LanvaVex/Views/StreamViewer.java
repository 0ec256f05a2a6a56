/*
 * Main window of a webcam face detection viewer, laid out with absolute positions. Opening the
 * window fills the camera list. Start opens the selected device through CameraHandler and runs a
 * worker thread that keeps pushing annotated frames into the live PictureBox while Streamming is
 * true; pressing Start again, or closing the window, clears the flag, joins the thread and
 * disposes the camera. Capture shows a frame from the handler in the second box, Save writes that
 * box's image to a chosen file, and the checkboxes set the handler's drawing and cropping flags.
 */
package LanvaVex.Views;

import LanvaVex.Controller.CameraHandler;
import LanvaVex.Controller.PictureBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;

import org.bytedeco.javacpp.opencv_core;

import javax.imageio.ImageIO;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class StreamViewer extends JFrame implements ActionListener, WindowListener {

    //variable
    private int Width=900;
    private int Height=720;
    private JLabel lblLiveTxt,lblCaptureTxt, lblErrorTxt, lblCameraList;
    private JButton btnStart,btnShoot,btnSave;
    private PictureBox pnlPictureBoxLive;
    private PictureBox pnlPictureBoxCaptured;
    private JCheckBox chkAutoCrop, chkNoEyeDraw, chkNoFaceDraw;
    private JTextArea ErrorText;
    private JComboBox cmbCamList ;
    private Thread processor;
    /**
     * Worker body: grabs and annotates frames back to back while Streamming stays true; any
     * exception ends the loop quietly and leaves the last frame on screen.
     */
    private Runnable r = new Runnable() {

        @Override
        public void run() {
            try
            {
                while(Streamming)
                {
                    opencv_core.IplImage frame=controller.getProcessFrame();
                    if(frame!=null)//skip a frame that the camera failed to give
                        pnlPictureBoxLive.setImage(frame.getBufferedImage());
                }
            }catch(Exception ex)
            {}
        }
    };
    //others
    private CameraHandler controller;
    /**
     * Volatile because the event thread writes it and the worker thread polls it; setting it to
     * false is what ends the worker loop.
     */
    public volatile boolean Streamming = false;

    public StreamViewer() {
        setTitle("Webcam Stream Viewer");
        initComponents();
    }
    public StreamViewer(String title) {
        setTitle(title);
        initComponents();
    }

    private void initComponents ()
    {
        setSize(Width,Height);
        // With a null layout every component is placed by setSize and setLocation, each relative
        // to an earlier one. For example, the combo box starts at x=50+140+10=200 and Start at
        // x=200+200+10=410.
        setLayout(null);
        //Initalize variables
        int ix=50;
        int iy=20;

        Container content = getContentPane();

        // track camera list objects
        lblCameraList=new JLabel("Choose a Camera : ");
        lblCameraList.setSize(140,20);
        lblCameraList.setLocation(ix,iy);
        content.add(lblCameraList);

        cmbCamList = new JComboBox();
        cmbCamList.setSize(200,20);
        cmbCamList.setLocation(lblCameraList.getX()+lblCameraList.getWidth()+10,lblCameraList.getY());
        content.add(cmbCamList);

        // track start button objects
        btnStart = new JButton("Start");
        btnStart.setSize(80,25);
        btnStart.setLocation(cmbCamList.getX()+cmbCamList.getWidth()+10,cmbCamList.getY());
        btnStart.addActionListener(this);
        content.add(btnStart);

        // track live streamming objects
        pnlPictureBoxLive = new PictureBox();
        pnlPictureBoxLive.setSize(500,375);
        pnlPictureBoxLive.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
        // The live box sits 40 px below the label, at (50,60). The capture box to its right starts
        // at x=50+500+20=570, and its 240x320 size matches a 3x4 portrait crop.
        pnlPictureBoxLive.setLocation(lblCameraList.getX(),lblCameraList.getY()+40);
        content.add(pnlPictureBoxLive);

        // track captured image display objects
         pnlPictureBoxCaptured = new PictureBox();
         pnlPictureBoxCaptured.setSize(240,320);
         pnlPictureBoxCaptured.setBorder(BorderFactory.createLineBorder(Color.BLACK));
         pnlPictureBoxCaptured.setLocation(pnlPictureBoxLive.getX()+pnlPictureBoxLive.getWidth()+20,pnlPictureBoxLive.getY());
         content.add(pnlPictureBoxCaptured);

         // track Auto crop flag
         chkAutoCrop = new JCheckBox("Auto Crop");
         chkAutoCrop.setSize (150,20);
         // The checkboxes stack below the live box, starting at y=60+375+20=455.
         chkAutoCrop.setLocation(pnlPictureBoxLive.getX(),pnlPictureBoxLive.getY()+pnlPictureBoxLive.getHeight()+20);
         chkAutoCrop.setSelected(false);
         chkAutoCrop.addActionListener(this);
         content.add(chkAutoCrop);

         // track "No Eye" flag
         chkNoEyeDraw = new JCheckBox("Eye Draw");
         chkNoEyeDraw.setSize (150,20);
         chkNoEyeDraw.setLocation(chkAutoCrop.getX(),chkAutoCrop.getY()+chkAutoCrop.getHeight()+20);
         chkNoEyeDraw.setSelected(true);
         chkNoEyeDraw.addActionListener(this);
         content.add(chkNoEyeDraw);

         // track "No Face" flag
         chkNoFaceDraw = new JCheckBox("Face Region Draw");
         chkNoFaceDraw.setSize (250,20);
         chkNoFaceDraw.setLocation(chkNoEyeDraw.getX(),chkNoEyeDraw.getY()+chkNoEyeDraw.getHeight()+20);
         chkNoFaceDraw.setSelected(true);
         chkNoFaceDraw.addActionListener(this);
         content.add(chkNoFaceDraw);

         // track Error message
         lblErrorTxt=new JLabel("Error : ");
         lblErrorTxt.setSize(50,20);
         lblErrorTxt.setLocation(chkNoFaceDraw.getX(),chkNoFaceDraw.getY()+chkNoFaceDraw.getHeight()+10);
         content.add(lblErrorTxt);



        ErrorText=new JTextArea(3,50);
        ErrorText.setSize(500,50);
        ErrorText.setEditable(false);
        ErrorText.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        ErrorText.setLocation(lblErrorTxt.getX(),lblErrorTxt.getY()+lblErrorTxt.getHeight()+10);
        content.add(ErrorText);

         // track capture image
         btnShoot=new JButton("Capture this Frame");
         btnShoot.setSize(170,25);
         // Right-aligned to the live box at x=50+500-170=380, on the same row as Auto Crop.
         btnShoot.setLocation(pnlPictureBoxLive.getX()+pnlPictureBoxLive.getWidth()-btnShoot.getWidth(),pnlPictureBoxLive.getY()+pnlPictureBoxLive.getHeight()+20);
         btnShoot.addActionListener(this);
         content.add(btnShoot);

         // track save capturd image
         btnSave=new JButton("Save");
         btnSave.setSize(80,25);
         btnSave.setLocation(pnlPictureBoxCaptured.getX()+pnlPictureBoxCaptured.getWidth()-btnSave.getWidth(),pnlPictureBoxCaptured.getY()+pnlPictureBoxCaptured.getHeight()+20);
         btnSave.addActionListener(this);
         content.add(btnSave);


        //Finallize
        addWindowListener(this);
        controller=new CameraHandler();
        // An unstarted placeholder, so isAlive() returns false before the first Start.
        processor=new Thread();

        setLocationRelativeTo(null);
        setResizable (false);
        // JFrame runs window listeners before the default close action, so windowClosing stops the
        // worker and the camera before the process exits.
        setDefaultCloseOperation (EXIT_ON_CLOSE);
        setVisible (true);

    }

   public void windowOpened(WindowEvent e) {
    //Get camera list
    String[] camlist=controller.getCameraList();

    // Items are added in device order, so the combo's selected index is the deviceIndex passed to
    // InitSetup.
    for(int i=0;i<camlist.length;i++)
        cmbCamList.addItem(camlist[i]);
   }
   public void windowClosing(WindowEvent e) {
       //stop thread
        try
       {
            if(Streamming)
            {
                this.Streamming=false;
                // sleep is static on Thread, so this pauses the calling event thread for 100 ms,
                // giving the worker time to see the cleared flag.
                processor.sleep(100);//Pause 0.1 sec for thread
                // Joining before Dispose keeps the camera from being stopped while the worker is
                // inside getProcessFrame.
                if(this.processor.isAlive())
                    this.processor.join();
                this.controller.Dispose();
            }
            
       }catch(Exception ex){}
   }
   public void windowClosed(WindowEvent e) {}
   public void windowActivated(WindowEvent e) {}
   public void windowIconified(WindowEvent e) {}
   public void windowDeiconified(WindowEvent e) {}
   public void windowDeactivated(WindowEvent e) {}
   @Override
    public void actionPerformed(ActionEvent action) {
       if(action.getSource()==btnStart)//start and stop live streamming
       {
           // The flag is flipped first, so the branches below read the new state. The combo is
           // locked while streaming so its index keeps matching the open device.
           this.Streamming=!this.Streamming;
           cmbCamList.setEnabled(!Streamming);
           try
           {
                processor.sleep(100);//Pause 0.1 sec for thread

                if(this.Streamming)
                {
                    this.btnStart.setText("Stop");
                    // Returns an empty string on success. On failure no thread starts, yet
                    // Streamming stays true and the button reads Stop, so the next press takes the
                    // stop branch and disposes the handler.
                    String e=controller.InitSetup(cmbCamList.getSelectedIndex());
                    if(this.controller.DeviceFound)//check for error
                    {
                        this.processor=new Thread(r);
                        this.processor.start();
                    }
                    else
                    {
                        ErrorText.setText("Camera Initialize Error: "+e);
                    }
                }
                else //Stop streamming
                {
                    // Waits for the worker to finish its current frame after it sees Streamming
                    // set to false.
                    if(this.processor.isAlive())
                        this.processor.join();

                    this.btnStart.setText("Start");
                    this.controller.Dispose();

                }
           }catch(Exception ex)
           {
               JOptionPane.showMessageDialog(this,ex.getStackTrace());
           }


       }
       else if(action.getSource()==btnShoot)//Capture button
       {
           // Follows the handler's auto-crop setting; null means no device is open or the grab
           // failed.
           opencv_core.IplImage image=controller.Capture();
           if(image==null)
               ErrorText.setText("Capture Error: no frame from the camera");
           else
               this.pnlPictureBoxCaptured.setImage(image.getBufferedImage());

       }
       else if(action.getSource()==btnSave)//Save Button
       {
           JFileChooser chooser=new JFileChooser();
           // Checked before the dialog is shown, so nothing is written when no capture exists.
           if(this.pnlPictureBoxCaptured.getImage()==null)
               ErrorText.setText("Save Error: no frame captured yet");
           else if(chooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION)
           {
               try
               {
                   File file=chooser.getSelectedFile();
                   String name=file.getName().toLowerCase();
                   // The format follows the chosen name: .jpg or .jpeg gives JPEG, and anything
                   // else, including no extension, gives PNG. The file keeps the name as typed.
                   String format=(name.endsWith(".jpg")||name.endsWith(".jpeg"))?"jpg":"png";
                   // The cast holds because the captured box is only ever filled from
                   // getBufferedImage; ImageIO errors are shown in the error area.
                   ImageIO.write((BufferedImage)this.pnlPictureBoxCaptured.getImage(),format,file);
               }catch(Exception ex)
               {
                   ErrorText.setText("Save Error: "+ex.getMessage());
               }
           }
       }
       else if(action.getSource()==chkAutoCrop)//Auto Crop Flag
       {
           // Checkbox changes go straight to the handler's public flags and take effect on the
           // next frame or capture; a checked box means draw or crop.
           controller.isAutoCrop=chkAutoCrop.isSelected();
       }
       else if(action.getSource()==chkNoEyeDraw)//control Eye draw
       {
           controller.isDrawEye=chkNoEyeDraw.isSelected();
       }
       else if(action.getSource()==chkNoFaceDraw)//control Face draw
       {
           controller.isDrawFaceROI=chkNoFaceDraw.isSelected();
       }
    }

}
