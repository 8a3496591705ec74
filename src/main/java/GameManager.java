/*
 * Runs a MIDP game's top-level screen state machine on one worker thread, which paces itself to
 * about 25 ms per pass. Each pass advances game ticks, flips a blink flag every 50 ms, counts down
 * per-second timers and then repaints the canvas. Key and softkey input is routed by the current
 * state and by the menu and dialog flags. It either switches screens through changeState or goes
 * to the GameClass instance. changeState frees the images of the state being left and can arm
 * state_ticks, which secondMove counts down until autoChangeState picks the next screen. Images
 * load lazily from a packed resource during paint, and settings and per-stage values go through a
 * record store.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameManager implements Runnable {
//------ Constants
	static final String RESOURCE_NAME = "manager.s60.jpng";

	/**
	 * RGB colours packed as 0xRRGGBB, used as the colour argument of the fill and text calls
	 * below.
	 */
	public static final int BLACK = 0x000000;
	public static final int WHITE = 0xffffff;
	public static final int RED = 0xff0000;
	public static final int GREEN = 0x00ff00;
	public static final int BLUE = 0x0000ff;
	public static final int YELLOW = 0xffff00;
	public static final int CYAN = 0x00ffff;
	public static final int MAGENTA = 0xff00ff;
	public static final int ORANGE = 0xff8000;
	public static final int GRAY = 0x808080;
	public static final int DARK_GRAY = 0x404040;
	public static final int LIGHT_GRAY = 0xc0c0c0;
	
	/**
	 * Anchor combinations for Graphics.drawImage and text drawing; each pairs one vertical flag
	 * with one horizontal flag.
	 */
	public static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	public static final int TOP_RIGHT = Graphics.TOP | Graphics.RIGHT;
	public static final int TOP_CENTER = Graphics.TOP | Graphics.HCENTER;
	public static final int BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;
	public static final int BOTTOM_RIGHT = Graphics.BOTTOM | Graphics.RIGHT;
	public static final int BOTTOM_CENTER = Graphics.BOTTOM | Graphics.HCENTER;
	
	/**
	 * All three are the bold system face; SMALL_FONT's height becomes font_height, which spaces
	 * every menu and settings row.
	 */
	public static final Font LARGE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font MEDIUM_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Screen ids switched on by changeState, autoChangeState, the input handlers and paint; each
	 * must stay distinct.
	 */
	public static final int STATE_LOAD_APP		= 0;
	public static final int STATE_SPLASH		= 1;
	public static final int STATE_MENU			= 2;
	public static final int STATE_SETTING		= 3;
	public static final int STATE_INSTRUCTIONS	= 4;
	public static final int STATE_WORLD_MAP		= 5;
	public static final int STATE_BEGIN_PLAY	= 6;
	public static final int STATE_MAIN_PLAY		= 7;
	public static final int STATE_STAGE_CLEAR	= 8;
	public static final int STATE_GAME_CLEAR	= 9;
	public static final int STATE_GAME_OVER		= 10;
	public static final int STATE_CONTINUE_CONFIRM = 11;
	public static final int STATE_QUIT_CONFIRM	= 12;

	/**
	 * Ids must stay contiguous with MENU_EXIT last: keyPressed wraps by arithmetic between sel_min
	 * and MENU_EXIT, and drawMenu draws consecutive ids from its start entry.
	 */
	public static final int MENU_RESUME			= 0;
	public static final int MENU_NEW_GAME		= 1;
	public static final int MENU_HELP			= 2;
	public static final int MENU_SETTING		= 3;
	public static final int MENU_EXIT			= 4;
	public static final int MENU_MAX			= 5;
	
	/**
	 * Rows of the settings screen; keyPressed clamps the choice between SOUND and BACK, and paint
	 * sizes the box from OPTIONS_MENU_MAX plus one row.
	 */
	public static final int OPTIONS_MENU_SOUND	= 0;
	public static final int OPTIONS_MENU_VIBRATE= 1;
	public static final int OPTIONS_MENU_BACK	= 2;
	public static final int OPTIONS_MENU_MAX	= 3;

//------ Record Store
	static final int RS_STAGE1	= 1;
	static final int RS_STAGE2	= 2;
	static final int RS_STAGE3	= 3;
	static final int RS_STAGE4	= 4;
	static final int RS_STAGE5	= 5;
	static final int RS_STAGE6	= 6;
	static final int RS_STAGE7	= 7;
	static final int RS_STAGE8	= 8;
	static final int RS_STAGE9	= 9;
	static final int RS_STAGE10	= 10;
	static final int RS_STAGE11	= 11;
	static final int RS_STAGE12	= 12;
	/**
	 * High-score records take ids 13 to 24, directly after the twelve stage records.
	 */
	static final int RS_HIGHSCORE1	= 13;
	static final int RS_HIGHSCORE2	= 14;
	static final int RS_HIGHSCORE3	= 15;
	static final int RS_HIGHSCORE4	= 16;
	static final int RS_HIGHSCORE5	= 17;
	static final int RS_HIGHSCORE6	= 18;
	static final int RS_HIGHSCORE7	= 19;
	static final int RS_HIGHSCORE8	= 20;
	static final int RS_HIGHSCORE9	= 21;
	static final int RS_HIGHSCORE10	= 22;
	static final int RS_HIGHSCORE11	= 23;
	static final int RS_HIGHSCORE12	= 24;
	static final int RS_SOUND		= 25;
	static final int RS_VIBRATE		= 26;
	
	/**
	 * Equals the highest record id as well as the count. The constructor reads ids 1 to RS_MAX
	 * into rs_value, so id k lands in rs_value[k-1]; a new record needs this raised.
	 */
	static final int RS_MAX			= 26;

