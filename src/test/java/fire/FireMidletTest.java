package fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

//
// Runs FireMidlet in MicroEmulator's headless host, as the README starts it,
// and reads what FireCanvas shows.
//
public class FireMidletTest {
    static final int white = 0xffffff;
    // flakeColor widened to 8 bits a channel
    static final List<Integer> tints =
	Arrays.asList(0xaaddff, 0x99ccff, 0x44aaee, 0xbbddee, 0x55aadd);

    private final TimeZone zone = TimeZone.getDefault();
    private FireCanvas canvas;
    private int width, height;

    @Before
    public void start() throws Exception {
	Headless.main(new String[]{"--usesystemclassloader", "--device",
		"org/microemu/device/default/fire.xml", "fire.FireMidlet"});
	// setCurrent lands a moment after startApp
	canvas = (FireCanvas)waitFor(5000, () -> Display.getDisplay(
		MIDletBridge.getCurrentMIDlet()).getCurrent());
	width = canvas.getWidth();
	height = canvas.getHeight();
    }

    @After
    public void stop() {
	// The minute-change test moves the default zone, and a later test would read a shifted clock.
	TimeZone.setDefault(zone);
	// Skipped when the app has already quit, as after the soft key test.
	if( MIDletBridge.getCurrentMIDlet() instanceof FireMidlet )
	    FireMidlet.quitApp();
    }

    @Test
    public void startShowsTheTimeFullScreen() throws Exception {
	DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
	assertEquals(display.getFullWidth(), width);
	assertEquals(display.getFullHeight(), height);
	// Polled because the minute can roll over between the canvas reading the clock and this one.
	waitFor(2000, () -> canvas.getTime().equals(
		new SimpleDateFormat("HH:mm").format(new Date())));
	waitFor(5000, () -> shows(canvas.getTime()));
	waitFor(2000, () -> animating());
    }

    @Test
    public void flakesFallAndSettleOnTheDigitsAndTheGround() throws Exception {
	// A new flake moves down a row in the tick that makes it
	waitFor(5000, () -> flakes(screen(), 0, 2) > 0);
	waitFor(60000, () -> {
		int[] pixels = screen();
		return flakes(pixels, height-1, height) > 0 && onDigit(pixels);
	    });
	// No flake takes a digit's place
	waitFor(5000, () -> shows(canvas.getTime()));
    }

    @Test
    public void minuteChangeErasesTheOldTimeAndDrawsTheNew() throws Exception {
	waitFor(5000, () -> shows(canvas.getTime()));
	// Move the local time to 07:05, which also needs zero padding
	long utc = System.currentTimeMillis()/60000%1440;
	// Offset in minutes, always 0 to 1439, so only the GMT+ form is needed; with utc 1000 (16:40)
	// it is (425-1000+1440)%1440 = 865, GMT+14:25.
	long offset = (7*60+5-utc+1440)%1440;
	TimeZone.setDefault(TimeZone.getTimeZone(
		String.format("GMT+%02d:%02d", offset/60, offset%60)));
	// Only "07:0" is checked, so a minute passing since utc was read still matches.
	assertTrue(canvas.getTime().startsWith("07:0"));
	waitFor(5000, () -> shows(canvas.getTime()));
    }

