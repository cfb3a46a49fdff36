/*
 * Connects the two SWT windows (the desktop image and the talk window), the tray icon, the popup
 * menu, the two speakers, the saved settings and the running talk threads. The constructor builds
 * the widgets and speakers; init loads the settings, which sets the image and window positions,
 * opens both windows, greets, and then runs the SWT dispatch loop on the calling thread until the
 * desktop window is disposed. Messages go through talk, which writes them to the talk window and
 * passes the user's lines to the Imouto. exit stops the threads and disposes the widgets, with the
 * display last.
 */
package net.ch2.pc8.imouto;

import com.asprise.books.javaui.ch06.BorderLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.ch2.pc8.imouto.person.Imouto;
import net.ch2.pc8.imouto.person.Onichan;
import net.ch2.pc8.imouto.person.Person;
import net.ch2.pc8.imouto.person.thread.ImoutoTalkThreadBase;
import net.ch2.pc8.imouto.person.thread.ImoutoWritingThread;
import net.ch2.pc8.imouto.ui.PopupMenu;
import net.ch2.pc8.imouto.ui.TaskTray;
import net.ch2.pc8.imouto.ui.shell.DesktopShell;
import net.ch2.pc8.imouto.ui.shell.TalkShell;
import net.ch2.pc8.imouto.util.Constant;
import net.ch2.pc8.imouto.util.Debugger;
import net.ch2.pc8.imouto.util.ImageFactory;
import net.ch2.pc8.imouto.util.MyProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Mediator {

	private TalkShell		talkShell;
	private DesktopShell 	desktopShell;
	private TaskTray		taskTray;
	private PopupMenu		popupMenu;
	
	/**
	 * Field initializers run before the constructor body, so the display already exists when
	 * DesktopShell and the speakers are built.
	 */
	private Display			display = new Display();


	private Onichan onichan;
	private Imouto	imouto;

	private MyProperties 	properties;
	
	private String imoutoDirectoryName;
	
	/**
	 * Threads started through startThread; stopThreads sets it to null.
	 */
	private ArrayList threadList;
	
	public Mediator() {
		desktopShell = new DesktopShell(this);
		createTalkShell();
		
		onichan = new Onichan(this,"おにーちゃん",display.getSystemColor(SWT.COLOR_BLACK));
		imouto   = new Imouto(this,"いもうと",display.getSystemColor(SWT.COLOR_RED));
		popupMenu    = new PopupMenu(this);
		taskTray = new TaskTray(this);

		threadList = new ArrayList(3);


	}
	
	/**
	 * When the file is missing, it is created and the method calls itself, so an empty file gives
	 * every setting its default; if creation fails with an IOException, the config directory is
	 * made first and the load is retried.
	 */
	private void loadConfig() {
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(Constant.FILE_CONFIG);
			properties = new MyProperties();
			properties.load(fis);
			fis.close();

			// detects default imouto directory.
			
			imoutoDirectoryName = properties.get(Constant.IMOUTO_DIRECTORY_NAME,getImoutoDirectories()[0].getName());

			setImoutoDirectory(imoutoDirectoryName);
			popupMenu.selectNowImoutoMenuItem(imoutoDirectoryName);
			
			// The defaults put the image in the bottom-right corner: a client area 1920 wide and
			// an image 200 wide give x = 1720.
			int defaultX = desktopShell.getShell().getMonitor().getClientArea().width  - desktopShell.getImage().getImageData().width;
			int defaultY = desktopShell.getShell().getMonitor().getClientArea().height - desktopShell.getImage().getImageData().height;
			// Only the desktop window's x is stored; its y is always the bottom edge.
			desktopShell.setLocation(properties.getInt(Constant.DESKTOP_SHELL_X_POSITION,defaultX),defaultY);
			// By default the talk window sits directly left of the image, ending at defaultX.
			talkShell.setLocation(properties.getInt(Constant.TALK_SHELL_X_POSITION,defaultX-talkShell.getShell().getSize().x),
								  properties.getInt(Constant.TALK_SHELL_Y_POSITION,defaultY));
			
		}catch (FileNotFoundException fnfe){
			
			try {
				if (new File(Constant.FILE_CONFIG).createNewFile())
					loadConfig();
				else fnfe.printStackTrace();
			} catch (IOException ioe){
				// create directory for configration file
				if (new File(Constant.DIRECTORY_CONFIG).mkdir())
					loadConfig();
				else
					ioe.printStackTrace();
			}			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	// starts this multi-window application.
	public void init(){
		
		// Settings load before the windows open, because they choose the image and the positions;
		// the greeting comes after, once the talk window is showing.
		loadConfig();
		desktopShell.open();
		talkShell.open();

		imouto.greet();
		
		// repeat application to keep open
		while (!desktopShell.isDisposed()){
			// readAndDispatch returns false when no event is waiting, and the thread then sleeps
			// until the next one arrives.
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	public Display getDisplay() {
		return display;
	}
	
	public Onichan getOnichan() {
		return onichan;
	}
	
	public ImoutoWritingThread getImoutoWritingThread() {
		return imouto.getImoutoWritingThread();
	}

	public Imouto getImouto() {
		return imouto;
	}
	
	public String getImoutoDirectoryName() {
		return imoutoDirectoryName;
	}
	
	/**
	 * Used both at construction and to rebuild the talk window after it has been disposed.
	 */
	private void createTalkShell() {
		talkShell = new TalkShell(this);
		talkShell.setLayout(new BorderLayout());
		talkShell.setText("talk to my little sister");
		// The desktop window's icon is shared, so a reopened talk window makes no new image.
		talkShell.setImage(getShellOfDesktopShell().getImage());		
	}
	
	public void openTalkShell() {
		if (talkShell.isDisposed())
		{
			createTalkShell();
			// A rebuilt window returns to its saved position, or to (0, 0) if none is stored.
			talkShell.setLocation(properties.getInt(Constant.TALK_SHELL_X_POSITION,0),properties.getInt(Constant.TALK_SHELL_Y_POSITION,0));
		}
		setOnTopAndOpen();
	}
	
	/**
	 * Activating the desktop window first and the talk window second leaves the talk window in
	 * front.
	 */
	public void setOnTopAndOpen() {
		getShellOfDesktopShell().forceActive();

		getShellOfTalkShell().forceActive();

		talkShell.open();			
	}
	
	public void disposeTalkShell() {
		talkShell.dispose();
	}
	
	public void displayPopupMenu() {
		popupMenu.setVisible(true);
	}
	
	
	public void talk(Person person,String message) {
		talk(person, message, null, true, true);
	}

	public void talk(Person person,String message,boolean isStart,boolean doLineFeed) {
		talk(person, message,null,isStart,doLineFeed);
	}

	public void talk(Person person,String message,String voiceFileName) {
		talk(person,message,voiceFileName,true,true);
	}

	/**
	 * Opens the talk window if needed and appends the message in the speaker's color, with a
	 * trailing newline when doLineFeed is set. Only when the speaker is the Onichan instance
	 * (checked by identity) is the input box cleared and the trimmed text passed to the Imouto.
	 */
	public void talk(Person person,String message,String voiceFileName,boolean isStart,boolean doLineFeed){

		if (!isTalkShellOpen())
			openTalkShell();
		
		talkShell.appendTextArea(
			person.getColor(),
			(doLineFeed)? message + "\n" : message);
				
		if (person == onichan) {
			talkShell.clearInputText();
			imouto.kiduku(message.trim());
		}
	}
	
	
	
	/**
	 * Only subdirectories are kept, in listFiles order, and the first of them is the default
	 * character directory.
	 */
	public File[] getImoutoDirectories() {
		File[] listFiles = new File(Constant.DIRECTORY_IMOUTO).listFiles();
		ArrayList resultFiles = new ArrayList();

		for (int i=0;i<listFiles.length;i++)
			if (listFiles[i].isDirectory())
				resultFiles.add(listFiles[i]);

		return (File[])resultFiles.toArray(new File[0]);
	}
	
	/**
	 * Stores the positions of windows that are still alive, then writes the whole settings file.
	 */
	public void notifyToChangeConfig(){
		if (!talkShell.isDisposed())
		{
			properties.putInt(Constant.TALK_SHELL_X_POSITION,talkShell.getLocation().x);
			properties.putInt(Constant.TALK_SHELL_Y_POSITION,talkShell.getLocation().y);
		}
		
		if (!desktopShell.isDisposed())
			properties.putInt(Constant.DESKTOP_SHELL_X_POSITION,desktopShell.getShell().getLocation().x); 

		saveConfig();
	}
	
	/**
	 * Overwrites the config file with the current properties.
	 */
	public void saveConfig() {
		Debugger.debug("設定ファイルに書き込みます。");

		try {
			FileOutputStream fos = new FileOutputStream(Constant.FILE_CONFIG);
			properties.store(fos,"Configration Infomation");
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setImoutoFace(String faceID) {

		// The path is DIRECTORY_IMOUTO/<character directory>/surface/surface<faceID>.png.
		ImageData image = ImageFactory.getImageData(Constant.DIRECTORY_IMOUTO + "/" + imoutoDirectoryName
								+ "/surface/surface" + faceID + ".png");
		desktopShell.setImage(image);
	}
	
	private void changeDesktopShellLocation(int width,int height) {
		// Anchors the image to the bottom-right corner of the display's client area, using the
		// given width and height.
		desktopShell.setLocation(display.getClientArea().width  - width,
								 display.getClientArea().height - height);

	}

	public Shell getShellOfDesktopShell() {
		return desktopShell.getShell();
	}
	
	public Shell getShellOfTalkShell() {
		return talkShell.getShell();
	}
	
	/**
	 * Threads stop first, and the display is disposed last, after the tray and both windows made
	 * on it.
	 */
	public void exit() {
		stopThreads();
		taskTray.dispose();

		talkShell.dispose();
		desktopShell.dispose();
		display.dispose();
	}

	public void changeDesktopSize() {
	}
	
	public boolean isDesktopShellDisposed() {
		return desktopShell.isDisposed();
	}
	
	public void setInputTextOfTalkShell(boolean onOff) {
		talkShell.setInputText(onOff);
	}
	
	public boolean isTalkShellOpen() {
		return talkShell.isOpen();
	}

	/**
	 * Null selects the first character directory; either way the face is reset to FACE_SU.
	 */
	public void setImoutoDirectory(String imoutoDirectoryName) {
		if (imoutoDirectoryName == null)
			this.imoutoDirectoryName = getImoutoDirectories()[0].getName();
		else
			this.imoutoDirectoryName = imoutoDirectoryName;
		setImoutoFace(Imouto.FACE_SU);
	}
	
	/**
	 * After switching, the desktop window is moved to fit the new image's size, and the choice and
	 * positions are saved.
	 */
	public void changeImouto(String imoutoDirectoryName){
		setImoutoDirectory(imoutoDirectoryName);
		
		properties.put(Constant.IMOUTO_DIRECTORY_NAME,imoutoDirectoryName);
		changeDesktopShellLocation(desktopShell.getImage().getBounds().width,desktopShell.getImage().getBounds().height);
		notifyToChangeConfig();
	}
	
	public void startThread(ImoutoTalkThreadBase threadBase) {
		// The thread's outline is spoken and the thread is recorded before it starts.
		talk(imouto, threadBase.outline());
		threadList.add(threadBase);
		threadBase.start();
	}
	
	public void stopThread(ImoutoTalkThreadBase threadBase) {
		threadBase.interrupt();
		threadList.remove(threadBase);
	}
	
	public void stopThreads() {
		
		// prevent concurrent modification exception
		ImoutoTalkThreadBase[] threadBases = (ImoutoTalkThreadBase[])threadList.toArray(new ImoutoTalkThreadBase[0]);
		
		// Each call to stopThread interrupts one thread and removes it from threadList.
		for (int i=0; i<threadBases.length; i++)
			stopThread(threadBases[i]);
		
		threadBases = null;
		threadList = null;
	}
}