//------ Others
	static final int MILLIS_PER_TICK	= 25;
	/**
	 * Ticks per second: 1000 / 25 = 40.
	 */
	static final int SECONDs			= (1000 / MILLIS_PER_TICK);
	/**
	 * UI frame cells are 8x8, and box sizes are rounded down to multiples of 8 so drawUIFrame
	 * fills whole cells.
	 */
	static final int TILE_SIZE			= 8;

//------ Resource
	static final int IMG_GAME_LOGO		= 0;
	static final int IMG_PUBLISHER		= 1;
	static final int IMG_SPLASH			= 2;
	static final int IMG_TILE_BKG		= 3;
	static final int IMG_UI_FRAME		= 4;
	/**
	 * Indices passed to jpng.createImage and used as img slots; IMG_MAX sizes the array.
	 */
	static final int IMG_MAX			= 5;

//------ Variables
	GameMIDlet midlet;
	Canvas canvas;
	GameEffects effect;

	/**
	 * Volatile so the worker thread sees stop() setting it to null; run() loops only while it
	 * still equals that thread.
	 */
	volatile Thread manager = null;

	/**
	 * Set true the first time the canvas is seen visible, and never cleared in this class. Once it
	 * is true, a hidden canvas makes the loop call pause().
	 */
	boolean isShown;
	/**
	 * Written under this object's lock in pause and resume, but read without the lock by the loop
	 * and the input handlers.
	 */
	boolean isPaused;

	/**
	 * Toggled every 50 ms; drawMenu and drawChoice skip the highlighted text while it is true,
	 * which makes it flash.
	 */
	boolean isBlink;

	/**
	 * isShowMenu draws the menu over the current screen. isSelecingMenu means a NEW GAME or EXIT
	 * pick is waiting out select_ticks seconds, and menu input is ignored meanwhile.
	 */
	boolean isShowMenu, isSelecingMenu;

	/**
	 * Millisecond stamps of the last tick, blink and second step; all start at 0, so the first
	 * pass runs all three.
	 */
	long last_tickcount, last_blinkcount, last_secondcount;

	Image[] img = new Image[IMG_MAX];
	JPNGLoader jpng = new JPNGLoader(RESOURCE_NAME);
	MyRecordStore rs = new MyRecordStore("Bunny", RS_MAX);
	Utils utils = new Utils(System.currentTimeMillis());
	GameClass game;
	
	/**
	 * Snapshot taken at construction; the other reads in this class go back to rs.
	 */
	int rs_value[] = new int[RS_MAX];

	/**
	 * previous_state is where settings and help return to: STATE_MENU after entering the main
	 * menu, or STATE_MAIN_PLAY when the menu was opened during play.
	 */
	int state, previous_state;
	/**
	 * state_ticks counts seconds until autoChangeState; select_ticks counts seconds until a
	 * pending menu pick runs.
	 */
	int state_ticks, select_ticks;
	int canvaswidth, canvasheight;
	/**
	 * Derived once from the canvas size in the constructor; a later size change is not picked up
	 * here.
	 */
	int hcenter, vcenter, font_height;
	/**
	 * Help pages are numbered from 1 up to help_last_page.
	 */
	int menu_choice, help_current_page, help_last_page;
	
	Sprite sprUIFrame;
	MyDialog dialog;
	
//------ constructor
	GameManager(GameMIDlet midlet, Canvas canvas, GameEffects effect) {
		System.out.println("Memory::Begins = " + Runtime.getRuntime().freeMemory());
		
	// copy link parameters
		this.midlet = midlet;
		this.canvas = canvas;
		this.effect = effect;
		
		// Canvas size is read once and cached for all layout maths.
		canvaswidth = canvas.getWidth();
		canvasheight = canvas.getHeight();
		hcenter = canvaswidth / 2;
		vcenter = canvasheight / 2;
		font_height = SMALL_FONT.getHeight();

		// Record ids start at 1, so slot i reads id i+1; a failed read leaves that slot at 0.
		for (int i=0; i<rs_value.length; i++) {
			try {
				rs_value[i] = rs.getValue(i+1);
			} catch(Exception e) {
			}
		}
		
		// the UI frame image is needed by the menu
		createImage(IMG_UI_FRAME);

	// create UI objects
		sprUIFrame = new Sprite(img[IMG_UI_FRAME], TILE_SIZE, TILE_SIZE);
		// The game and dialog both receive this manager, so they can use its getters and drawing
		// helpers.
		game = new GameClass(this, effect);
		dialog = new MyDialog(this);
	
	// start with the load screen
		changeState(STATE_LOAD_APP, 1);
	}

//------ Control method(s)
	public synchronized void start() {
		// A fresh thread is made per start; run() exits once manager no longer refers to it.
		manager = new Thread(this);
		manager.start();
		effect.resume();
	}
	
	/**
	 * Nothing is interrupted: the worker leaves after its current pass, at most one 25 ms wait
	 * later.
	 */
	public synchronized void stop() {
		manager = null;
		effect.pause();
	}

	/**
	 * Only the flag is set under the lock; the effects pause outside it.
	 */
	public void pause() {
		synchronized(this) {
			isPaused = true;
		}
		effect.pause();
	}
	
	public void resume() {
		synchronized(this) {
			isPaused = false;
		}
		effect.resume();
	}
	
