/*
 * Owns one FireCanvas, builds its scene once on first start, then shows it and runs its animation
 * thread, which pause and destroy stop; a static instance lets the canvas's Exit command quit
 * through quitApp.
 */
package fire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//
// Main MIDlet class
//
public class FireMidlet extends MIDlet{

    /**
     * Set by the constructor so the static quitApp can reach this MIDlet.
     */
    private static FireMidlet instance;
    private FireCanvas firecanvas = new FireCanvas();
    private boolean started = false;

    public FireMidlet() {
	instance = this;
    }

    public void startApp() {
	// Resume keeps the scene; only the first start builds it
	if( !started ){
	    firecanvas.Init();
	    started = true;
	}
	Display.getDisplay(this).setCurrent(firecanvas);
	firecanvas.startAnimation();
    }

    public void pauseApp() {
	firecanvas.stopAnimation();	
    }

    public void destroyApp(boolean unconditional) {
	firecanvas.stopAnimation();	
    }

    public static void quitApp() {
	instance.destroyApp(true);
	instance.notifyDestroyed();
	instance = null;
    }
}
