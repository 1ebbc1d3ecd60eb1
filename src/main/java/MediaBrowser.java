/*
 * Implements a full-screen file browser and media player canvas: it lists folders and media files,
 * plays audio through a MediaPlayerThread, shows an image that an ImageLoader produces for a
 * selected file or a background file, and deletes files after a confirmation screen. Directory
 * listings arrive in onFilesListed, which filters, sorts and reselects the last played entry. Key
 * handlers then change the selection or start players, loaders and deleters, and their callbacks
 * move the static screenState on. A worker thread repaints about every 10 ms, and paint draws
 * whatever screenState names. Most playback state is static, and settings are read from
 * RecordStorage in the constructor and written back by saveSettings.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.amms.EffectModule;
import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Acts as the callback target for the player thread, deleter, directory lister and image loader,
 * and as the Runnable behind the repaint loop.
 */
public final class MediaBrowser extends Canvas implements MediaListener, CompletionCallback, FileListCallback, LoadCallback, Runnable {
	private VideoPlayer midlet;
	/**
	 * Read after full-screen mode is switched on, so the layout uses the whole display.
	 */
	private final int canvasWidth, canvasHeight;
	private Image folderIcon;
	private Image fileIcon;
	private Image downArrowIcon;
	private Image upArrowIcon;
	private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private int largeFontHeight, smallFontHeight;	
	/**
	 * Window over entries: rows firstVisibleIndex up to but not including lastVisibleIndex are
	 * drawn, and the two bounds stay visibleRowCount apart while scrolling.
	 */
	private int firstVisibleIndex, lastVisibleIndex, visibleRowCount;
	private int selectedIndex = 0;
	private String currentPath = "/";
	/**
	 * Entry names as shown: ".." comes first when not at root, and folder names end with "/".
	 */
	private Vector entries = new Vector();
	/**
	 * Cached size of entries that drawFileList and selectEntry use; onFilesListed and complete
	 * refresh it after changing the list.
	 */
	private int entryCount = 0;
	private Thread worker = null;
	/**
	 * Ends the repaint loop in run; set on exit and in shutdown.
	 */
	private boolean stopped = false;
	private MediaPlayerThread musicPlayer = null;
	private ImageLoader fileLoader = null;
	private FileDeleter fileDeleter = null;
	private boolean playing = false;
	/**
	 * Set by onLoaded and onError and cleared by stopLoader, so the select key loads an image the
	 * first time and closes it the second time.
	 */
	private boolean loadFinished = false;
	private boolean isAudioSelected = false;
	private boolean isVideoSelected = false;
	private boolean isFolderSelected = false;
	protected DirectoryLister directoryLister = null;
	/**
	 * True after keyRepeated has seeked, so releasing 4 or 6 restarts the player instead of
	 * skipping a track; every keyPressed and keyReleased clears it.
	 */
	private boolean keyHeld = false;
	
	private static boolean paused = false;
	/**
	 * When set, onStopped moves to the next entry and plays it; it is persisted as "S" or "N".
	 */
	private static boolean autoPlay = false;
	/**
	 * Direction of the folder walk that skipToPlayable and onFilesListed perform while
	 * autoPlayPath is set.
	 */
	private static boolean autoPlayForward = true;
	/**
	 * True only until the first onFilesListed, which uses it to resume the remembered track once.
	 */
	private static boolean initialized = false;
	/**
	 * While true, onStopped ignores the stop, so closing the player for exit or deletion does not
	 * start the next track.
	 */
	private static boolean stopping = false;
	private static String currentFileName;
	private static int volumeLevel;
	/**
	 * Length of the current track in whole seconds, 0 until onStarted reports it; paint skips the
	 * progress calculation while it is 0.
	 */
	private static long mediaDuration = 0;
	private static String errorMessage;
	private static String loadErrorMessage;
	private static String selectedName;
	/**
	 * A non-null autoPlayPath switches playback into a folder walk; it is cleared when browsing
	 * moves above that folder.
	 */
	private static String autoPlayPath, backgroundFile;
	private Image loadedImage;
	private static String[] metaKeys;
	private static String[] metaValues;
	
	/**
	 * Values of screenState that paint and the key handlers branch on; screenState and
	 * previousScreenState are static.
	 */
	private static final int MUSIC_LIBRARY_SCREEN = 0;
	private static final int MUSIC_PLAYER_SCREEN = 1;
	private static final int VIDEO_PLAYER_SCREEN = 2;
	private static final int VIDEO_LOADER_SCREEN = 3;
	private static final int CONFIRM_DELETE_SCREEN = 4;
	private static final int INFO_SCREEN = 5;
	private static final int BACKGROUND_SCREEN = 6;
	private static final int BACKGROUND_LOAD_NOTICE = 7;
	private static final int EQUALIZER_SCREEN = 8;
	private static int screenState = MUSIC_LIBRARY_SCREEN;
	/**
	 * Screen restored when the info or delete-confirmation screen closes; rememberScreenState
	 * never stores a transient screen here.
	 */
	private static int previousScreenState = MUSIC_LIBRARY_SCREEN;
	
	// equalizer band ids used by adjustEqualizer
	private static final int BASS_BAND = 0;
	private static final int TREBLE_BAND = 1;
	
	// equalizer reference
	private EqualizerControl equalizer;
	private EffectModule effectModule = null;
	/**
	 * Equalizer levels kept in the range 0 to 100 by adjustEqualizer and applied when a player
	 * starts.
	 */
	private int bassLevel = 50;
	private int trebleLevel = 50;
	
	// images loaded from resource file
	private Image playIcon16;
	private Image pauseIcon16;
	private Image nextIcon16;
	private Image volumeUpIcon16;
	private Image volumeDownIcon16;
	private Image previousIcon16;
	
	/**
	 * Current x position of a title too wide to fit; paint moves it one pixel left per frame.
	 */
	private int titleScrollOffset = 0;
	/**
	 * Working volume that adjustVolume keeps within 0 to 100 before copying it to volumeLevel.
	 */
	private int volumeValue;