//------ Manager Running method
	public void run() {
		// Kept so the loop can tell when stop() or another start() has replaced it.
		Thread current = Thread.currentThread();
	// loop	
		try {
			while (current == manager) {
				long loop_start = System.currentTimeMillis();

				// While paused no ticks, blinks or seconds run, but the repaint below still
				// happens so the PAUSED screen shows.
				if (!isPaused) {
					if (canvas.isShown()) {
						if (!isShown) {
							isShown = true;
						}

					// UI	
						long cur_tickcount = System.currentTimeMillis();
						
						// Each timer resets to the current time rather than adding its period, so
						// lost time is not caught up: a 60 ms stall still runs tick once.
						if (cur_tickcount - last_tickcount >= MILLIS_PER_TICK) {
							last_tickcount = cur_tickcount;
							tick();
						}

						if (cur_tickcount - last_blinkcount >= (MILLIS_PER_TICK*2)) {
							last_blinkcount = cur_tickcount;
							blink();
						}

						// Stepped once per 1000 ms; setStateTicks resets last_secondcount so a
						// fresh countdown waits a full second before its first step.
						if (cur_tickcount - last_secondcount >= 1000) {
							last_secondcount = cur_tickcount;
							secondMove();
						}
					} else {
						// If the canvas is hidden after being shown, the game pauses, and a key
						// press is then needed to resume.
						if (isShown) {
							pause();
						}
					}
				}
				
			// paint
				if (canvas.isShown()) {
					// serviceRepaints blocks until the pending paint completes, so painting and
					// game updates never overlap on this thread.
					canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
					canvas.serviceRepaints();
				}

				// Sleeps for the rest of the 25 ms frame: work taking 10 ms leads to a 15 ms wait,
				// and anything over 25 ms only yields.
				long timeSpent = System.currentTimeMillis() - loop_start;
				
				if (timeSpent < MILLIS_PER_TICK) {
					synchronized(this) {
						wait(MILLIS_PER_TICK - timeSpent);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException e) {
		}
	}

//------ Resource method(s)
	void createImage(int index) {
		// Loads only when the slot is empty, so paint can call this every frame cheaply.
		if (img[index] == null) {
			img[index] = jpng.createImage(index);
		}
	}

	/**
	 * Runs before state is overwritten, so it drops images of the state being left. Leaving
	 * LOAD_APP drops the publisher image; leaving MENU drops the splash, logo and tile background,
	 * and paint reloads them when needed.
	 */
	void freeMemory() {
		switch (state) {
		case STATE_LOAD_APP:
			img[IMG_PUBLISHER] = null;
			break;
		case STATE_MENU:
			img[IMG_SPLASH] = null;
			img[IMG_GAME_LOGO] = null;
			img[IMG_TILE_BKG] = null;
			break;
		}
	}

//------ Manager method(s)
	public void changeState(int new_state, int param) {
		// Any pending menu pick is cancelled by any state change.
		isShowMenu = false;
		isSelecingMenu = false;
		select_ticks = 0;

//----- Free Memory
		freeMemory();

//----- Init State
		state = new_state;
		switch (state) {
		case STATE_LOAD_APP:
			System.out.println("Memory::Load App = " + Runtime.getRuntime().freeMemory());
			// Three seconds, counted by secondMove, before autoChangeState moves on to the splash.
			setStateTicks(3);
			break;

		case STATE_SPLASH:
			setStateTicks(3);
			break;

		case STATE_MENU:
			game.freeMemory();
			
			// state is already STATE_MENU here, so settings and help return to the main menu and
			// keyPressed keeps RESUME out of reach.
			previous_state = state;
			
			// param picks the entry highlighted on arrival, e.g. MENU_SETTING when coming back
			// from settings.
			menu_choice = param;
			isShowMenu = true;
			break;

		case STATE_SETTING:
			menu_choice = param;
			break;
			
		case STATE_INSTRUCTIONS:
			// Help always opens on page 1; the page count comes from the game.
			help_last_page = game.getHelpLastPage();
			help_current_page = 1;
			break;

		case STATE_BEGIN_PLAY:
			setStateTicks(1);
			break;
	
		case STATE_MAIN_PLAY:
			// Sound effects are touched only when the stored sound flag is on.
			if (isSoundEnable()) {
				effect.pause();
				effect.play(1, 0, 1);
			}
			break;
			
		case STATE_STAGE_CLEAR:
			if (isSoundEnable()) {
				effect.play(1, 0, 1);
			}
			break;
			
		case STATE_GAME_CLEAR:
			setStateTicks(2);
			break;
			
		case STATE_GAME_OVER:
			if (isSoundEnable()) {
				effect.play(1, 1, 1);
			}
			setStateTicks(2);
			break;
			
		case STATE_CONTINUE_CONFIRM:
			// keyPressed treats 1 as YES and 0 as NO, so param 1 highlights YES.
			menu_choice = param;
			break;

		case STATE_QUIT_CONFIRM:
			menu_choice = param;
			break;
		}
	}

	/**
	 * Picks the next screen when a state's timer hits zero. BEGIN_PLAY sets up game.stage_selected
	 * before play starts, and GAME_OVER offers a continue only if the game allows one.
	 */
	private void autoChangeState() {
		switch (state) {
		case STATE_LOAD_APP:
			changeState(STATE_SPLASH, 0);
			break;
		case STATE_SPLASH:
			changeState(STATE_MENU, MENU_NEW_GAME);
			break;
		case STATE_BEGIN_PLAY:
			game.initStage(game.stage_selected);
			changeState(STATE_MAIN_PLAY, 0);
			break;
		case STATE_STAGE_CLEAR:
			changeState(STATE_WORLD_MAP, 0);
			break;
		case STATE_GAME_CLEAR:
			changeState(STATE_MENU, MENU_NEW_GAME);
			break;
		case STATE_GAME_OVER:
			if (game.isContinueEnable()) {
				changeState(STATE_CONTINUE_CONFIRM, 1);
			} else {
				changeState(STATE_MENU, MENU_NEW_GAME);
			}
			break;
		}
	}
	
//------ Input method(s)
	public void softkeyPressed(int softkey_code) {
		// While paused, any softkey only resumes and is otherwise consumed.
		if (isPaused) {
			resume();
			return;
		}

		// A shown dialog takes the softkey to shrink itself, and nothing else happens.
		if (dialog.isShown()) {
			// shrink and coninue off
			dialog.shrink();
			return;
		}
		
		if (isShowMenu) {
			if (isSelecingMenu) {
				return;
			}
			
			switch (softkey_code) {
			case 1: // LEFT SOFTKEY
				System.out.println("SOFT KEY 1");

				// NEW GAME and EXIT wait 2 seconds with the entry flashing before selectMenu runs;
				// the other entries act at once.
				if (menu_choice == MENU_NEW_GAME || menu_choice == MENU_EXIT) {
					isSelecingMenu = true;
					select_ticks = 2;
				} else {
					selectMenu();
				}
				break;
				
			case 2: // RIGHT SOFTKEY
				System.out.println("SOFT KEY 2");
				
				// The right softkey always chooses EXIT with the same delay; from the in-play menu
				// that returns to the main menu instead of closing.
				menu_choice = MENU_EXIT;
				isSelecingMenu = true;
				select_ticks = 2;
				break;
				
			case 3: // MIDDLE SOFTKEY
				System.out.println("SOFT KEY 3");
				break;
			}
		} else {
			switch (state) {
			case STATE_SETTING:
				switch (softkey_code) {
				case 1: // LEFT SOFTKEY
					switch (menu_choice) {
					case OPTIONS_MENU_SOUND:
						try {
							// Flips the stored flag between 0 and 1; if the read or write throws,
							// the whole toggle is skipped.
							int v = (rs.getValue(RS_SOUND)==0 ? 1:0);
							rs.setValue(RS_SOUND, v);
							if (v==1) {
								effect.play(1, 0, 1);
							} else {
								effect.pause();
							}
						} catch(Exception e) {
						}
						break;
					case OPTIONS_MENU_VIBRATE:
						try {
							int v = (rs.getValue(RS_VIBRATE)==0 ? 1:0);
							rs.setValue(RS_VIBRATE, v);
							if (v==1) {
								effect.vibrate(50, 300);
							}
						} catch(Exception e) {
						}
						break;
					case OPTIONS_MENU_BACK:
						// MENU_SETTING becomes menu_choice, so the menu reopens on the entry just
						// left.
						changeState(previous_state, MENU_SETTING);
						break;
					}
					break;
				case 2: // RIGHT SOFTKEY
					changeState(previous_state, MENU_SETTING);
					break;
				}
				break;
			
			case STATE_INSTRUCTIONS:
				switch (softkey_code) {
				case 1: // LEFT SOFTKEY
					// The left softkey cycles pages and wraps: with 3 pages, 3 goes back to 1.
					help_current_page = (help_current_page < help_last_page ? help_current_page + 1 : 1);
					break;

				case 2: // RIGHT SOFTKEY
					changeState(previous_state, MENU_HELP);
					break;
				}
				break;
				
			case STATE_MAIN_PLAY:
				switch (softkey_code) {
				case 1: // LEFT SOFTKEY
					System.out.println("PLAY - SOFT KEY 1");
					// Play is paused, and the next key resumes it.
					pause();
					break;
					
				case 2: // RIGHT SOFTKEY
					System.out.println("PLAY - SOFT KEY 2");
					// Opens the menu over play with RESUME highlighted; previous_state becomes
					// MAIN_PLAY, which makes RESUME selectable.
					previous_state = state;
					isShowMenu = true;
					menu_choice = MENU_RESUME;
					break;
					
				case 3: // MIDDLE SOFTKEY
					System.out.println("PLAY - SOFT KEY 3");
					break;
				}
				break;

			case STATE_CONTINUE_CONFIRM:
				switch (softkey_code) {
				case 1: // LEFT SOFTKEY
					// YES restarts through BEGIN_PLAY, which reinitialises the selected stage
					// after one second.
					changeState(STATE_BEGIN_PLAY, 0);
					break;
				case 2: // RIGHT SOFTKEY
					changeState(STATE_MENU, MENU_NEW_GAME);
					break;
				}
				break;

			case STATE_QUIT_CONFIRM:
				switch (softkey_code) {
				case 1: // LEFT SOFTKEY
					// Quitting goes back through the splash, which reaches the main menu after 3
					// seconds; NO returns to play.
					changeState(STATE_SPLASH, 0);
					break;
				case 2: // RIGHT SOFTKEY
					changeState(STATE_MAIN_PLAY, 0);
					break;
				}
				break;
			}
		}
	}
	
	public void keyPressed(int key_code) {
		// Computed before the pause check, though a paused press only resumes.
		int game_action = canvas.getGameAction(key_code);
		
		if (isPaused) {
			resume();
			return;
		}

		// Presses are ignored while the dialog grows, shrinks or is shown; it is closed by a
		// release or a softkey.
		if (dialog.isEnlarge() ||
			dialog.isShrink() ||
			dialog.isShown()) {
			return;
		}

		if (isShowMenu) {
			if (isSelecingMenu) {
				return;
			}

			// RESUME is id 0, so it is reachable only in the menu opened during play.
			int sel_min = (previous_state == STATE_MAIN_PLAY ? 0:1);
					
			switch (game_action) {
			case Canvas.UP:
				System.out.println("UP");
				
				// Wraps around: in the main menu UP on NEW GAME (1) goes to EXIT (4), and DOWN on
				// EXIT goes back to 1.
				menu_choice = (menu_choice == sel_min ? MENU_EXIT : menu_choice-1);
				break;
			case Canvas.DOWN:
				System.out.println("DOWN");

				menu_choice = (menu_choice == MENU_EXIT ? sel_min : menu_choice+1);
				break;
			case Canvas.LEFT:
				System.out.println("LEFT");
				break;
			case Canvas.RIGHT:
				System.out.println("RIGHT");
				break;
			case Canvas.FIRE:
				System.out.println("FIRE");

				if (menu_choice == MENU_NEW_GAME || menu_choice == MENU_EXIT) {
					isSelecingMenu = true;
					select_ticks = 2;
				} else {
					selectMenu();
				}
				break;
			}
		} else {
			switch (state) {
			case STATE_SETTING:
				switch (game_action) {
				case Canvas.UP:
					// Settings rows clamp at both ends instead of wrapping.
					if (menu_choice > OPTIONS_MENU_SOUND) {
						menu_choice--;
					}
					break;
				case Canvas.DOWN:
					if (menu_choice < OPTIONS_MENU_BACK) {
						menu_choice++;
					}
					break;
				case Canvas.FIRE:
					// FIRE behaves exactly like the left softkey.
					softkeyPressed(1);
					break;
				}
				break;

			case STATE_INSTRUCTIONS:
				switch (game_action) {
				case Canvas.UP:
				case Canvas.LEFT:
					help_current_page = (help_current_page > 1 ? help_current_page-1 : 1);
					break;

				case Canvas.DOWN:
				case Canvas.RIGHT:
					// Arrow keys clamp at the first and last pages, unlike the left softkey, which
					// wraps.
					help_current_page = (help_current_page < help_last_page ? help_current_page+1 : help_last_page);
					break;
				}
				break;

			case STATE_WORLD_MAP:
			case STATE_MAIN_PLAY:
				// Presses go to the game flagged true, and releases in keyReleased are flagged
				// false.
				game.input(key_code, true);
				break;

			case STATE_CONTINUE_CONFIRM:
				switch (game_action) {
				case Canvas.LEFT:
					// YES is drawn left of centre and is choice 1; NO is drawn to the right and is
					// choice 0. FIRE maps these to the left and right softkeys.
					menu_choice = 1;
					break;
				case Canvas.RIGHT:
					menu_choice = 0;
					break;
				case Canvas.FIRE:
					switch (menu_choice) {
					case 0:	// NO
						softkeyPressed(2);
						break;
					case 1:	// YES
						softkeyPressed(1);
						break;
					}
					break;
				}
				break;

			case STATE_QUIT_CONFIRM:
				switch (game_action) {
				case Canvas.LEFT:
					menu_choice = 1;
					break;
				case Canvas.RIGHT:
					menu_choice = 0;
					break;
				case Canvas.FIRE:
					switch (menu_choice) {
					case 0:	// NO
						softkeyPressed(2);
						break;
					case 1:	// YES
						softkeyPressed(1);
						break;
					}
					break;
				}
				break;
			}
		}
    }

	public void keyReleased(int key_code) {
		// Releases are dropped while paused, while a menu shows, or while the dialog is animating.
		if (isPaused ||
			isShowMenu ||
			dialog.isEnlarge() ||
			dialog.isShrink()) {
			return;
		}
		
		// Releasing a key while the dialog is fully shown closes it, since keyPressed ignored the
		// press.
		if (dialog.isShown()) {
			// shrink and coninue off
			dialog.shrink();
			return;
		}

		switch (state) {
		case STATE_WORLD_MAP:
		case STATE_MAIN_PLAY:
			game.input(key_code, false);
			break;
		}
	}
	
	/**
	 * Runs the highlighted entry; EXIT closes the MIDlet only from the main menu, and during play
	 * it goes to the main menu instead.
	 */
	private void selectMenu() {
		switch (menu_choice) {
		case MENU_RESUME:		// RESUME PLAY
			changeState(STATE_MAIN_PLAY, 0);
			break;
		case MENU_NEW_GAME:	// NEW GAME
			// Game data is reset before the world map opens.
			game.initNewGame();
			changeState(STATE_WORLD_MAP, 0);
			break;
		case MENU_HELP:		// HELP
			changeState(STATE_INSTRUCTIONS, 0);
			break;
		case MENU_SETTING:		// SETTING
			changeState(STATE_SETTING, 0);
			break;
		case MENU_EXIT:		// EXIT
			if (state == STATE_MENU) {
				midlet.close();
			} else {
				changeState(STATE_MENU, MENU_NEW_GAME);
			}
			break;
		}
	}

//------ Thread methods
	private void secondMove() {
		// A pending menu pick takes priority: while the menu shows, state_ticks and
		// game.secondMove are frozen.
		if (!isPaused) {
			if (isShowMenu) {
				if (select_ticks > 0) {
					select_ticks--;
					if (select_ticks == 0) {
						selectMenu();
					}
				}
			} else {
				if (state_ticks > 0) {
					state_ticks--;
					if (state_ticks == 0) {
						autoChangeState();
					}
				}
				
				switch (state) {
				case STATE_MAIN_PLAY:
					game.secondMove();
					break;
				}
			}
		}
	}
	
	private void blink() {
		// Flips even when paused, but the game's own blink runs only in the play-related states.
		isBlink = !isBlink;

		if (!isPaused) {
			switch (state) {
			case STATE_WORLD_MAP:
			case STATE_BEGIN_PLAY:
			case STATE_MAIN_PLAY:
			case STATE_STAGE_CLEAR:
			case STATE_GAME_CLEAR:
			case STATE_GAME_OVER:
				game.blink();
				break;
			}
		}
	}
	
	private void tick() {
		// Game ticks run only in the play-related states, and menus and title screens never reach
		// the game.
		if (!isPaused) {
			switch (state) {
			case STATE_WORLD_MAP:
			case STATE_BEGIN_PLAY:
			case STATE_MAIN_PLAY:
			case STATE_STAGE_CLEAR:
			case STATE_GAME_CLEAR:
			case STATE_GAME_OVER:
				game.tick();
				break;
			}
		}
    }
	
//------ Paint methods
	public void paint(Graphics g) {
		// Any exception while painting is logged and that frame is left as drawn so far.
		try {
			// The load screen uses a white background; every other screen uses black.
			if (state == STATE_LOAD_APP) {
				g.setColor(WHITE);
			} else {
				g.setColor(BLACK);
			}
			g.fillRect(0, 0, canvaswidth, canvasheight);

			g.setFont(SMALL_FONT);
			
			if (isPaused) {
				utils.drawString(g, "PAUSED", hcenter, vcenter, TOP_CENTER, YELLOW);
				utils.drawString(g, "Press any key", hcenter, canvasheight-4, BOTTOM_CENTER, WHITE);
			} else {
				switch (state) {
				case STATE_LOAD_APP:
					// The first frame in a state loads the image and draws nothing for it; it is
					// drawn from the next frame on. Loading runs on the painting thread.
					if (img[IMG_PUBLISHER] == null) {
						createImage(IMG_PUBLISHER);
					} else {
						int pub_x = hcenter - img[IMG_PUBLISHER].getWidth()/2;
						int pub_y = vcenter - img[IMG_PUBLISHER].getHeight()/2;
						g.drawImage(img[IMG_PUBLISHER], pub_x, pub_y, 0);
					}
					break;
	
				case STATE_SPLASH:
				case STATE_MENU:
					if (img[IMG_SPLASH] == null) {
						createImage(IMG_SPLASH);
					} else {
						int s_x = hcenter - img[IMG_SPLASH].getWidth()/2;
						int s_y = vcenter - img[IMG_SPLASH].getHeight()/2;
						g.drawImage(img[IMG_SPLASH], s_x, s_y, 0);
						
						// The logo starts loading only after the splash exists, so a full title
						// screen takes a few frames.
						if (img[IMG_GAME_LOGO] == null) {
							createImage(IMG_GAME_LOGO);
						} else {
							g.drawImage(img[IMG_GAME_LOGO], hcenter, 0, TOP_CENTER);
						}
						
						if (isShowMenu) {
							drawMenu(g);
						}
					}

					if (state == STATE_SPLASH) {
						utils.drawString(g, "Copyright 2005", hcenter, canvasheight-4, BOTTOM_CENTER, WHITE);
					}
					break;
	
				case STATE_SETTING:
					// Settings and help tile the background only when opened from the main menu.
					// The first frame returns false while the tiles load, and the box is skipped.
					boolean bkg_ready = (previous_state==STATE_MENU?drawTileBkg(g, 0, 0):true);
					
					// Width is the canvas less 8, rounded down to 8s: 176 gives 168. With a font
					// height of 13, the height is 16 + 17*4 = 84, rounded down to 80.
					int set_w = (canvaswidth - TILE_SIZE) / TILE_SIZE * TILE_SIZE;
					int set_h = (TILE_SIZE * 2 + (font_height+4) * (OPTIONS_MENU_MAX + 1)) / TILE_SIZE * TILE_SIZE;
					
					if (bkg_ready) {
						int set_y = vcenter - set_h/2;
						drawUIFrame(g, TILE_SIZE/2, set_y, set_w, set_h);
						int menu_y = set_y + TILE_SIZE*2;
						
						// SOUND
						int c = (menu_choice == OPTIONS_MENU_SOUND ? RED:GRAY);
						// Labels are right-aligned at the centre and values left-aligned 8 px past
						// it, forming two columns.
						utils.drawString(g, "SOUND :", hcenter, menu_y, TOP_RIGHT, c);
						String s = "OFF";
						try {
							int sd = rs.getValue(RS_SOUND);
							s = (sd==1 ? "ON" : "OFF");
						} catch(Exception e) {
						}
						utils.drawString(g, s, hcenter+TILE_SIZE, menu_y, TOP_LEFT, GRAY);
	
						// VIBRATE
						menu_y += (font_height+4);
						c = (menu_choice == OPTIONS_MENU_VIBRATE ? RED:GRAY);
						utils.drawString(g, "VIBRATE :", hcenter, menu_y, TOP_RIGHT, c);
						s = "OFF";
						try {
							int sd = rs.getValue(RS_VIBRATE);
							s = (sd==1 ? "ON" : "OFF");
						} catch(Exception e) {
						}
						utils.drawString(g, s, hcenter+TILE_SIZE, menu_y, TOP_LEFT, GRAY);

						// BACK
						menu_y += (font_height+4);
						c = (menu_choice == OPTIONS_MENU_BACK ? RED:GRAY);
						utils.drawString(g, "BACK", hcenter, menu_y, TOP_CENTER, c);
						menu_y += (font_height+4);

						drawSoftkeyString(g, "Change", 4, GRAY);
						drawSoftkeyString(g, "Back", 8, GRAY);
					}
					break;
					
				case STATE_INSTRUCTIONS:
					bkg_ready = (previous_state==STATE_MENU?drawTileBkg(g, 0, 0):true);
					
					// The frame sits at (4, 12), 8 px narrower and 28 px shorter than the canvas,
					// rounded down to whole tiles.
					int r_w = (canvaswidth-8) / TILE_SIZE * TILE_SIZE;
					int r_h = (canvasheight-28) / TILE_SIZE * TILE_SIZE;
	
					if (bkg_ready) {
						drawUIFrame(g, TILE_SIZE/2, TILE_SIZE + TILE_SIZE/2, r_w, r_h);
				
						// The game draws the help content inside the frame; it can read the page
						// through getHelpPage.
						game.render(g);
				
						drawSoftkeyString(g, help_current_page + "/" + help_last_page, 1, WHITE);
						drawSoftkeyString(g, "Next", 4, WHITE);
						drawSoftkeyString(g, "Back", 8, WHITE);
					}
					break;
	
				case STATE_WORLD_MAP:
				case STATE_BEGIN_PLAY:
				case STATE_MAIN_PLAY:
				case STATE_STAGE_CLEAR:
				case STATE_GAME_CLEAR:
				case STATE_GAME_OVER:
				case STATE_CONTINUE_CONFIRM:
				case STATE_QUIT_CONFIRM:
					// The game scene is drawn first, then the menu or confirmation prompt over it.
					game.render(g);

					if (isShowMenu) {
						drawMenu(g);
					} else {
						switch (state) {
						case STATE_BEGIN_PLAY:
						case STATE_MAIN_PLAY:
						case STATE_STAGE_CLEAR:
						case STATE_GAME_CLEAR:
						case STATE_GAME_OVER:
							break;
	
						case STATE_CONTINUE_CONFIRM:
							drawChoice(g, "Continue?", "YES", "NO");
							break;
	
						case STATE_QUIT_CONFIRM:
							drawChoice(g, "Quit Game?", "YES", "NO");
							break;
						}
					}
					break;
				}
				
				// draw dialog box
				if (dialog.isShown()) {
					// The frame uses the dialog's own bounds; dialog.render is called every frame
					// whether or not it is shown.
					drawUIFrame(g, getDialogLeft(), getDialogTop(), getDialogWidth(), getDialogHeight());
				}
				dialog.render(g);
			}
		} catch(Exception ex) {
			System.out.println("GameManager::paint() " + ex.toString());
		}
	}
	
	/**
	 * Returns false on the frame that starts loading the tile image so callers skip drawing. After
	 * that it draws one extra row and column: a 208 px height with 32 px tiles draws 7 rows.
	 */
	public boolean drawTileBkg(Graphics g, int offx, int offy) {
		if (img[IMG_TILE_BKG] == null) {
			createImage(IMG_TILE_BKG);
			return false;
		} else {
			int bw = img[IMG_TILE_BKG].getWidth();
			int bh = img[IMG_TILE_BKG].getHeight();

			int i_max = canvasheight / bh;
			int j_max = canvaswidth / bw;
			
			for (int i=0; i<=i_max; i++) {
				for (int j=0; j<=j_max; j++) {
					int x = offx + j * bw;
					int y = offy + i * bh;

					g.drawImage(img[IMG_TILE_BKG], x, y, 0);
				}
			}
		}
		return true;
	}
	
	/**
	 * Splits the box into whole 8 px cells, so sizes truncate. The first pass checks the top row
	 * first, so its end cells get edge frame 1; the second pass draws frames 0, 2, 6 and 8 over
	 * the four corner cells.
	 */
	public void drawUIFrame(Graphics g, int offx, int offy, int img_width, int img_height) {
		int i_max = img_height / TILE_SIZE;
		int j_max = img_width / TILE_SIZE;

	// draw borders
		for (int i=0; i<i_max; i++) {
			for (int j=0; j<j_max; j++) {
				int x = offx + j * TILE_SIZE;
				int y = offy + i * TILE_SIZE;
				
				if (i == 0) {
					sprUIFrame.drawFrame(g, 1, x, y);
				} else if (j == 0) {
					sprUIFrame.drawFrame(g, 3, x, y);
				} else if (j == j_max-1) {
					sprUIFrame.drawFrame(g, 5, x, y);
				} else if (i == i_max-1) {
					sprUIFrame.drawFrame(g, 7, x, y);
				} else {
					sprUIFrame.drawFrame(g, 4, x, y);
				}
			}
		}
	
	// draw corners
		for (int i=0; i<i_max; i++) {
			for (int j=0; j<j_max; j++) {
				int x = offx + j * TILE_SIZE;
				int y = offy + i * TILE_SIZE;
				
				if (i == 0 && j == 0) {
					sprUIFrame.drawFrame(g, 0, x, y);
				} else if (i == 0 && j == j_max-1) {
					sprUIFrame.drawFrame(g, 2, x, y);
				} else if (i == i_max-1 && j == 0) {
					sprUIFrame.drawFrame(g, 6, x, y);
				} else if (i == i_max-1 && j == j_max-1) {
					sprUIFrame.drawFrame(g, 8, x, y);
				}
			}
		}
	}
	
	private void drawMenu(Graphics g) {
		g.setFont(SMALL_FONT);
		// The main menu hides RESUME and shows 4 rows from NEW GAME; the in-play menu shows all 5
		// from RESUME.
		int menuOption_max = (state == STATE_MENU ? MENU_MAX-1 : MENU_MAX);

		// With a font height of 14 and 4 rows, the height is 16 + 72 = 88. The box sits 16 px
		// above the bottom, 96 px wide and centred.
		int menuBox_h = (TILE_SIZE * 2 + (font_height+4) * menuOption_max) / TILE_SIZE * TILE_SIZE;
		int menuBox_y = canvasheight-2*TILE_SIZE - menuBox_h;
		int menuBox_w = 12 * TILE_SIZE;
		
		drawUIFrame(g, hcenter - menuBox_w/2, menuBox_y, menuBox_w, menuBox_h);

		int menu_start = (state == STATE_MENU ? MENU_NEW_GAME:MENU_RESUME);
		int menu_y = menuBox_y + TILE_SIZE + 1;
		
		for (int i=0; i<menuOption_max; i++) {
			int sel = menu_start + i;
			int s_y = menu_y + i * (font_height+4);
			int c = (sel == menu_choice ? RED:GRAY);
			
			// The pending pick vanishes on blink frames, so it flashes during its 2 second wait.
			if (isSelecingMenu && sel == menu_choice && isBlink) {
				continue;
			}

			switch (sel) {
			case MENU_RESUME:
				utils.drawString(g, "RESUME", hcenter, s_y, TOP_CENTER, c);
				break;
				
			case MENU_NEW_GAME:
				utils.drawString(g, "NEW GAME", hcenter, s_y, TOP_CENTER, c);
				break;
				
			case MENU_HELP:
				utils.drawString(g, "HELP", hcenter, s_y, TOP_CENTER, c);
				break;
			
			case MENU_SETTING:
				utils.drawString(g, "SETTING", hcenter, s_y, TOP_CENTER, c);
				break;
				
			case MENU_EXIT:
				utils.drawString(g, "EXIT", hcenter, s_y, TOP_CENTER, c);
				break;
			}
		}

		// Softkey hints are drawn only over the main menu, not over play.
		if (previous_state == STATE_MENU) {
			drawSoftkeyString(g, "Select", 4, WHITE);
			drawSoftkeyString(g, "Exit", 8, WHITE);
		}
	}
	
	private void drawChoice(Graphics g, String title, String yes, String no) {
		g.setFont(LARGE_FONT);
		utils.drawString(g, title, hcenter, vcenter-8, BOTTOM_CENTER, YELLOW);
		g.setFont(MEDIUM_FONT);

		g.setColor(WHITE);
		
		// Whichever answer is currently chosen is hidden on blink frames, so it flashes.
		if (!(isBlink && menu_choice==1)) {
			utils.drawString(g, yes, hcenter-8, vcenter+8, TOP_RIGHT, WHITE);
		}
		if (!(isBlink && menu_choice==0)) {
			utils.drawString(g, no, hcenter+8, vcenter+8, TOP_LEFT, WHITE);
		}
	}

	private void drawSoftkeyString(Graphics g, String s, int position, int c) {
    	// Position 4 draws bottom-left, 8 bottom-right and 1 bottom-centre; any other value draws
    	// nothing.
    	if (position == 4) {
    		utils.drawString(g, s, 4, canvasheight-4, BOTTOM_LEFT, c);
    	} else if (position == 8) {
			utils.drawString(g, s, canvaswidth-4, canvasheight-4, BOTTOM_RIGHT, c);
    	} else if (position == 1) {
    		utils.drawString(g, s, hcenter, canvasheight-4, BOTTOM_CENTER, c);
    	}
	}
	
	public void showDialog() {
		// Width is capped at 128 and height at 160, then 32 is taken off.
		int w = (canvas.getWidth() > 128 ? 128 : canvas.getWidth());
		int h = (canvas.getHeight() > 160 ? 160 : canvas.getHeight());
		
		dialog.show(w, h-32);
	}

//------ Get/Set method(s)
	public int getDialogLeft() {
		return dialog.getLeft();
	}

	public int getDialogTop() {
		return dialog.getTop();
	}

	public int getDialogWidth() {
		return dialog.getWidth();
	}

	public int getDialogHeight() {
		return dialog.getHeight();
	}

	public boolean isDialogShown() {
		return dialog.isShown();
	}
	
	public Canvas getCanvas() {
		return canvas;
	}
	
	public int getHCenter() {
		return hcenter;
	}

	public int getVCenter() {
		return vcenter;
	}
	
	public int getFontHeight() {
		return font_height;
	}

	public int getState() {
		return state;
	}

	public int getHelpPage() {
		return help_current_page;
	}
	
	public boolean isBlink() {
		return isBlink;
	}
	
	public boolean isPaused() {
		return this.isPaused;
	}
	
	public boolean isShowMenu() {
		return this.isShowMenu;
	}
	
	/**
	 * Any nonzero stored value counts as on, and a failed read counts as off.
	 */
	public boolean isSoundEnable() {
		int flag = 0;
		try {
			flag = rs.getValue(RS_SOUND);
		} catch(Exception e) {
		}
		return (flag != 0);
	}

	public boolean isVibrationEnable() {
		int flag = 0;
		try {
			flag = rs.getValue(RS_VIBRATE);
		} catch(Exception e) {
		}
		return (flag != 0);
	}

	/**
	 * stage goes straight to the record store as a record id; with the ids above, the high scores
	 * are at 13 to 24.
	 */
	public int getHighScore(int stage) {
		int score = 0;
		try {
			score = rs.getValue(stage);
		} catch(Exception e) {
		}
		return score;
	}
	
	public void setHighScore(int stage, int score) {
		try {
			rs.setValue(stage, score);
		} catch(Exception e) {
		}
	}
	
	/**
	 * Reads the same store as getHighScore and differs only in name; the stage records are ids 1
	 * to 12.
	 */
	public int getValidStage(int stage) {
		int valid = 0;
		try {
			valid = rs.getValue(stage);
		} catch(Exception e) {
		}
		return valid;
	}
	
	public void setValidStage(int stage, int valid) {
		try {
			rs.setValue(stage, valid);
		} catch(Exception e) {
		}
	}
	
	public void setStateTicks(int new_state_ticks) {
		this.state_ticks = new_state_ticks;
		// Restarting the second timer makes the countdown last whole seconds: setStateTicks(3)
		// fires autoChangeState about 3000 ms later.
		last_secondcount = System.currentTimeMillis();
	}
}
