package fire;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

//
//Creates shooting stars and writes some text.
//
public class FireCanvas extends FullCanvas implements CommandListener, Runnable{
    /**
     * Colors come in pairs. The short is the 4096-color value stored in the buffers and the int is
     * the same color for Graphics. Each pair must match so that read-back pixels compare equal.
     */
    static final short backColor = 0x0;
    static final int backColor32 = 0x0;
    static final short clockColor = 0xfff;
    static final int clockColor32 = 0xffffff;

    /**
     * A new flake appears on about one tick in five.
     */
    static final int newFlakeDelay = 5;

    //This is in color4096 format because that's the format the clock numbers are
    //drawn in.
    static final short[] flakeColor = {0xadf,0x9cf,
				       0x4ae,0xbde,0x5ad};

    private int width, height;
    // Width and height for buffer created for storing fonts
    private int miniwidth, miniheight;
    private String oldTime;
    private int waitCounter = 0;

    //The array where we store pixel data
    private short[] screenBuffer = null;

    // Temporary image and buffer for storing time in fullscreen also
    // used for storing text separately.
    private javax.microedition.lcdui.Image tempImage;
    private short[] tempBuffer = null;
    private javax.microedition.lcdui.Graphics tempGraphics;
    private DirectGraphics tempDirect;

    //The thread for the clock updates
    private volatile Thread animationThread = null;

    //Random numbers
    private Random random = new Random();
    private int wind = 0;