	public MediaBrowser(VideoPlayer ap) {
		midlet = ap; 
		// Switched on before getWidth and getHeight are read, so the stored size is the
		// full-screen size.
		setFullScreenMode(true);
		directoryLister = new DirectoryLister(this);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		largeFontHeight = largeFont.getHeight();
		smallFontHeight = smallFont.getHeight();

		firstVisibleIndex = 0;
		// Rows left for the list after four large-font rows are reserved; for example, a height of
		// 320 with a large font 20 high and a small font 16 high gives (320 - 80) / 16 = 15 rows.
		visibleRowCount = (canvasHeight - largeFontHeight * 4) / smallFontHeight;
		lastVisibleIndex = visibleRowCount;
		
		// load settings
		currentPath = RecordStorage.ReadRMS(RecordStorage.PATH_SLOT);
		// A missing or empty stored path falls back to the root folder.
		if (currentPath == null || currentPath.length() <= 0) { currentPath = "/"; }
		String volumeString = RecordStorage.ReadRMS(RecordStorage.VOLUME_SLOT);
		// Volume defaults to 50 when nothing is stored; a stored value is parsed as a decimal
		// number.
		if (volumeString == null || volumeString.length() <= 0) { volumeLevel = 50; }
		else { volumeLevel = Integer.valueOf(volumeString); }
		volumeValue = volumeLevel;
		currentFileName = RecordStorage.ReadRMS(RecordStorage.FILE_SLOT);
		autoPlayPath = RecordStorage.ReadRMS(RecordStorage.AUTOPLAY_PATH_SLOT);
		// saveSettings stores "" for no autoplay path, so an empty value is read back as null.
		if (autoPlayPath == null || "".equals(autoPlayPath)){
			autoPlayPath = null;
		} else {
			autoPlayForward = true;
		}
		String autoPlayString = RecordStorage.ReadRMS(RecordStorage.AUTOPLAY_SLOT);
		// Only the exact value "S" turns autoplay on, matching what saveSettings writes.
		autoPlay = "S".equals(autoPlayString); 
		backgroundFile = RecordStorage.ReadRMS(RecordStorage.BACKGROUND_SLOT);
		
		// let onFilesListed resume playback on the first listing
		initialized = true;
		stopping = false;
		screenState = MUSIC_LIBRARY_SCREEN;
		// load images from "res" directory
		try {
			// A failure here is only logged, and any icon that was not loaded stays null.
			folderIcon = Image.createImage("/res/folder.jpg");
			fileIcon = Image.createImage("/res/file.png");
			downArrowIcon = Image.createImage("/res/downArrow.png");
			upArrowIcon = Image.createImage("/res/upArrow.png");
		} catch (Exception e) {
			System.out.println("LoadProgramImages:" + e.toString());
		}
		// Starts the repaint loop in run.
		worker = new Thread(this);
		worker.start();
		
		// load 16x16 icons for player screen
		try {
			playIcon16 = Image.createImage("/res/play16.png");
			volumeUpIcon16 = Image.createImage("/res/vol_up16.png");
			nextIcon16 = Image.createImage("/res/next16.png");
			pauseIcon16 = Image.createImage("/res/pause16.png");
			// create transformed versions
			volumeDownIcon16 = Image.createImage(volumeUpIcon16, 0, 0,
					16, 16,
					Sprite.TRANS_ROT180);
			previousIcon16 = Image.createImage(nextIcon16, 0, 0,
					16, 16,
					Sprite.TRANS_MIRROR);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// start background refresher
		new Thread(new FolderRefresher(this)).start();
	}

	/**
	 * Requests a repaint every 10 ms until stopped is set, which is what animates the progress bar
	 * and the scrolling title.
	 */
	public final void run() {
		while (stopped == false) {
			repaint();
			try {
				Thread.sleep(10);
			} catch (Exception e) { }
		}
	}
	
	public final void paint(Graphics g) {
		// clear screen
		g.setColor(0xff7400);
		// Fills the whole canvas with the background colour each frame before the screen body is
		// drawn.
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setColor(0xffffff);
		g.setFont(largeFont);

		switch (screenState) {
			case MUSIC_LIBRARY_SCREEN:
			default: {
				drawFileList(g);
				break;
			}
			case MUSIC_PLAYER_SCREEN: {
				if (errorMessage != null && !errorMessage.equals("")) {
					g.drawString("An error has occurred: ", 5, largeFontHeight + 0 * largeFontHeight, 0); 
					g.drawString(errorMessage, 5, largeFontHeight + 1 * largeFontHeight, 0);
					g.setColor(0xffffff);
					g.drawString("Stop", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					long mediaTime = 0L;
					try {
						// Media time arrives in microseconds and is shown in seconds; any
						// exception, including a player that is not yet created, leaves it at 0.
						mediaTime = musicPlayer.player.getMediaTime() / 1000000L;
					} catch (Exception e1) { }			
					// calculate visual progress of current song
					int progressWidth = canvasWidth - 25;
					long progress = 0;
					if (mediaDuration != 0) {
						// Bar fill in pixels: on a 240-pixel screen progressWidth is 215, and 30 s
						// into a 120 s track gives 30 * 212 / 120 = 53.
						progress = mediaTime * (progressWidth - 3) / mediaDuration;
					}
					g.drawString(currentPath, 5, largeFontHeight + largeFontHeight * 0, 0);
					// Title text is the file name followed by every metadata value, each followed
					// by a space.
					StringBuffer vb = new StringBuffer(currentFileName + " ");
					if (metaKeys != null) {
						for (int i = 0; i < metaValues.length; i++) {
							vb.append(metaValues[i] + " ");
						}
					}
					String titleText = vb.toString();
					// Measured with the default font rather than the large font set on g.
					int titleWidth = Font.getDefaultFont().stringWidth(titleText);
					// A title that fits is drawn as the file name alone; a longer one is drawn
					// with its metadata and scrolled, jumping back to the right edge once its end
					// passes x = 5.
					if (titleWidth <= getWidth() - 5) {
						g.drawString(currentFileName, 5, largeFontHeight + largeFontHeight * 1, 0);
					} else {
						g.drawString(titleText, titleScrollOffset, largeFontHeight + largeFontHeight * 1, 0);
						// titles are scrolled!
						titleScrollOffset--;
						if (titleScrollOffset + titleWidth < 5) {
							titleScrollOffset = getWidth() - 5;
						}
					}
					g.drawString(formatTime(mediaTime), 5, largeFontHeight + largeFontHeight * 2, 0);	
					g.drawString(formatTime(mediaDuration), canvasWidth, largeFontHeight + largeFontHeight * 3, Graphics.RIGHT | Graphics.BOTTOM);
					int y = 3 + largeFontHeight + largeFontHeight * 3;
					g.drawRect(8, y, progressWidth, 10);
					g.fillRect(10, y + 2, (int)progress, 7);
					g.drawString("Volume: " + volumeLevel + " %", 5, largeFontHeight + largeFontHeight * 4, 0);
					g.setColor(0xffffff);
					if (playing) {
						g.drawString("Stop", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						g.drawString("Play", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
					}
					// Draw 16x16 media icons for simple volume and play controls  
					g.drawImage(volumeUpIcon16, getWidth() / 2, getHeight() - 90,
							Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(volumeDownIcon16, getWidth() / 2, getHeight() - 90
							+ 2 * 30, Graphics.HCENTER | Graphics.VCENTER);
					// The icon shows the action the key would take, so a paused track shows the
					// play icon.
					if (paused) {
						g.drawImage(playIcon16, getWidth() / 2,
								getHeight() - 90 + 30, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(pauseIcon16, getWidth() / 2,
								getHeight() - 90 + 30, Graphics.HCENTER | Graphics.VCENTER);
					}
					g.drawImage(nextIcon16, getWidth() / 2 + 30,
							getHeight() - 90 + 30, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(previousIcon16, getWidth() / 2 - 30,
							getHeight() - 90 + 30, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			}
			case BACKGROUND_LOAD_NOTICE: {
				try {
					// loading notice
					g.setColor(0xffffff);
					// display notice text in center of screen
					g.drawString("Loading...", canvasWidth / 2, canvasHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case VIDEO_PLAYER_SCREEN:
			case BACKGROUND_SCREEN: {
				// A load error replaces the image; with no error and no image yet, only the header
				// and footer are drawn.
				if (loadErrorMessage != null && !loadErrorMessage.equals("")) {
					g.drawString("An error has occurred: ", 5, largeFontHeight + 0 * largeFontHeight, 0); 
					g.drawString(loadErrorMessage, 5, largeFontHeight + 1 * largeFontHeight, 0);
					g.setColor(0xffffff);
					g.drawString("Stop", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					if (loadedImage != null) {
						g.drawImage(loadedImage, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
						g.setColor(0xffffff);
						g.drawString("Stop", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
				break;
			}
			case VIDEO_LOADER_SCREEN: {
		   		try {
					// loading notice
		   			g.setColor(0xffffff);
		   			// display notice text in center of screen
		   			g.drawString("Loading...", canvasWidth / 2, canvasHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case CONFIRM_DELETE_SCREEN: {
				String fileName;
				// For the ".." entry, the prompt names the current folder, which is what the
				// confirmed delete removes.
				if ((fileName = (String)entries.elementAt(selectedIndex)).equals("..")) {
					fileName = currentPath;
				}
				g.drawString(currentPath, 5, largeFontHeight + largeFontHeight * 0, 0);
				g.drawString("Delete the file:", 5, largeFontHeight + largeFontHeight * 1, 0);
				g.drawString(fileName, 5, largeFontHeight + largeFontHeight * 2, 0);
				
				g.drawString("OK key or 5 shot", 5, largeFontHeight + largeFontHeight * 4, 0);
				g.drawString("Cancel: Stop or 0", 5, largeFontHeight + largeFontHeight * 5, 0);
				g.setColor(0xffffff);
				g.drawString("Stop", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
				break;
			}
			case INFO_SCREEN: {
				g.drawString("Info", canvasWidth / 2, largeFontHeight + largeFontHeight * 1, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("Supported files:", 5, largeFontHeight + largeFontHeight * 2, 0);
				g.drawString("- Audio:", 5, largeFontHeight + largeFontHeight * 3, 0);
				g.drawString("MP3, AMR, WAV, MID,", 5, largeFontHeight + largeFontHeight * 4, 0);
				g.drawString("WMA, WMA9, M4A and MP4", 5, largeFontHeight + largeFontHeight * 5, 0);
				g.drawString("- Video:", 5, largeFontHeight + largeFontHeight * 6, 0);
				g.drawString("avi, mpeg, 3gp", 5, largeFontHeight + largeFontHeight * 7, 0);
				g.drawString("More info:", 5, largeFontHeight + largeFontHeight * 9, 0);
				g.drawString("info@mediaplayer.example", 5, largeFontHeight + largeFontHeight * 10, 0);
				g.setColor(0xffffff);
				g.drawString("Stop", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
				break;
			}
			case EQUALIZER_SCREEN: {
				// draw equalizer screen text
				g.drawString("Ecualizador", canvasWidth / 2, largeFontHeight + largeFontHeight * 1, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("Bass: " + bassLevel + " %", 5, largeFontHeight + largeFontHeight * 2, 0);
				g.drawString("Treble: " + trebleLevel + " %", 5, largeFontHeight + largeFontHeight * 3, 0);
				if (equalizer == null)
					g.drawString("Ecualizador no soportado.", 5, largeFontHeight + largeFontHeight * 5, 0);
				g.drawString("Stop", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
				break;
			}
		}
		// draw media titles, separators and softkey texts
		g.setColor(0xffffff);
		g.drawString("Media Player", canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
		g.drawLine(0, largeFontHeight, canvasWidth, largeFontHeight);
		g.drawLine(0, canvasHeight - largeFontHeight, canvasWidth, canvasHeight - largeFontHeight);
		g.drawString("Exit", canvasWidth, canvasHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawFileList(Graphics g) {
		// Stops at entryCount when the window reaches past the end of the list.
		int lastRow = (lastVisibleIndex < entryCount) ? lastVisibleIndex : entryCount;
		int i, y = 1;

		// The current path takes the first row under the header, so entry rows begin at y = 1,
		// which is two small rows lower.
		g.drawString(currentPath, 1, largeFontHeight, 0);
		// draw entries
		for (i = firstVisibleIndex; i < lastRow; i++) {
			String eName = "";
			try {
				eName = (String)entries.elementAt(i);
			} catch (Exception e) { }
			if (selectedIndex == i) {
				// draw selection box
				g.setColor(0xffffff);
				g.fillRect(0, largeFontHeight + 2 + smallFontHeight * (y + 1), canvasWidth, largeFontHeight - 4);
				g.setColor(0xff7400);
			}
			if (isFolder(eName)) {
				// Both icons are offset by half the folder icon's height, so they line up with
				// each other.
				g.drawImage(folderIcon, 0, largeFontHeight + smallFontHeight * (y + 1) + folderIcon.getHeight() / 2 - 1, 0);
			} else {
				g.drawImage(fileIcon, 0, largeFontHeight + smallFontHeight * (y + 1) + folderIcon.getHeight() / 2 - 1, 0);
			}
			try {
				if (selectedIndex == i) {
					g.setColor(0xff7400);
				} else {
					g.setColor(0xffffff);			
				}
				g.drawString(eName, 17, largeFontHeight + smallFontHeight * (y + 1), 0);
			} catch (Exception e) { }
			y++;	
		}
		g.setColor(0xcccccc);
		// down arrow
		if (lastVisibleIndex < entryCount) {
			g.drawImage(downArrowIcon, canvasWidth - 30, canvasHeight - largeFontHeight - 10, 0);
		}
		// up arrow
		if (firstVisibleIndex > 0) {
			g.drawImage(upArrowIcon, canvasWidth - 30, largeFontHeight + smallFontHeight + 5, 0);
		}
		g.setColor(0xffffff);
		// left softkey label
		if (isFolderSelected) {
			g.drawString("Open", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
		} else if (isAudioSelected) {
			g.drawString("Play", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
		} else if (isVideoSelected) {
			g.drawString("Ver", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	// ----------------------
	// --- Event handlers ---
	// ----------------------
	
	public final void keyPressed(int keyCode) {
		// Numeric keys and negative key codes are handled as alternatives for the same action.
		switch (keyCode) {
			// Up priority: the equalizer bass level on its screen, then volume while playing, then
			// moving the selection on any screen except the image view.
			case Canvas.KEY_NUM2: case -1: {
				// navigation up
				if (screenState == EQUALIZER_SCREEN) {
					adjustEqualizer(BASS_BAND, 10);
				} else if (playing) {
					adjustVolume(10);
				} else if (screenState != VIDEO_PLAYER_SCREEN) {
					selectPrevious();
				}
				break;
			}
			case Canvas.KEY_NUM8: case -2: {
				// navigation down
				if (screenState == EQUALIZER_SCREEN) {
					adjustEqualizer(BASS_BAND, -10);
				} else if (playing) {
					adjustVolume(-10);
				} else if (screenState != VIDEO_PLAYER_SCREEN) {
					selectNext();
				}
				break;
			}
			// jumpToEdge acts only on the library screen.
			case Canvas.KEY_NUM1: {
				// 1 jumps to first item
				jumpToEdge(true);
				break;
			}
			case Canvas.KEY_NUM9: {
				// 9 jumps to last item
				jumpToEdge(false);
				break;
			}
			case Canvas.KEY_STAR: {
				// send the application to the background
				Display.getDisplay(midlet).setCurrent(null);
				break;
			}
			case Canvas.KEY_NUM5: case -5: {
				// select/play
				if (screenState == CONFIRM_DELETE_SCREEN) {
					// Deletion is confirmed on key release, so the press is ignored here.
					break;
				}
				if (screenState == BACKGROUND_SCREEN) {
					stopLoader();
					break;
				}
				if (screenState == EQUALIZER_SCREEN) {
					toggleEqualizerScreen();
					break;
				}
				if (isAudioSelected) {
					// start playback with autoplay if stopped, otherwise pause/resume
					if (playing == false) {
						autoPlay = true;
						playSelected();
					} else {
						togglePause(false);
					}
				} else if (isVideoSelected) {
					// load selected video
					if (loadFinished == false) {
						playVideo();
					} else {
						stopLoader();
					}
				} else if (isFolderSelected) {
					// open folder
					autoPlayForward = true;
					openEntry();
				} else {					
					// When no entry kind is selected, the key only closes the info screen.
					if (screenState == INFO_SCREEN) { 
						toggleInfoScreen(); 
					}
				}
				break;
			}
			// Exit: stopping is set before the player closes, so onStopped does not start another
			// track, and settings are saved before anything is torn down.
			case -7: {
				stopping = true;
				saveSettings();
				if (musicPlayer != null) {
					try {
						musicPlayer.closePlayer();
					} catch (Exception e) { }
				}
				if (fileLoader != null) {
					try {
						fileLoader.clearImage();
					} catch (Exception e) { }
				}
				stopped = true;
				midlet.destroyApp(false);
				break;
			}
			case Canvas.KEY_POUND: { 
				// show text info page
				toggleInfoScreen();
				break;
			}
		}
		// Any ordinary press ends the held-key state set by keyRepeated.
		keyHeld = false;
	}

	protected final void keyRepeated(int keyCode) {
		// While playing and not on the equalizer screen, held keys seek or change volume;
		// otherwise a repeat counts as another press.
		if (playing && screenState != EQUALIZER_SCREEN) {
			long currentTime;
			switch (keyCode) {
				case Canvas.KEY_NUM6: case -4: {
					// seek forward when playing media
					currentTime = musicPlayer.player.getMediaTime() + 1000L * 10000L;
					try {
						musicPlayer.player.stop();
						musicPlayer.player.setMediaTime(currentTime);
					} catch (MediaException me) {
						// If the player rejects the seek, the repeat is handled as an ordinary
						// press of the same key.
						keyPressed(keyCode);
					}
					break;
				}
				case Canvas.KEY_NUM2: case -1: {
					// volume +
					adjustVolume(10);
					break;
				}
				case Canvas.KEY_NUM8: case -2: {
					// volume -
					adjustVolume(-10);
					break;
				}
				case Canvas.KEY_NUM4: case -3: {
					// seek backwards when playing media
					currentTime = musicPlayer.player.getMediaTime() - 1000L * 10000L;
					try {
						musicPlayer.player.stop();
						musicPlayer.player.setMediaTime(currentTime);
						// Seeking to or before the start leaves the track paused.
						if (currentTime <= 0L) {
							togglePause(true);
						}
					} catch (MediaException me) {
						keyPressed(keyCode);
					}
					break;
				}
			}
			// Marks the key as held, so its release resumes playback instead of changing track.
			keyHeld = true;
		} else { keyPressed(keyCode); }
	}
	
	protected final void keyReleased(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM6: case -4: {
				if (screenState == EQUALIZER_SCREEN) {
					adjustEqualizer(TREBLE_BAND, 10);
				}else if (screenState == MUSIC_PLAYER_SCREEN) {
					// After a held seek, playback restarts unless the user had paused.
					if (keyHeld) {
						if (paused == false) { try { musicPlayer.player.start(); } catch (MediaException me) { } }
					} else {
						// A short press stops the track, and choosing the next one is left to
						// onStopped; in a folder walk the direction is set forward, and if the
						// selection is not audio, autoplay is turned off so the stop is final.
						if (playing) {
							if (autoPlayPath != null){
								autoPlayForward = true;
							}else if (isAudioSelected == false){
								autoPlay = false;
							}
							stopPlayback();
						}
					}
				}
				break;
			}
			case Canvas.KEY_NUM4: case -3: {
				if (screenState == EQUALIZER_SCREEN) {
					adjustEqualizer(TREBLE_BAND, -10);
				}else if (screenState == MUSIC_PLAYER_SCREEN) {
					if (keyHeld) {
						if (paused == false) { try { musicPlayer.player.start(); } catch (MediaException me) { } }
					} else {
						if (playing) {
							if (autoPlayPath != null){
								// In a folder walk, the direction is reversed so the walk steps
								// backwards.
								autoPlayForward = false;
							}else if (selectPrevious() && isAudioSelected) {
								// step back twice so the next autoplay step lands on the previous entry
								selectPrevious();
							} else {
								// At the first entry, or when the entry before is not audio,
								// autoplay ends and the stop is final.
								autoPlay = false;
							}
							stopPlayback();
						}
					}
				}
				break;
			}
			case Canvas.KEY_NUM0: {
				// Key 0 opens the delete confirmation and remembers the screen to return to, or
				// cancels it when already open.
				if (screenState == CONFIRM_DELETE_SCREEN) {
					screenState = previousScreenState;
				} else {
					selectedName = (String)entries.elementAt(selectedIndex);
					rememberScreenState();
					screenState = CONFIRM_DELETE_SCREEN;
				}
				break;
			}
			case Canvas.KEY_NUM5: case -5: {
				if (screenState == CONFIRM_DELETE_SCREEN) {
					String filePath = null;
					boolean playingDeleted = false;
					// Deleting ".." removes the current folder, so the browser first moves up to
					// its parent.
					if (selectedName.equals("..")) {
						filePath = "file://" + currentPath;
						playingDeleted = true;
						openEntry();
					} else {
						String currentSong = (String)entries.elementAt(selectedIndex);
						filePath = "file://" + currentPath + selectedName;
						// The file counts as in use when the entry still selected matches the name
						// captured when the dialog opened.
						playingDeleted = currentSong.equals(selectedName);
					}
					if (playingDeleted) {
						if (previousScreenState == MUSIC_PLAYER_SCREEN) {
							// Setting stopping keeps onStopped from autoplaying while the file is
							// deleted; complete clears it again.
							stopping = true;
							stopPlayback();
						} else if (previousScreenState == VIDEO_PLAYER_SCREEN) {
							stopLoader();
						}
					}
					// Deletion runs on its own thread and reports back through complete.
					fileDeleter = new FileDeleter(this, filePath);
					fileDeleter.start();
				}
				break;
			}
			case Canvas.KEY_NUM3: {
				// Key 3 toggles the background image, but only while playing or on the library
				// screen; the loader is sized to the area between the header and footer lines.
				if (playing || screenState == MUSIC_LIBRARY_SCREEN) {
					if (screenState == BACKGROUND_SCREEN) {
						stopLoader();
					} else {
						if (backgroundFile != null && !backgroundFile.equals("")) {
							loadErrorMessage = null;
							screenState = BACKGROUND_LOAD_NOTICE;
							fileLoader = new ImageLoader(this, backgroundFile, canvasWidth, canvasHeight - 2 * largeFontHeight);
							fileLoader.start();
						}
					}
				}
				break;
			}
			case -11: {
				// Key -11 acts as back or cancel for whichever screen is showing.
				switch (screenState) {
					case MUSIC_LIBRARY_SCREEN: {
						selectedIndex = 0;
						openEntry();
						break;
					}
					case MUSIC_PLAYER_SCREEN: {
						// Clears both autoplay modes so that onStopped leaves playback stopped.
						autoPlay = false;
						autoPlayPath = null;
						stopPlayback();
						break;
					}
					case VIDEO_PLAYER_SCREEN:
					case BACKGROUND_SCREEN: {
						stopLoader();
						break;
					}
					case CONFIRM_DELETE_SCREEN: {
						screenState = previousScreenState;
						break;
					}
					case INFO_SCREEN: {
						toggleInfoScreen();
						break;
					}
				}
				break;
			}
			// Key -6 mirrors the select key, except that audio plays without autoplay and a
			// playing track is stopped instead of paused.
			case -6: {
				if (screenState == CONFIRM_DELETE_SCREEN) {
					screenState = previousScreenState;
					break;
				}
				if (screenState == INFO_SCREEN) {
					toggleInfoScreen();
					break;
				}
				if (screenState == BACKGROUND_SCREEN) {
					stopLoader();
					break;
				}
				if (screenState == EQUALIZER_SCREEN) {
					toggleEqualizerScreen();
					break;
				}
				if (isAudioSelected) {
					autoPlay = false;
					if (playing == false) {
						playSelected();
					} else {
						autoPlayPath = null;
						stopPlayback();
					}
				} else if (isVideoSelected) {
					if (loadFinished == false) {
						playVideo();
					} else {
						stopLoader();
					}
				} else if (isFolderSelected) {
					openEntry();
				}
				break;
			}
			case Canvas.KEY_NUM7: {
				// Key 7 opens the equalizer only while playing, and closes it otherwise.
				toggleEqualizerScreen();
				break;
			}
		}
		keyHeld = false;
	}

	private void updateSelectionFlags() {
		// The caller must keep selectedIndex inside entries, because the flags are read from the
		// entry at that index.
		String selected = (String)entries.elementAt(selectedIndex);
		isAudioSelected = isMediaFile(selected);
		isVideoSelected = false;
		isFolderSelected = isFolder(selected);
	}

	/**
	 * Process file list callback.
	 *
	 * @param e file list enumeration
	 * @param isRoot denotes whether the current path is empty (no parent folder)
	 */
	public final void onFilesListed(Enumeration e, boolean isRoot) {		
		// A null enumeration leaves the current list and selection untouched.
		if (e == null) {
			return;
		}

		String name = "";
		// A new listing resets the list, the scroll window and the selection before entries are
		// added.
		entries.removeAllElements();
		firstVisibleIndex = 0;
		lastVisibleIndex = this.visibleRowCount;
		selectedIndex = 0;
		if (isRoot == false) {
			entries.addElement("..");
		} else {
			currentPath = "/";
		}
		// process elements
		while (e.hasMoreElements()) {
			name = (String)e.nextElement();
			// Only folders and names with a known media extension are kept.
			if (isFolder(name) || isMediaFile(name)) {
				// add accepted files (folders and media files based on extension)
				entries.addElement(name);
			}
		}
		// sort: ".." first, then folders, then files, each alphabetically
		for (int j = 1; j < entries.size(); j++) {
			for (int k = 0; k < entries.size() - 1; k++) {
				// compare items
				String a = (String)entries.elementAt(k);
				String b = (String)entries.elementAt(k + 1);
				boolean aDir = isFolder(a);
				boolean bDir = isFolder(b);
				int compResult;
				if (a.equals("..")) {
					compResult = 0;
				} else if (b.equals("..")) {
					compResult = 1;
				} else if ((aDir && bDir) || (!aDir && !bDir)) {
					compResult = a.toLowerCase().compareTo(b.toLowerCase());
				} else if (bDir) {
					compResult = 1;
				} else {
					compResult = 0;
				}
				if (compResult > 0) {
					Object tmp = entries.elementAt(k);
					entries.setElementAt(entries.elementAt(k + 1), k);
					entries.setElementAt(tmp, k + 1);
				}
			}
		}
		// select last playing track
		entryCount = entries.size();
		selectEntry(currentFileName);
		// On the first listing after start, the remembered audio track plays again if either
		// autoplay mode was saved.
		if (initialized){ 
			initialized = false;
			if (isAudioSelected && (autoPlayPath != null || autoPlay)) {
				playSelected();
				return;
			}
		}
		// Folder walk: the listing follows a move into or out of a folder, and after a move out
		// the folder just left is selected. Going forward, skipToPlayable continues from that
		// folder. Going back, the selection steps back twice and the forward search then lands on
		// the entry just before the folder. The walk ends and climbs higher when the start of the
		// walk folder is reached.
		if (autoPlayPath != null){
			if (!autoPlayForward){
				autoPlayForward = selectPrevious();
				if (currentPath.equals(autoPlayPath) && selectedIndex == 0){
					autoPlayPath = null;
					openEntry();
					return;
				}
				selectPrevious();
			}
			skipToPlayable();
		}
	}
	
	/**
	 * Moves in the walk direction until an audio file or a folder is selected, then plays or opens
	 * it and resets the direction to forward; if nothing is found, entry 0 is opened, which climbs
	 * to the parent through "..".
	 */
	private void skipToPlayable() {
		boolean found = false;
		if (autoPlayForward) {
			while(found == false && selectNext()) {
				if (isAudioSelected || isFolderSelected) {
					found = true;
				}
			}
		} else {
			while(found == false && selectPrevious()) {
				if (isAudioSelected || isFolderSelected) {
					found = true;
				}
			}
		}
		if (selectedIndex > 0 && found){
			autoPlayForward = true;
			if (isAudioSelected) {
				playSelected();
			} else if (isFolderSelected) {
				openEntry();
			}
		} else {
			selectedIndex = 0;
			openEntry();
		}
	}

	/**
	 * Handler for file delete event.
	 */
	public final void complete() {
		// Removes the entry at selectedIndex, so the selection must not change while the delete
		// runs.
		entries.removeElementAt(selectedIndex);
		// Removing the last entry moves the selection up; for example, removing index 4 from five
		// entries selects index 3.
		if (selectedIndex >= entries.size()) {
			selectedIndex--;
		}
		entryCount = entries.size();
		updateSelectionFlags();
		fileDeleter = null;
		stopping = false;
		// resume with the newly selected entry
		if (previousScreenState == MUSIC_PLAYER_SCREEN && isAudioSelected) {
			playSelected();
		} else if (previousScreenState == VIDEO_PLAYER_SCREEN && isVideoSelected) {
			playVideo();
		} else {
			screenState = MUSIC_LIBRARY_SCREEN;
		}
		// Cleared so that a later back action from another screen does not return to the player.
		previousScreenState = MUSIC_LIBRARY_SCREEN;
	}

	// -----------------------------------
	// --- Navigation and file handling ---
	// -----------------------------------
		
	private void selectEntry(String name) {
		// try to find matching filename in the list and select it
		for (selectedIndex = entryCount - 1; selectedIndex > 0; selectedIndex--) {
			String entryName = (String)entries.elementAt(selectedIndex);
			if (entryName.equalsIgnoreCase(name)) {
				break;
			}
		}
		// if the found track is not visible
		if (selectedIndex >= visibleRowCount) {
			lastVisibleIndex = selectedIndex + 1;
			firstVisibleIndex = lastVisibleIndex - visibleRowCount;
		}
		updateSelectionFlags();
	}
	
	private void openEntry() {
		String entry = (String)entries.elementAt(selectedIndex);
		if (entry.equals("..")) {
			// Drops the last path part: "/a/b/" searched from index 3 finds the slash at index 2,
			// which gives the path "/a/" and remembers "b/" so the next listing selects it.
			int pos = currentPath.lastIndexOf('/', currentPath.length() - 2);
			if (pos != -1) {
				currentFileName = currentPath.substring(pos + 1);
				currentPath = currentPath.substring(0, pos + 1);
			} else {
				currentPath = "/";
				currentFileName = "";
			}
			// if exiting content of autoplayPath folder
			if (autoPlayPath != null && currentPath.length() < autoPlayPath.length()){
				autoPlayPath = null;
			}
			new Thread(new FolderRefresher(this)).start();
		} else if (isFolder(entry)){
			// Folder names already end with "/", so appending one keeps the path well formed; file
			// entries are ignored here.
			currentPath += entry;
			new Thread(new FolderRefresher(this)).start();
		}
	}
	
	private boolean selectPrevious() {
		// select previous file
		if (selectedIndex == 0) {
			return false;
		} else if (firstVisibleIndex == 0) {
			selectedIndex--;
		} else {
			selectedIndex--;
			firstVisibleIndex--;
			lastVisibleIndex--;
		}
		updateSelectionFlags();
		return true;
	}
	
	private boolean selectNext() {
		// select next file
		if (selectedIndex >= this.entries.size() - 1) {
			return false;
		} else if (lastVisibleIndex > selectedIndex + 1) {
			selectedIndex++;
		} else {
			selectedIndex++;
			lastVisibleIndex++;
			firstVisibleIndex++;
		}
		updateSelectionFlags();
		return true;
	}
	
	/**
	 * A folder is ".." or any name ending with "/".
	 */
	private static boolean isFolder(String name) {
		if (name.endsWith("/") || name.equals("..")) {
			return true;
		}
  		return false;
	}

	private void jumpToEdge(boolean first) {
		if (screenState == MUSIC_LIBRARY_SCREEN) {
			if (first) {
				selectedIndex = 0;
				firstVisibleIndex = 0;
				lastVisibleIndex = visibleRowCount;
			} else {
				// Jumping to the end relies on selectEntry to scroll the window down to the last
				// entry.
				selectedIndex = entryCount - 1;
			}
			selectEntry((String)entries.elementAt(selectedIndex));
		}
	}
	
	// -----------------------------------------------------------
	// --- Media playback control ---
	// -----------------------------------------------------------

	private void playSelected() {
		errorMessage = null;
		currentFileName = (String)entries.elementAt(selectedIndex);
		String fileName = "file://" + currentPath + currentFileName;
		// The old player reference is dropped and garbage collection is requested before the new
		// player thread starts.
		musicPlayer = null; 
		System.gc();
		musicPlayer = new MediaPlayerThread(this, fileName);
		musicPlayer.start();
		playing = true;
		paused = false;
		// Duration stays 0 until onStarted reads it from the new player.
		mediaDuration = 0;
		// A background image that is showing or loading stays on screen.
		if (screenState != BACKGROUND_SCREEN && screenState != BACKGROUND_LOAD_NOTICE) {
			screenState = MUSIC_PLAYER_SCREEN;
		}
	}

	public final void onStarted() {
		// player started
		VolumeControl vc = (VolumeControl)musicPlayer.player.getControl("VolumeControl");
		if (vc != null) {
			setVolumeLevel(vc, volumeLevel);
		}
		mediaDuration = musicPlayer.player.getDuration() / 1000000L;
		// initialize equalizer effect
		try {
			effectModule = GlobalManager.createEffectModule();
			effectModule.addPlayer(musicPlayer.player);
		} catch (Exception e) { }
		if (effectModule != null) {
			equalizer = (EqualizerControl) effectModule.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
			if (equalizer != null) {
				equalizer.setEnabled(true);
				equalizer.setBass(bassLevel);
				equalizer.setTreble(trebleLevel);
			}
		} else {
			equalizer = (EqualizerControl)musicPlayer.player.getControl("javax.microedition.media.control.audioeffect.EqualizerControl");
		}
	}

	private void stopPlayback() {
		// A background image that is showing or loading stays on screen.
		if (screenState != BACKGROUND_SCREEN && screenState != BACKGROUND_LOAD_NOTICE) {
			screenState = MUSIC_LIBRARY_SCREEN;
		}
		playing = false;
		musicPlayer.closePlayer();
		// If onStopped runs during closePlayer and starts another track, playing is true again and
		// the new musicPlayer is kept.
		if (!playing) {
			musicPlayer = null;
		}
		System.gc();
	}
	
	public final void onStopped() {
		// player stopped (or played to end)
		if (stopping == false) {
			playing = false;
			metaKeys = null;
			metaValues = null;
			if (screenState != BACKGROUND_SCREEN && screenState != BACKGROUND_LOAD_NOTICE) {
				screenState = MUSIC_LIBRARY_SCREEN;
			}
			if (autoPlayPath != null) {
				skipToPlayable();
			} else if (autoPlay) {
				if (selectNext()) {
					if (isAudioSelected) {
						playSelected();
					} else if (isVideoSelected) {
						playVideo();
					}
				} else {
					// At the end of the list, autoplay turns off.
					autoPlay = false;
				}
			}
		}
	}

	private void togglePause(boolean stop) {
		// With stop set, the track always pauses; otherwise the call switches between paused and
		// playing.
		if (stop || paused == false) {
			try {
				musicPlayer.player.stop();
			} catch (MediaException me) { }
			paused = true;
		} else {
			try {
				musicPlayer.player.start();
			} catch (MediaException me) { }
			paused = false;
		}
	}

	private void adjustVolume(final int delta) {
		// Steps that would leave the range 0 to 100 are ignored, so a level of 95 cannot go up by
		// 10.
		if (volumeValue + delta > 100 || volumeValue + delta < 0) {
			return;
		}
		VolumeControl vc = (VolumeControl)musicPlayer.player.getControl("VolumeControl");
		if (vc != null) {
			volumeValue += delta;
			setVolumeLevel(vc, volumeValue);
			volumeLevel = volumeValue;
		}
	}
	
	private static int setVolumeLevel(VolumeControl vc, int volume) {
		// Every branch passes the requested level to setLevel and returns the level the control
		// reports.
		if (volume == 0 || volume == 10) {
			if (volume == 10) {
				return(vc.setLevel(10));
			}
			if (volume == 0) {
				return(vc.setLevel(0));
			}
			return 0;
		}
		return(vc.setLevel(volume));
	}
	
	public final void onMetaData(MetaDataControl mc) {
		if (mc == null) {
			return;
		}
		// Keys and values are parallel arrays, and paint reads the values for the scrolling title.
		metaKeys = mc.getKeys();
		metaValues = new String[metaKeys.length];
		for (int i = 0; i < metaKeys.length; i++) {
			metaValues[i] = mc.getKeyValue(metaKeys[i]);
		}
	}

	public final void onPlayerError(String msg) {
		errorMessage = msg;
	}

	private static boolean isMediaFile(String name) {
		// The extension is the last four characters; a name of four characters or fewer, such as
		// ".mp3" alone, is rejected.
		int i = name.length() - 4;
		if (i <= 0) {
			return false;
		}
		String ext = name. substring(i);
		if (ext.equalsIgnoreCase(".mp3")) {
			return true;
		} else if (ext.equalsIgnoreCase(".wav")) {
			return true;
		} else if (ext.equalsIgnoreCase(".mid")) {
			return true;
		} else if (ext.equalsIgnoreCase(".amr")) {
			return true;
		} else if (ext.equalsIgnoreCase(".avi")) {
			return true;
		} else if (name.toLowerCase().endsWith(".mpeg")) {
			return true;
		} else if (ext.equalsIgnoreCase(".3gp")) {
			return true;
		} else {
			return false;
		}
	}

	
	private void toggleEqualizerScreen() {
		// Leaving the equalizer returns to the player while playing, or to the library otherwise;
		// it opens only while playing.
		if (screenState == EQUALIZER_SCREEN) {
			if (playing) {
				screenState = MUSIC_PLAYER_SCREEN;
			} else {
				screenState = MUSIC_LIBRARY_SCREEN;
			}
		} else if (playing) {
			screenState = EQUALIZER_SCREEN;
		}
	}
	
	private void adjustEqualizer(int band, int delta) {
		if (playing && equalizer != null) {
			switch (band) {
				case BASS_BAND:
					bassLevel += delta;
					// Levels are clamped, so a bass of 95 raised by 10 becomes 100; both bands are
					// sent each time.
					if (bassLevel > 100) {
						bassLevel = 100;
					} else if (bassLevel < 0) {
						bassLevel = 0;
					}
					break;
				case TREBLE_BAND:
					trebleLevel += delta;
					if (trebleLevel > 100) {
						trebleLevel = 100;
					} else if (trebleLevel < 0) {
						trebleLevel = 0;
					}
					break;
			}
			equalizer.setBass(bassLevel);
			equalizer.setTreble(trebleLevel);
		}
	}
	
	private void playVideo() {
		// A background image is closed first, so the loader screen replaces it.
		if (screenState == BACKGROUND_SCREEN) {
			stopLoader();
		}
		screenState = VIDEO_LOADER_SCREEN;
		errorMessage = null;
		currentFileName = (String)entries.elementAt(selectedIndex);
		String fileName = "file://" + currentPath + currentFileName;
		fileLoader = new ImageLoader(this, fileName, canvasWidth, canvasHeight - 2 * largeFontHeight);
		fileLoader.start();
	}

	private void stopLoader() {
		loadFinished = false;
		loadedImage = null;
		// fileLoader must be non-null here.
		fileLoader.clearImage();
		fileLoader = null;
		// Closing a background image returns to the player while playing; every other case returns
		// to the library.
		if (screenState == BACKGROUND_SCREEN) {
			if (playing) {
				screenState = MUSIC_PLAYER_SCREEN;
			} else {
				screenState = MUSIC_LIBRARY_SCREEN;
			}
		} else {
			screenState = MUSIC_LIBRARY_SCREEN;
		}
	}

	public final void onLoaded() {
		// The loader's image is taken once loading finishes, and the view shows as the background
		// or as a file image depending on which notice was on screen.
		loadedImage = fileLoader.image;
		loadFinished = true;
		if (screenState == BACKGROUND_LOAD_NOTICE) {
			screenState = BACKGROUND_SCREEN;
		} else { screenState = VIDEO_PLAYER_SCREEN; }
	}
	
	public final void onError(String msg) {
		// An error also counts as finished, so the next select closes the error view.
		loadErrorMessage = msg;
		loadFinished = true;
		if (screenState == BACKGROUND_LOAD_NOTICE) {
			screenState = BACKGROUND_SCREEN;
		} else { screenState = VIDEO_PLAYER_SCREEN; }
	}

	private void toggleInfoScreen() {
		if (screenState == INFO_SCREEN) {
			// Toggles the info screen, returning to the screen remembered when it opened.
			screenState = previousScreenState;
		} else {
			rememberScreenState();
			screenState = INFO_SCREEN;
		}
	}

	private static void saveSettings() {
		// Volume, last file, walk path and autoplay flag are written, with "" standing for a
		// missing value.
		RecordStorage.WriteRMS(RecordStorage.VOLUME_SLOT, volumeLevel + "");
		if (currentFileName != null && !"".equals(currentFileName)) {			
			RecordStorage.WriteRMS(RecordStorage.FILE_SLOT, currentFileName);
		} else {
			RecordStorage.WriteRMS(RecordStorage.FILE_SLOT, "");
		}
		if (autoPlayPath != null && !"".equals(autoPlayPath)) {			
			RecordStorage.WriteRMS(RecordStorage.AUTOPLAY_PATH_SLOT, autoPlayPath);
		} else {
			RecordStorage.WriteRMS(RecordStorage.AUTOPLAY_PATH_SLOT, "");
		}
		if (autoPlay){ 
			RecordStorage.WriteRMS(RecordStorage.AUTOPLAY_SLOT, "S");
		} else {
			RecordStorage.WriteRMS(RecordStorage.AUTOPLAY_SLOT, "N");
		}
	}
	
	/**
	 * Runs the same teardown as the exit key, without asking the application to be destroyed.
	 */
	public final void shutdown() {
		stopping = true;
		saveSettings();
		if (musicPlayer != null) {
			try {
				musicPlayer.closePlayer();
			} catch (Exception e) { }
		}
		if (fileLoader != null) {
			try {
				fileLoader.clearImage();
			} catch (Exception e) { }
		}
		stopped = true;
	}

	private static void rememberScreenState() {
		// Transient screens are never remembered, so closing a dialog never returns to another
		// dialog or a loading notice.
		if (screenState != CONFIRM_DELETE_SCREEN
				&& screenState != INFO_SCREEN
				&& screenState != BACKGROUND_LOAD_NOTICE
				&& screenState != VIDEO_LOADER_SCREEN) {
			previousScreenState = screenState;	
		}
	}

	private static String formatTime(long time) {
		// Seconds shown as mm:ss, so 125 gives "02:05"; from 100 minutes up, the minutes take
		// three digits.
		long ss = time % 60;
		long mm = (time - ss) / 60;
		String m = mm + "";
		String s = ss + "";
		if (m.length() < 2) {
			m = "0" + m;
		}
		if (s.length() < 2) {
			s = "0" + s;
		}
		return m + ":" + s;
	}

	static String getPath(MediaBrowser browser) {
		return browser.currentPath;
	}
}
