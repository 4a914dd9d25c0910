package fire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//
// Main MIDlet class
//
public class FireMidlet extends MIDlet{

    private static FireMidlet instance;
    private FireCanvas firecanvas = new FireCanvas();

    public FireMidlet() {
	instance = this;
    }

    public void startApp() {
	firecanvas.Init();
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