    public FireCanvas() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Init(){
	width  = getWidth();
	height = getHeight();
	//Text is drawn at reduced size and scaled up to full screen
	miniwidth = width/3+1; miniheight = height/2+1;
	//First create screenbuffer
        screenBuffer = new short[width*height];
	int i;
	for(i=0;i<width*height;++i)
	    screenBuffer[i] = backColor;

	// Create an image we use for drawing numbers
	tempImage = javax.microedition.lcdui.Image.createImage(miniwidth,miniheight);
	tempGraphics = tempImage.getGraphics();
	//Use bold font
	tempGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
					  Font.STYLE_BOLD,
					  Font.SIZE_MEDIUM));
	//Retrieve an instance of DirectGraphics for accessing the buffer
	tempDirect = DirectUtils.getDirectGraphics(tempGraphics);

	tempBuffer = new short[miniwidth*miniheight];
	//Time
	oldTime = getTime();
	// Draws the clock once. After this, tick redraws it only when the time text changes.
	writeStringOnBuffer(oldTime, 0, 10, 0, true);
    }

    String getTime(){
        String hour, min;
        Calendar time =
                                Calendar.getInstance();
        // The prefix plus the last two characters pads the value, so hour 7 becomes "007" and then
        // "07".
        hour = "00"+Integer.toString(time.get(Calendar.HOUR_OF_DAY));
        min = "00"+Integer.toString(time.get(Calendar.MINUTE));
        return(hour.substring(hour.length() - 2)+":"+min.substring(min.length()-
                                                                   2));
    }

    private void jbInit() throws Exception {
        this.setCommandListener(this);
        addCommand(new Command("Exit", Command.EXIT, 1));
    }

    public void commandAction(Command command, Displayable displayable) {
	if( command.getCommandType() == Command.EXIT )
	    FireMidlet.quitApp();
    }

    protected void paint(javax.microedition.lcdui.Graphics g) {
	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        //Flip the offscreen buffer and show it on screen
	dg.drawPixels(screenBuffer, false, 0, width, 0, 0, width, height, 0,
		      DirectGraphics.TYPE_USHORT_444_RGB);
    }

    //This is the only major function where all the action is controlled
    private synchronized void tick() {
	// Check time
	waitCounter++;
	// The time is checked only every 31 ticks, which is roughly every 3 seconds at 100 ms per
	// tick.
	if( waitCounter > 30 ){
	    waitCounter = 0;
	    // The old text is erased before the new one is written, so digits that changed leave no
	    // pixels behind.
	    if( !getTime().equals(oldTime) ){
		// Write times to the back buffer and update
		// current time
		writeStringOnBuffer(oldTime, 0, 10, 0, false);
		oldTime = getTime();
		writeStringOnBuffer(oldTime, 0, 10, 0, true);
	    }
	}

	// Java's remainder keeps the sign, so wind takes a random step of -1, 0 or 1.
	wind += random.nextInt()%2;

	// Add a new falling flake
	if( Math.abs(random.nextInt())%newFlakeDelay == 0 ){
	    // New flakes start in the top row, at an index from 0 to width-1.
	    int place = Math.abs(random.nextInt())%width;
	    if( screenBuffer[place] == backColor )
		screenBuffer[place] =
		    flakeColor[Math.abs(random.nextInt()%
					flakeColor.length) ];
	}
	// Loop through all screen pixels and move flakes that don't touch
	// ground
	for(int i=width*(height-1)-1;i>=0;--i){
	    // The scan runs backward from the end of the second-to-last row, so a flake moved down is
	    // not moved again this tick. The bottom row and clock pixels never move and act as ground.
	    if( screenBuffer[i] != backColor && screenBuffer[i] != clockColor ){
		int flake_wind =
		    (Math.abs(wind) < 2 ? 0 : wind/Math.abs(wind));
		if( random.nextInt()%2 == 0 )
		    flake_wind = 0;
		int new_pos = i+width+flake_wind;
		if( !moveFlake(i,new_pos) ){
		    // Blocked, try a random sideways offset
		    new_pos = i+width+random.nextInt()%3+flake_wind;
		    moveFlake(i,new_pos);
		}
	    }
	}
    }

    // Write string to screenBuffer
    void writeStringOnBuffer(String str, int x, int y, int anchor,
				    boolean write){
	// In erase mode the colors swap, so only the digits are copied, and they overwrite the old
	// clock with background.
	int tempBackColor32 = backColor32;
	int tempClockColor32 = clockColor32;
	short tempBackColor = backColor;
	if( !write ){
	    tempBackColor32 = clockColor32;
	    tempClockColor32 = backColor32;
	    tempBackColor = clockColor;
	}

	tempGraphics.setColor(tempBackColor32);
	tempGraphics.fillRect(0,0,miniwidth,miniheight);
	tempGraphics.setColor(tempClockColor32);
	tempGraphics.drawString(str, x, y, anchor);
	tempDirect.getPixels(tempBuffer, 0, miniwidth, 0, 0,
			     miniwidth, miniheight,
			     DirectGraphics.TYPE_USHORT_444_RGB);

	for(int ix=0;ix<width;++ix){
	    for(int iy=0;iy<height;++iy){
		// Each temp pixel covers 3 columns by 2 rows, so ix=4, iy=3 reads temp row 1, column 1.
		int i = (iy-1)/2*miniwidth+(ix-1)/3;
		// Only text pixels are copied, and everything else keeps its flakes.
		if( tempBuffer[i] != tempBackColor ){
		    screenBuffer[iy*width+ix+1] = tempBuffer[i];
		}
	    }
	}
    }

    // Move flake in screen buffer, if there is anything else
    // at new position false is returned and flake is not moved
    private final boolean moveFlake(int old_pos, int new_pos){
	// Targets outside the buffer are clamped to the first or last pixel.
	if( new_pos < 0 ) new_pos = 0;
	if( new_pos > width*height-1 ) new_pos = width*height-1;
	if( screenBuffer[new_pos] == backColor ){
	    screenBuffer[new_pos] = screenBuffer[old_pos];
	    screenBuffer[old_pos] = backColor;
	    return true;
	}
	return false;
    }

    // Standard method for resuming animation
    public void startAnimation(){
	// Any earlier thread exits once it is no longer animationThread.
	animationThread = new Thread(this);
	animationThread.start();
    }

    // Standard method for pausing animation
    public void stopAnimation(){
	animationThread = null;
    }

    // Standard thread execution method
    public void run(){
	// How many millisecond is one moving object update step
	int millis_per_tick = 100;
	// Remember current thread
	Thread currentThread = Thread.currentThread();
	try{
	    // This is the standard way to make something in the background
	    // and stopping it
	    while(currentThread == animationThread){
		long startTime = System.currentTimeMillis();
		// Calls your code for updating moving objects
		tick();
		// Forces repaint and waits until it finishes
		repaint(0,0,getWidth(),getHeight());
		// Blocks until paint finishes, so the next tick does not change the buffer mid-draw.
		serviceRepaints();
		// Calculate how much time was used to update and draw
		// graphics and wait for extra time if there still is some
		long elapsedTime = System.currentTimeMillis()-startTime;
		// Each tick gets 100 ms. With 30 ms of work, the thread waits 70 ms.
		if( elapsedTime < millis_per_tick ){
		    synchronized(this){
			// Wait for milliseconds we still haven't used
			// for updating and drawing objects
			this.wait(millis_per_tick-elapsedTime);
		    }
		}
		else{
		    // We probably used more millisecods for updating and
		    // drawing than we were supposed to,
		    // just give other Threads some breathing space
		    Thread.yield();
		}
	    }
	}
	catch(InterruptedException e){}
    }
}
