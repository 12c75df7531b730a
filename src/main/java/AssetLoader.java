/*
 * Loads and holds the game's shared images, bitmap fonts and layout constants in static fields,
 * and plays background music and sound effects through MMAPI players. loadFonts is the entry
 * point. It calls loadImages, then builds six fonts. Whenever a load fails it switches
 * DeviceProfile.lowMemory on and runs again, so the second pass shares one list image across the
 * four frames and uses the second font as the help font. Music and effects each own one Player,
 * and playSound refuses to start while sfxPlaying is set. The hints setting in GameSave gates both
 * play methods.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class AssetLoader 
{
	protected static String alphabetChars = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
	
	protected static BitmapFont fontFirst;
	protected static BitmapFont fontSecond;
	protected static BitmapFont fontSelectedMenu;
	protected static BitmapFont fontThird;
	protected static BitmapFont fontAlphabet;
	protected static BitmapFont fontHelp;
	
	protected static Image mainMenuBackground;
	protected static Image listImage;
	protected static Image listFrame1;
	protected static Image listFrame2;
	protected static Image listFrame3;
	protected static Image listFrame4;
	protected static Image selectorBig;
	protected static Image menuSelectorBig;
	protected static Image skrepImage;
	protected static Image gameScreenImage;
	protected static Image alphabetImage;
	protected static Image cube3Image;
	protected static Image cubeImage;
	protected static Image menuBackground;

	/**
	 * Set by loadFonts on each call, not at class load.
	 */
	protected static int topMargin;
	protected static int bottomMargin;
	
	protected static int cellWidth = 31;
	protected static int cellHeight = 31;
	protected static int boardHeight = 210;
	protected static int tileSize = 32;
	protected static int tileGap = 32;
	protected static int rowHeight = 30;
	protected static int columnWidth = 30;
	protected static int padding = 15;
	protected static int smallGap = 20;
	protected static int letterOffset = 50;
	protected static int bottomBarY = 220;
	protected static int screenBottom = 208;
	protected static int panelHeight = 130;
	protected static int innerPadding = 15;
	protected static int panelWidth = 160;
	
	public static int debugFlag = 0;
	
	protected static int  screenHalfWidth = 240;
	protected static int screenWidth = 320;
	protected static int borderWidth = 2;
	protected static int fadeStep = 100;
	
	/**
	 * Colors are 0xRRGGBB integers.
	 */
	protected static int yellowColor = 0xffff00;
	protected static int accentColor = 0x72498E;
	protected static int brownColor = 204;
	
	/**
	 * Returns false only on the first failure while lowMemory is still off, after turning it on so
	 * the caller can retry in the low-memory layout. With lowMemory already on, a failure is
	 * swallowed and true is returned, leaving the remaining images unloaded. The first four images
	 * are reloaded only when missing or zero-width, so a retry keeps what already loaded.
	 */
	private static boolean loadImages()
	{
		try
		{
			if(gameScreenImage == null || gameScreenImage.getWidth() == 0)
			{
				gameScreenImage = Image.createImage("/images/gameScreen.png");
			}
			if(alphabetImage == null || alphabetImage.getWidth() == 0)
			{
				alphabetImage = Image.createImage("/images/alphabet.png");
			}		
			if(mainMenuBackground == null || mainMenuBackground.getWidth() == 0)
			{
				mainMenuBackground = Image.createImage("/images/mainMenuBackGr.png");
			}
			if(listImage == null || listImage.getWidth() == 0)
			{
				listImage = Image.createImage("/images/list.png");
			}
            if (DeviceProfile.lowMemory) 
            {
                // Captured before the assignment below. A non-null frame means separate frame
                // images from an earlier full-memory pass are being dropped, so only then is a
                // collection worth requesting.
                boolean shouldClean = (listFrame1 != null);
            	
            	listFrame4 = listFrame3 = listFrame2 =listFrame1 = listImage;
            	
            	if (shouldClean) 
                {
            		Runtime.getRuntime().gc();
            		Thread.yield();
            	}
            } 
            else
            {
            	listFrame1 = Image.createImage("/images/list1.png");
        		listFrame2 = Image.createImage("/images/list2.png");
        		listFrame3 = Image.createImage("/images/list3.png");
        		listFrame4 = Image.createImage("/images/list4.png");
            }
    		// Unlike the four images checked above, these are recreated on every call.
    		cube3Image = Image.createImage("/images/cube3.png");
    		cubeImage = Image.createImage("/images/cube.png");
    		selectorBig = Image.createImage("/images/selector_big.png");
    		skrepImage = Image.createImage("/images/skrep.png");
    		menuSelectorBig = Image.createImage("/images/menu_selector_big.png");
            menuBackground = Image.createImage("/images/menuBackGr.png");
        } 
        catch (Throwable e1) 
        {
            if (!DeviceProfile.lowMemory) {
                DeviceProfile.lowMemory = true;
                return false;
            }
         } 
        return true;
	}
	
	/**
	 * The recursion is bounded because lowMemory only ever changes from false to true in this
	 * class, so a rerun starts with it set and cannot trigger another. Each font is built when
	 * absent; otherwise its image is reloaded if isUsable reports false.
	 */
	public static void loadFonts()         
	{
		boolean wasLowMemory = DeviceProfile.lowMemory;
        topMargin = 23;
        bottomMargin = 55;
       
        if (!loadImages()) 
        {
            // loadImages has just set lowMemory, so this pass loads in low-memory mode and its own
            // loadImages call returns true.
            loadFonts();
            return;
        }

		// 1. first font
        if (fontFirst == null) 
        {
            // A font that fails isUsable on first load flips lowMemory, which triggers the rerun
            // at the end. An existing unusable font only has its image reloaded.
            fontFirst = new BitmapFont("/fnt/firstFont.fnt");
            if (!fontFirst.isUsable() && !DeviceProfile.lowMemory) 
            {
                DeviceProfile.lowMemory = true;            	
            }
        } 
        else if (!fontFirst.isUsable()) 
        {
            fontFirst.reloadImage();
        }
        
		// 2. second font
        if (fontSecond == null) 
        {
        	fontSecond = new BitmapFont("/fnt/secondFont.fnt");
        	if (!fontSecond.isUsable() && !DeviceProfile.lowMemory) 
            {
                DeviceProfile.lowMemory = true;            	
            }
        } 
        else if (!fontSecond.isUsable()) 
        {
        	fontSecond.reloadImage();
        }
        
		// 3. selectedMenu font
        if (fontSelectedMenu == null) 
        {
        	fontSelectedMenu = new BitmapFont("/fnt/selectedMenuFont.fnt");
        	if (!fontSelectedMenu.isUsable() && !DeviceProfile.lowMemory) 
            {
                DeviceProfile.lowMemory = true;
            }
        } 
        else if (!fontSelectedMenu.isUsable()) 
        {
        	fontSelectedMenu.reloadImage();
        }
        
		// 4. third font
        if (fontThird == null) 
        {
        	fontThird = new BitmapFont("/fnt/thirdFont.fnt");
        	if (!fontThird.isUsable() && !DeviceProfile.lowMemory) 
            {
                DeviceProfile.lowMemory = true;
            }
        } 
        else if (!fontThird.isUsable()) 
        {
        	fontThird.reloadImage();
        }
        
		// 5. alphabet font
        if (fontAlphabet == null) 
        {
        	// Passes true only while lowMemory is off.
        	fontAlphabet = new BitmapFont("/fnt/alphabet.fnt", !DeviceProfile.lowMemory);
        	if (!fontAlphabet.isUsable() && !DeviceProfile.lowMemory) 
            {
                DeviceProfile.lowMemory = true;
            }
        } 
        else if (!fontAlphabet.isUsable()) 
        {
        	fontAlphabet.reloadImage();
        }
        
		// 6. help font
        if (DeviceProfile.lowMemory) 
        {
        	// Unlike the other fonts, fontHelp is reassigned on every call: it is shared with
        	// fontSecond in low-memory mode, and otherwise loaded anew.
        	fontHelp = fontSecond;
        } 
        else 
        {
        	fontHelp = new BitmapFont("/fnt/helpFont.fnt");
        	if (!fontHelp.isUsable() && !DeviceProfile.lowMemory) 
            {
                DeviceProfile.lowMemory = true;
            }
        }
        
        // Worked case: on a full-memory start where the help font fails, lowMemory becomes true
        // while wasLowMemory is false. The method reruns once, now sharing fontSecond and the
        // single list image.
        if (wasLowMemory != DeviceProfile.lowMemory) 
        {
        	loadFonts();        
        	return;
        }
        
        Runtime.getRuntime().gc();
        
        // After loading, useMidi is true, so playMusic and playSound pick the MIDI files, and
        // effects without a MIDI file stay silent.
        useMidi = true;
        if (DeviceProfile.lowMemory)
		{
        	useMidi = true;
		}
	}
	
	/**
	 * Holds images by resource path for getImage; entries are never removed.
	 */
	private static Hashtable imageCache = new Hashtable();
	
	/**
	 * Returns the cached image, or loads and caches it. On IOException it prints the trace and
	 * returns null without caching, so a later call tries again.
	 */
	public static Image getImage(String imageName)
	{
		if (imageCache.containsKey(imageName))
		{
			return (Image) imageCache.get(imageName);
		}
		try
		{
			Image image = Image.createImage(imageName);
			imageCache.put(imageName, image);
			return image;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Set by loadFonts; selects the AMR or MIDI resource and content type in both play methods.
	 */
	private static boolean useMidi = false;
	/**
	 * The one background-music player; stopMusic closes it but keeps the reference.
	 */
	private static Player musicPlayer;

	/**
	 * Walks the player down the MMAPI states in sequence. A STARTED player is stopped to
	 * PREFETCHED, then deallocated to REALIZED, then the third check sees REALIZED and closes it,
	 * so one call releases it fully. A missing player returns at once, and all errors are
	 * swallowed.
	 */
	public static void stopMusic()
	{
		try
		{
			if (musicPlayer == null)
			{
				return;
			}

			try
			{
				if (musicPlayer.getState() == Player.STARTED)
				{
					musicPlayer.stop();
				}

				if (musicPlayer.getState() == Player.PREFETCHED)
				{
					musicPlayer.deallocate();
				}

				if (musicPlayer.getState() == Player.UNREALIZED || musicPlayer.getState() == Player.REALIZED)
				{
					musicPlayer.close();
				}
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Busy flag for effects. It is set just before start in playSound and cleared by stopSound,
	 * resetSfxPlaying or a failed start.
	 */
	private static boolean sfxPlaying = false;
	private static Player sfxPlayer;

	/**
	 * Uses the same stop, deallocate, close chain as stopMusic, but only while an effect is
	 * flagged as playing. The flag is cleared afterwards even when there was no player.
	 */
	public static void stopSound()
	{
		try
		{
			if (sfxPlaying && (sfxPlayer != null))
			{
                try
                {
					if (sfxPlayer.getState() == Player.STARTED)
					{
						sfxPlayer.stop();
					}

					if (sfxPlayer.getState() == Player.PREFETCHED)
					{
						sfxPlayer.deallocate();
					}

					if (sfxPlayer.getState() == Player.UNREALIZED || sfxPlayer.getState() == Player.REALIZED)
					{
						sfxPlayer.close();
					}
                } 
                catch (MediaException e)
                {
                    e.printStackTrace();
                }
			}
            sfxPlaying = false;
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Replaces any current music. The old player is torn down through stopMusic before a new one
	 * loops the main theme with loop count -1, which MMAPI treats as endless. A missing resource
	 * or any exception makes it return silently.
	 */
	public static void playMusic()
	{
		if (!GameSave.isHintsEnabled())
			return;

		try
		{
			if (musicPlayer != null)
			{
				stopMusic();
			}
			if (!useMidi)
			{
				InputStream is = AssetLoader.imageCache.getClass().getResourceAsStream("/amr/main_theme.amr");
				if (is == null)
				{
					return;
				}
				musicPlayer = Manager.createPlayer(is, "audio/amr");
			}
			else
			{
				InputStream is = AssetLoader.imageCache.getClass().getResourceAsStream("/midi/main_theme.mid");				
				if (is == null)
				{
					return;
				}
				musicPlayer = Manager.createPlayer(is, "audio/midi");
			}
			musicPlayer.setLoopCount(-1);
			musicPlayer.start();
		}
		catch (IOException e)
		{
		}
		catch (MediaException e)
		{
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Clears the effect busy flag so the next playSound can start; the result is always false.
	 */
	static boolean resetSfxPlaying(boolean playing)
	{
		playing = false;
		sfxPlaying = playing;
		return playing;
	}

    /**
     * Sound codes for playSound; any other value is ignored through the default branch.
     */
    public static final int SND_WIN = 0;
	public static final int SND_INFO = 1;
	public static final int SND_PAUSE = 2;
	public static final int SND_PAGE = 3;
	public static final int SND_MAIN_THEME = 4;
	public static final int SND_SELECT = 5;
	public static final int SND_FAIL = 6;
	public static final int SND_DONE_WORD =  7;
	public static final int SND_CHANGE_LETTER =  8;
	public static final int SND_CANCEL = 9;
	public static final int SND_TIME_OVER = 16;

	/**
	 * Plays at most one effect at a time. A call while sfxPlaying is set is dropped, not queued,
	 * and synchronized keeps two callers from both passing that check. With useMidi, only the main
	 * theme, win, fail and pause map to files; for example, SND_PAGE gives a null path and returns
	 * without sound.
	 */
	public static synchronized void playSound(int soundType)
	{
		if (!GameSave.isHintsEnabled())
			return;
		
        if (sfxPlaying) return;
		
		// Cleared first so the error handlers below touch only a player created by this call.
		sfxPlayer = null;
		try
		{
			String sound = null;

			switch (soundType)
			{
				case SND_MAIN_THEME:
				{
					if (!useMidi)
					{
						sound = "/amr/main_theme.amr";
					}
					else
					{
						sound = "/midi/main_theme.mid";
					}
					break;
				}
				case SND_PAGE:
				{
					if (!useMidi)
					{
						sound = "/amr/page.amr";
					}
					break;
				}
				case SND_SELECT:
				{
					if (!useMidi)
					{
						sound = "/amr/item_select.amr";
					}
					break;
				}
				case SND_DONE_WORD:
				{
					if (!useMidi)
					{
						sound = "/amr/done_word.amr";
					}
					
					break;
				}
				case SND_CHANGE_LETTER:
				{
					if (!useMidi)
					{
						sound = "/amr/change_letter.amr";
					}
					break;
				}
				case SND_WIN:
				{
					if (!useMidi)
					{
						sound = "/amr/win.amr";
					}
					else
					{
						sound = "/midi/win.mid";	
					}
					break;
				}
				case SND_FAIL:
				{
					if (!useMidi)
					{
						sound = "/amr/fail.amr";
					}
					else
					{
						sound = "/midi/lose.mid";	
					}
					break;
				}
				case SND_PAUSE:
				{
					if (!useMidi)
					{
						sound = "/amr/pause.amr";
					}	
					else
					{
						sound = "/midi/pause.mid";	
					}
					break;
				}		
				case SND_INFO:
				{
					if (!useMidi)
					{
						sound = "/amr/score_menu.amr";
					}
					break;
				}
				case SND_CANCEL:
				{
					if (!useMidi)
					{
						sound = "/amr/cancel.amr";
					}
					break;
				}
				case SND_TIME_OVER:
				{
					if (!useMidi)
					{
						sound = "/amr/time_over.amr";
					}
					break;
				}
				default:
					return;
			}
			if (sound == null)
			{
				return;
			}
			final InputStream is = AssetLoader.imageCache.getClass().getResourceAsStream(sound);
			if (is == null)
			{
				return;
			}
			if (useMidi)
			{
				sfxPlayer = Manager.createPlayer(is, "audio/midi");
			}
			else
			{
				sfxPlayer = Manager.createPlayer(is, "audio/amr");
			}
			// Plays the effect once.
			sfxPlayer.setLoopCount(1);
			// Set before start so a concurrent call is rejected; the listener, registered before
			// start so that even a very short effect's end reaches it, clears it.
			sfxPlaying = true;
            sfxPlayer.addPlayerListener(new MediaEndListener(sfxPlayer));
			sfxPlayer.start();
        }
        catch (IOException e)
        { 
            // On failure the flag is reset so later effects are not blocked, and any player
            // already created is stopped and closed.
            sfxPlaying = false;
            
    		try
			{
				if (sfxPlayer != null)
				{
					sfxPlayer.stop();
					sfxPlayer.close();
				}
			}
			catch (MediaException e1)
			{
				e1.printStackTrace();
			}
        }
		catch (MediaException e)
        { 
			// Same cleanup when the player could not be created or started.
			sfxPlaying = false;
			
			try
			{
				if (sfxPlayer != null)
				{
					sfxPlayer.stop();
					sfxPlayer.close();
				}
			}
			catch (MediaException e1)
			{
				e1.printStackTrace();
			}
        }
	}
}