    @Test
    public void softKeyExitsAndNothingElseDoes() throws Exception {
	DisplayAccess display = MIDletBridge.getMIDletAccess(
		MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	canvas.commandAction(new Command("Back", Command.BACK, 1), canvas);
	display.keyPressed(Canvas.KEY_NUM5);
	// Gives a wrong exit time to happen before the checks.
	Thread.sleep(500);
	assertTrue(MIDletBridge.getCurrentMIDlet() instanceof FireMidlet);
	assertTrue(animating());
	// The left soft key, which FullCanvas hands to the command listener.
	display.keyPressed(-6);
	waitFor(5000, () -> !(MIDletBridge.getCurrentMIDlet()
			      instanceof FireMidlet) && !animating());
    }

    @Test
    public void pauseStopsTheAnimationAndStartResumesIt() throws Exception {
	MIDletAccess midlet = MIDletBridge.getMIDletAccess(
		MIDletBridge.getCurrentMIDlet());
	waitFor(10000, () -> flakes(screen(), 5, height) > 0);
	midlet.pauseApp();
	waitFor(2000, () -> !animating());
	midlet.startApp();
	// The flakes stay where they were; a tick moves them down, not up
	assertTrue(flakes(screen(), 5, height) > 0);
	waitFor(2000, () -> animating());
	waitFor(5000, () -> shows(canvas.getTime()));
    }

    // What the canvas paints, as 0xRRGGBB
    private int[] screen() {
	Image image = Image.createImage(width, height);
	// tick() holds the canvas' lock
	synchronized(canvas){
	    canvas.paint(image.getGraphics());
	}
	return rgb(image);
    }

    private static int[] rgb(Image image) {
	int w = image.getWidth(), h = image.getHeight();
	int[] pixels = new int[w*h];
	image.getRGB(pixels, 0, w, 0, 0, w, h);
	for(int i=0;i<pixels.length;++i)
	    pixels[i] &= 0xffffff;
	return pixels;
    }

    // True when the screen is black, flakes and time drawn in white at
    // 3 times the width and 2 times the height that the font gives.
    private boolean shows(String time) {
	int[] pixels = screen();
	// Any colour besides black, white or a flake tint fails, such as a blended edge.
	for(int i=0;i<pixels.length;++i)
	    if( pixels[i] != 0 && pixels[i] != white && !isFlake(pixels[i]) )
		return false;
	// A third and a half of the screen, plus one, so the unscaled text fits wherever the scaled
	// text fits.
	int miniwidth = width/3+1, miniheight = height/2+1;
	Image mini = Image.createImage(miniwidth, miniheight);
	Graphics g = mini.getGraphics();
	g.setColor(0);
	g.fillRect(0, 0, miniwidth, miniheight);
	g.setColor(white);
	g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			       Font.SIZE_MEDIUM));
	g.drawString(time, 0, 10, 0);
	int[] small = whites(rgb(mini), miniwidth), big = whites(pixels, width);
	// Three times as wide and twice as high gives six times the pixel count; where the text sits
	// does not matter.
	return big[0] == 6*small[0] && big[1] == 3*small[1] &&
	    big[2] == 2*small[2];
    }

    // Count of white pixels, and the width and height that they span
    private static int[] whites(int[] pixels, int scan) {
	int count = 0, left = scan, right = -1, top = pixels.length, bottom = -1;
	for(int i=0;i<pixels.length;++i){
	    if( pixels[i] == white ){
		count++;
		left = Math.min(left, i%scan);
		right = Math.max(right, i%scan);
		top = Math.min(top, i/scan);
		bottom = Math.max(bottom, i/scan);
	    }
	}
	// With no white pixel the spans come out negative and never match, so two blank images do not
	// count as showing the time.
	return new int[]{count, right-left+1, bottom-top+1};
    }

    private int flakes(int[] pixels, int fromRow, int toRow) {
	int count = 0;
	// Rows from fromRow up to but not including toRow.
	for(int i=fromRow*width;i<toRow*width;++i)
	    if( isFlake(pixels[i]) )
		count++;
	return count;
    }

    // A flake rests right above a digit's pixel
    private boolean onDigit(int[] pixels) {
	// Stops one row early so that i+width stays inside the array.
	for(int i=0;i<pixels.length-width;++i)
	    if( isFlake(pixels[i]) && pixels[i+width] == white )
		return true;
	return false;
    }

    private static boolean isFlake(int color) {
	return tints.indexOf(color) >= 0;
    }

    private static boolean animating() {
	for(StackTraceElement[] stack : Thread.getAllStackTraces().values())
	    for(StackTraceElement frame : stack)
		if( frame.getClassName().equals(FireCanvas.class.getName()) &&
		    frame.getMethodName().equals("run") )
		    return true;
	return false;
    }

    // Polls until found gives neither null nor false
    private static <T> T waitFor(long millis, Callable<T> found)
	throws Exception {
	long end = System.currentTimeMillis()+millis;
	T value;
	// A value that is not a Boolean, such as the canvas, ends the wait as soon as it is not null.
	while( (value = found.call()) == null || Boolean.FALSE.equals(value) ){
	    // found is always called at least once, even when millis is 0.
	    assertTrue("timed out", System.currentTimeMillis() < end);
	    Thread.sleep(50);
	}
	return value;
    }
}
