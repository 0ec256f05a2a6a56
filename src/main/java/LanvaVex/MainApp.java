/*
 * Launches the program by building and showing the face detection viewer window.
 */
package LanvaVex;

import LanvaVex.Views.StreamViewer;

public class MainApp {
    public static void main(String[] args) {
        StreamViewer tut= new StreamViewer("Face Detection");
    }
}
