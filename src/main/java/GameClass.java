/*
 * Runs a tile-laying puzzle for a J2ME canvas. The player steers a 3x3 ghost block across a grid
 * map with keys 1-9 and drops a randomly chosen tile form with 5 or FIRE. The stage is won when
 * cells holding 1 or 2 link an entrance cell at x 0, y 0 to 2 with an exit cell at x width-1, y
 * height-3 to height-1. input only records a stage choice or a pending move in dirMove, and tick
 * applies it to the board. On a win, tick scores the stage and animates the walk, secondMove ends
 * the stage and animateScore counts blocks on the score screen. initStage must run before any
 * play-state tick or render, since it builds board, player, myPath and both tile forms.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameClass
{
	static final String GAME_NAME = "Bunny";
	static final String DEVICE = "Nokia_series60";
	static final String BOARD_RESOURCE_NAME = "board.s60.jpng";
	static final String RESOURCE_NAME = "gameclass.s40.jpng";
	static final int CANVAS_WIDTH = 176;
	static final int CANVAS_HEIGHT = 208;
	static final int DEFAULT_COLOR = 0x808080;
	static final int HIGHLIGHT_COLOR = 0xff0000;
	/**
	 * Indexes into img, which holds IMG_MAX images loaded from RESOURCE_NAME and drawn on the help
	 * pages.
	 */
	static final int IMG_EXIT = 0;
	static final int IMG_SAMPLE_I = 1;
	static final int IMG_SAMPLE_II = 2;
	static final int IMG_MAX = 3;
	GameManager manager;
	GameEffects effect;
	/**
	 * Counts secondMove calls once a win reaches win_state 3 or a loss is set; the stage ends when
	 * it reaches 2.
	 */
	int ellapse_time;
	int hcenter,vcenter;
	Image[] img = new Image[IMG_MAX];
	JPNGLoader jpng = new JPNGLoader(RESOURCE_NAME);
	Utils utils = new Utils(System.currentTimeMillis());
	int current_stage;
	/**
	 * offsetX and offsetY shift every board draw; each one-block cursor move changes them by 21
	 * and 12 pixels. x and y are also reused as a text cursor on the help pages.
	 */
	int x=0,y=0,offsetX=0,offsetY=0;
	Board board;
	MyCharacter player;
	/**
	 * Toggled every 5 idle ticks so the ghost block blinks; a move or placement forces it back on.
	 */
	boolean isGhostTileShow=true;
	/**
	 * Both forms are nine values in row-major order (index row*3+col), each 10 or 11. nextTileForm
	 * is the one shown in the NEXT box.
	 */
	int[] tileForm = new int[9];
	int[] nextTileForm = new int[9];
	/**
	 * Count returned by PathFinding.getPath for the latest successful search; this many entries of
	 * myPath are valid.
	 */
	int last_step;
	int[][] move_path;
	/**
	 * Cell indices of the latest found route, each encoded as y*width+x; sized to the whole map in
	 * initStage.
	 */
	int[] myPath;
	boolean isMyCharShowTime;
	/**
	 * Pacing counter: updateCharacter only acts on every second call.
	 */
	int MyCharShowCount;
	/**
	 * Starts at -1 and is pre-incremented, so the first walk step reads myPath[0].
	 */
	int MyCharShowPathIndex;
	/**
	 * Forms placed in this stage, compared against board.map.maxTileForm to find the last pick.
	 */
	int tileFormCount;
	int MyCharState;
	/**
	 * Sub-step counters for the entry walk (win_state 0) and exit walk (win_state 2).
	 */
	int MyCharState0Count;
	int MyCharState2Count;
	/**
	 * Extra sprite shift used while the character enters or leaves the map; initStage starts it at
	 * (-14,0).
	 */
	int p_offsetX,p_offsetY;
	/**
	 * True while the player may move and place; a win or loss clears it, after which tick drives
	 * the animation instead.
	 */
	boolean isPlayTime;
	boolean isWin;
	boolean isLose;
	/**
	 * Win animation phase: 0 entering, 1 walking myPath, 2 leaving at the exit, 3 finished and
	 * waiting for secondMove.
	 */
	int win_state;
	public int stage_selected;	
	/**
	 * Once true, the NEXT preview is no longer drawn.
	 */
	boolean isLastPick;
	/**
	 * high_score is the stored best for the stage, read with key stage+12. sum_score is filled by
	 * calcScore. total_score grows block by block during animateScore.
	 */
	int high_score;
	int sum_score;
	int total_score;
	/**
	 * Column and row of the 3x3 block being counted on the score screen.
	 */
	int animate_score_timeX;
	int animate_score_timeY;
	int animate_score_count;
	/**
	 * Phase within the current block's count; animateScore keeps it between 0 and 3 across calls.
	 */
	int score_up;
	/**
	 * After every block is counted, this drives the blinking of the total and the return to stage
	 * select.
	 */
	int big_score_count;
	boolean isScoreShown;
	/**
	 * Unlock flags for stages 1-12 at index stage-1, where 1 means selectable; copied from the
	 * manager in initNewGame.
	 */
	int[] isValidStage = new int[12];
	/**
	 * 0 means no move pending, 1-9 is the keypad digit pressed. input sets it and the next tick
	 * clears it.
	 */
	int dirMove;
	int blink_count;
	/**
	 * Pixels added to the y of every play and score screen draw.
	 */
	int offsetForMiddleScreen = 48;

	GameClass( GameManager mgm,GameEffects eff )
	{
		manager = mgm;
		effect = eff;
		hcenter = manager.getHCenter();
		vcenter = manager.getVCenter();
		current_stage = 1;
		stage_selected = 1;
		
		// Stage 1 is always unlocked in the manager's storage, so the stage select has at least
		// one entry.
		manager.setValidStage(1, 1);
		
		img[IMG_EXIT] = jpng.createImage(IMG_EXIT);
		img[IMG_SAMPLE_I] = jpng.createImage(IMG_SAMPLE_I);
		img[IMG_SAMPLE_II] = jpng.createImage(IMG_SAMPLE_II);
	}
	
	/**
	 * Handles key presses only; releases fall through to the memory print. In play it just records
	 * the key, so the board changes happen in tick.
	 */
	void input( int keyCode,boolean isPressed )
	{
		// getGameAction lets directional keys and FIRE work alongside the digit keys.
		int action = manager.getCanvas().getGameAction( keyCode  );

		if( isPressed )
		{
			switch( manager.getState() )
			{
			// The 12 stages form a 4-wide grid, so up and down move by 4 and left and right by 1.
			// A move happens only if the target stage is unlocked.
			case GameManager.STATE_WORLD_MAP: //stage select
				if( keyCode==Canvas.KEY_NUM2 || action==Canvas.UP )
				{
					// The range check keeps the array index in 0..11. For example, UP from stage 6
					// checks isValidStage[1] and lands on stage 2, while UP from stage 3 is
					// ignored.
					if( stage_selected>=5 && stage_selected<=12
						&&isValidStage[stage_selected-4-1] == 1)
					{
						stage_selected -= 4;
					}
				}
				else if( keyCode==Canvas.KEY_NUM4 || action==Canvas.LEFT )
				{
					if( stage_selected>=2 && stage_selected<=12 
						&&isValidStage[stage_selected-1-1] == 1)
					{
						stage_selected-=1;
					}
				}
				else if( keyCode==Canvas.KEY_NUM6 || action==Canvas.RIGHT )
				{
					// Stage 12 is excluded so RIGHT never reads isValidStage[12], which is past
					// the end.
					if( stage_selected>=1 && stage_selected<=11
							&&isValidStage[stage_selected+1-1] == 1)
					{
						stage_selected+=1;
					}
				}
				else if( keyCode==Canvas.KEY_NUM8 || action==Canvas.DOWN  )
				{
					if( stage_selected>=1 && stage_selected<=8
							&&isValidStage[stage_selected+4-1] == 1)
					{
						stage_selected+=4;
					}
				}
				else if( keyCode==Canvas.KEY_NUM5 || action==Canvas.FIRE )
				{
					//go to the loading state
					manager.changeState( GameManager.STATE_BEGIN_PLAY,0 );
				}
				break;
			case GameManager.STATE_MAIN_PLAY: //playing
				// A key is only taken when no move is pending, so at most one move is applied per
				// tick. Digits outside 1-9 and other keys are ignored.
				if( isPlayTime&&dirMove==0 )
				{
					if( keyCode==Canvas.KEY_NUM1 )
					{
						dirMove = 1;
					}
					else if( keyCode==Canvas.KEY_NUM2 || action==Canvas.UP )
					{
						dirMove = 2;
					}
					else if( keyCode==Canvas.KEY_NUM3 )
					{
						dirMove = 3;
					}
					else if( keyCode==Canvas.KEY_NUM4 || action==Canvas.LEFT )
					{
						dirMove = 4;
					}
					else if( keyCode==Canvas.KEY_NUM5 || action==Canvas.FIRE )
					{
						dirMove = 5;
					}
					else if( keyCode==Canvas.KEY_NUM6 || action==Canvas.RIGHT )
					{
						dirMove = 6;
					}
					else if( keyCode==Canvas.KEY_NUM7 )
					{
						dirMove = 7;
					}
					else if( keyCode==Canvas.KEY_NUM8 || action==Canvas.DOWN  )
					{
						dirMove = 8;
					}
					else if( keyCode==Canvas.KEY_NUM9 )
					{
						dirMove = 9;
					}
				}
				break;
			}
		}
		// Prints free heap on every key event, pressed or released.
		System.out.println("Memory::Now = "+Runtime.getRuntime().freeMemory());
	}
	
	/**
	 * In play, turns the pending dirMove into a cursor move or a placement. After a win it
	 * advances the walk animation, and on the score screen it advances the count.
	 */
	void tick()
	{
		switch( manager.getState() )
		{
		case GameManager.STATE_MAIN_PLAY: //playing
			if( isPlayTime )
			{
				// p_* is where the ghost block is now, c_* where it would go; each move steps 3
				// cells, one whole block.
				int p_x,p_y,p_z,c_x,c_y,c_z;
				p_x = player.x;
				p_y = player.y;
				p_z = player.z;
				c_x = player.x;
				c_y = player.y;
				c_z = player.z;
				// With no key pending, the ghost toggles visibility every 5 ticks.
				if( dirMove==0 )
				{
					blink_count++;
					if( blink_count>= 5 )
					{
						isGhostTileShow = !isGhostTileShow;
						blink_count = 0;
					}
				}
				else if( dirMove==1 )
				{
					// Key 1 moves x by -3 and shifts the view by (+21,+12).
					c_x-=3;
					// canGo checks only the new top-left cell. For example, moving from x 0 gives
					// -3, which is rejected, and nothing moves.
					if( canGo(c_x,c_y) )
					{
						offsetX+=21;offsetY+=12;
					
						selectManage(p_x,p_y,p_z, c_x,c_y,c_z);
					}
					
					// Every direction branch ends with this reset, so the ghost reappears at once
					// and the next key press is accepted.
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
				else if( dirMove==2 )
				{
					c_x-=3;
					c_y-=3;
					if( canGo(c_x,c_y) )
					{
						// Two single-block shifts combine for this diagonal: net (0,+24) for a
						// move of -3 in both x and y.
						offsetX+=21;offsetY+=12;
						offsetX-=21;offsetY+=12;
						
						selectManage(p_x,p_y,p_z, c_x,c_y,c_z);
					}
					
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
				else if( dirMove==3 )
				{
					c_y-=3;
					if( canGo(c_x,c_y) )
					{
						offsetX-=21;offsetY+=12;
						
						selectManage(p_x,p_y,p_z, c_x,c_y,c_z);
					}
					
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
				else if( dirMove==4 )
				{
					c_x-=3;
					c_y+=3;
					if( canGo(c_x,c_y) )
					{
						// Net shift (+42,0) for x -3, y +3.
						offsetX+=21;offsetY+=12;
						offsetX+=21;offsetY-=12;
						
						selectManage(p_x,p_y,p_z, c_x,c_y,c_z);
					}
					
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
				else if( dirMove==5 )
				{
					// Vibrates on every placement attempt when vibration is enabled, whether or
					// not the drop succeeds.
					if( manager.isVibrationEnable() )
						effect.vibrate(25,100);
						
					// A form is dropped only when all nine board cells under the ghost are 0;
					// otherwise the key is used up with no effect.
					if( board.map.getRealCell(c_x,c_y)==0
						&& board.map.getRealCell(c_x+1,c_y)==0
						&& board.map.getRealCell(c_x+2,c_y)==0
						&& board.map.getRealCell(c_x,c_y+1)==0
						&& board.map.getRealCell(c_x+1,c_y+1)==0
						&& board.map.getRealCell(c_x+2,c_y+1)==0
						&& board.map.getRealCell(c_x,c_y+2)==0
						&& board.map.getRealCell(c_x+1,c_y+2)==0
						&& board.map.getRealCell(c_x+2,c_y+2)==0 )
					{
						//save tile form into map when pick
						tileFormCount++;
						// Subtracting 10 turns form value 10 into 0 and 11 into 1, so the board
						// gets a 1 wherever the form has 11.
						board.map.setRealCell(c_x, c_y,tileForm[0]-10);
						board.map.setRealCell(c_x+1, c_y,tileForm[1]-10);
						board.map.setRealCell(c_x+2, c_y,tileForm[2]-10);
						board.map.setRealCell(c_x, c_y+1,tileForm[3]-10);
						board.map.setRealCell(c_x+1, c_y+1,tileForm[4]-10);
						board.map.setRealCell(c_x+2, c_y+1,tileForm[5]-10);
						board.map.setRealCell(c_x, c_y+2,tileForm[6]-10);
						board.map.setRealCell(c_x+1, c_y+2,tileForm[7]-10);
						board.map.setRealCell(c_x+2, c_y+2,tileForm[8]-10);
						
						
						// While forms remain, the dead-end check runs first, so a matching layout
						// loses even if a route also exists. Only after that is a win tested.
						if( tileFormCount < board.map.maxTileForm )
						{
							if( isDeadWay() )
							{
								// Ghost value 10 is the cleared state, the same value selectManage
								// writes over an old position.
								board.map.setGhostCell(c_x, c_y, 10);
								board.map.setGhostCell(c_x+1, c_y, 10);
								board.map.setGhostCell(c_x+2, c_y, 10);
								board.map.setGhostCell(c_x, c_y+1, 10);
								board.map.setGhostCell(c_x+1, c_y+1, 10);
								board.map.setGhostCell(c_x+2, c_y+1, 10);
								board.map.setGhostCell(c_x, c_y+2, 10);
								board.map.setGhostCell(c_x+1, c_y+2, 10);
								board.map.setGhostCell(c_x+2, c_y+2, 10);
							
								isPlayTime = false;
								isLose = true;
								// The view returns to its unscrolled position for the loss screen.
								player.setCurrentAction( "lose",3 );
								offsetX=0;
								offsetY=0;
							}
							else if( isWin() )
							{
								// takePathWhenWin must run before calcScore, whose second pass
								// reads the myPath and last_step it leaves behind.
								takePathWhenWin();
								calcScore();
								
								board.map.setGhostCell(c_x, c_y, 10);
								board.map.setGhostCell(c_x+1, c_y, 10);
								board.map.setGhostCell(c_x+2, c_y, 10);
								board.map.setGhostCell(c_x, c_y+1, 10);
								board.map.setGhostCell(c_x+1, c_y+1, 10);
								board.map.setGhostCell(c_x+2, c_y+1, 10);
								board.map.setGhostCell(c_x, c_y+2, 10);
								board.map.setGhostCell(c_x+1, c_y+2, 10);
								board.map.setGhostCell(c_x+2, c_y+2, 10);
							
								isPlayTime = false;
								isWin = true;
								win_state = 0;
								
								isLastPick=true;

							}
							else
							{
								// Shifts the queue: next becomes current, a new random form
								// becomes next and is handed to the board for the preview.
								tileForm = null;
								tileForm = nextTileForm;
								nextTileForm = null;
								nextTileForm = getTileForm( utils.random(0,14) );
								board.setNextTileForm(nextTileForm);
								// The form just made current is the last one. For example, with
								// maxTileForm 8 and tileFormCount 7, the preview is hidden from
								// now on.
								if( tileFormCount == board.map.maxTileForm - 1 )
									isLastPick = true;
								
								
								// Every form from getTileForm has at least one 11, so the block
								// just placed holds a 1 and this test fails. The ghost is
								// therefore redrawn with the +2 values (12 or 13) that mark an
								// occupied spot.
								if( board.map.getRealCell(c_x,c_y)==0
										&& board.map.getRealCell(c_x+1,c_y)==0
										&& board.map.getRealCell(c_x+2,c_y)==0
										&& board.map.getRealCell(c_x,c_y+1)==0
										&& board.map.getRealCell(c_x+1,c_y+1)==0
										&& board.map.getRealCell(c_x+2,c_y+1)==0
										&& board.map.getRealCell(c_x,c_y+2)==0
										&& board.map.getRealCell(c_x+1,c_y+2)==0
										&& board.map.getRealCell(c_x+2,c_y+2)==0 )
								{
									board.map.setGhostCell(c_x, c_y, tileForm[0]);
									board.map.setGhostCell(c_x+1, c_y, tileForm[1]);
									board.map.setGhostCell(c_x+2, c_y, tileForm[2]);
									board.map.setGhostCell(c_x, c_y+1, tileForm[3]);
									board.map.setGhostCell(c_x+1, c_y+1, tileForm[4]);
									board.map.setGhostCell(c_x+2, c_y+1, tileForm[5]);
									board.map.setGhostCell(c_x, c_y+2, tileForm[6]);
									board.map.setGhostCell(c_x+1, c_y+2, tileForm[7]);
									board.map.setGhostCell(c_x+2, c_y+2, tileForm[8]);
								}
								else
								{
									board.map.setGhostCell(c_x, c_y, tileForm[0]+2);
									board.map.setGhostCell(c_x+1, c_y, tileForm[1]+2);
									board.map.setGhostCell(c_x+2, c_y, tileForm[2]+2);
									board.map.setGhostCell(c_x, c_y+1, tileForm[3]+2);
									board.map.setGhostCell(c_x+1, c_y+1, tileForm[4]+2);
									board.map.setGhostCell(c_x+2, c_y+1, tileForm[5]+2);
									board.map.setGhostCell(c_x, c_y+2, tileForm[6]+2);
									board.map.setGhostCell(c_x+1, c_y+2, tileForm[7]+2);
									board.map.setGhostCell(c_x+2, c_y+2, tileForm[8]+2);
								}
								// The cursor stays where the form was dropped; moveCharacter syncs
								// the board with the unchanged position.
								player.x = c_x;
								player.y = c_y;
								player.z = c_z;
								board.moveCharacter(player.x, player.y, player.z);
							}
						}
						else if( tileFormCount == board.map.maxTileForm )
						{
							if( isWin() )
							{
								takePathWhenWin();
								calcScore();
								
								board.map.setGhostCell(c_x, c_y, 10);
								board.map.setGhostCell(c_x+1, c_y, 10);
								board.map.setGhostCell(c_x+2, c_y, 10);
								board.map.setGhostCell(c_x, c_y+1, 10);
								board.map.setGhostCell(c_x+1, c_y+1, 10);
								board.map.setGhostCell(c_x+2, c_y+1, 10);
								board.map.setGhostCell(c_x, c_y+2, 10);
								board.map.setGhostCell(c_x+1, c_y+2, 10);
								board.map.setGhostCell(c_x+2, c_y+2, 10);
							
								isPlayTime = false;
								isWin = true;
								win_state = 0;
							
							}
							else
							{
								board.map.setGhostCell(c_x, c_y, 10);
								board.map.setGhostCell(c_x+1, c_y, 10);
								board.map.setGhostCell(c_x+2, c_y, 10);
								board.map.setGhostCell(c_x, c_y+1, 10);
								board.map.setGhostCell(c_x+1, c_y+1, 10);
								board.map.setGhostCell(c_x+2, c_y+1, 10);
								board.map.setGhostCell(c_x, c_y+2, 10);
								board.map.setGhostCell(c_x+1, c_y+2, 10);
								board.map.setGhostCell(c_x+2, c_y+2, 10);
							
								isPlayTime = false;
								isLose = true;
								player.setCurrentAction( "lose",3 );
								offsetX=0;
								offsetY=0;
							}
						}
					}
					
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
				else if( dirMove==6 )
				{
					c_x+=3;
					c_y-=3;
					if( canGo(c_x,c_y) )
					{
						// Net shift (-42,0) for x +3, y -3.
						offsetX-=21;offsetY-=12;
						offsetX-=21;offsetY+=12;
						
						selectManage(p_x,p_y,p_z, c_x,c_y,c_z);
					}
					
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
				else if( dirMove==7 )
				{
					c_y+=3;
					if( canGo(c_x,c_y) )
					{
						offsetX+=21;offsetY-=12;
						
						selectManage(p_x,p_y,p_z, c_x,c_y,c_z);
					}
					
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
				else if( dirMove==8 )
				{
					c_x+=3;
					c_y+=3;
					if( canGo(c_x,c_y) )
					{
						// Net shift (0,-24) for x +3, y +3.
						offsetX-=21;offsetY-=12;
						offsetX+=21;offsetY-=12;
						
						selectManage(p_x,p_y,p_z, c_x,c_y,c_z);
					}
					
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
				else if( dirMove==9 )
				{
					c_x+=3;
					if( canGo(c_x,c_y) )
					{
						offsetX-=21;offsetY-=12;
						
						selectManage(p_x,p_y,p_z, c_x,c_y,c_z);
					}
					
					isGhostTileShow = true;
					dirMove = 0;
					blink_count = 0;
				}
			}
			else if( isWin )
				updateCharacter();
			break;
		case GameManager.STATE_STAGE_CLEAR: //score
			animateScore();
			break;
		}
	}
	
	void blink()
	{
		switch( manager.getState() )
		{
		default:
			break;
		}
	}
	
	/**
	 * Runs the end-of-stage countdown: after a win reaches state 3, or after a loss, the second
	 * call changes state. ellapse_time is only reset in initStage.
	 */
	void secondMove()
	{
		if( isWin )
		{
			switch( win_state )
			{
			case 3:
				ellapse_time++;
				if( ellapse_time >= 2 )
					stageIsClear();		
				break;
			}
		}
		if( isLose )
		{
			ellapse_time++;
			if( ellapse_time >= 2 )
				gameIsOver();
		}
	}
	
	/**
	 * Draws the screen for the current manager state. Any exception is printed and the rest of
	 * that frame is skipped.
	 */
	void render( Graphics g )
	{
		try
		{
			switch( manager.getState() )
			{
			case GameManager.STATE_INSTRUCTIONS: //help
				int help_page = manager.getHelpPage();
				// The field y serves as a text cursor that steps down by font height plus 2 per
				// line.
				this.y = 24;
				int font_hi = manager.getFontHeight();
				int space = font_hi + 2; 
				switch( help_page )
				{
				case 1:
					utils.drawString(g,"Goal of this game is",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					utils.drawString(g,"help BUNNY get out",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					utils.drawString(g,"of the maze at exit.",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					
					// GAME_NAME is "Bunny", so this always runs and the exit image is drawn at the
					// y of the third text line.
					if( !GAME_NAME.equals( "Unsleep" ))
						y -= space;
					
					g.drawImage( img[IMG_EXIT],hcenter,y,Graphics.TOP|Graphics.HCENTER );
					break;
				case 2:
					utils.drawString(g,"There are many",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					utils.drawString(g,"kinds of path",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					utils.drawString(g,"for you to place.",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					
					// Half a line gap, then the two sample images sit 24 pixels either side of
					// centre.
					y += space/2;
					g.drawImage( img[IMG_SAMPLE_I],hcenter-24,y,Graphics.TOP|Graphics.HCENTER );
					g.drawImage( img[IMG_SAMPLE_II],hcenter+24,y,Graphics.TOP|Graphics.HCENTER );
					break;
				case 3:
					utils.drawString(g,"Use 1-9 to move",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					utils.drawString(g,"a path around.",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					y += space/2;
					utils.drawString(g,"Press 5 or FIRE",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					utils.drawString(g,"to place the path.",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					break;
				case 4:
					utils.drawString(g,"Try to utilize",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					utils.drawString(g,"existed path on map",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					utils.drawString(g,"to make higher score.",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					y += space;
					utils.drawString(g,"Good luck!",hcenter,y,Graphics.TOP|Graphics.HCENTER,DEFAULT_COLOR);
					y += space;
					break;
				}
				break;
			case GameManager.STATE_WORLD_MAP: //stage select
				// Stage numbers sit at x = width/8 times 1, 3, 5 or 7 and y = height/4 times 1, 2
				// or 3. On a 176x208 canvas that is x 22, 66, 110, 154 and y 52, 104, 156.
				// Unlocked stages are white, locked ones gray.
				manager.drawTileBkg(g, 0, 0);
				utils.drawString(g,"SELECT STAGE",hcenter,4,Graphics.TOP|Graphics.HCENTER,GameManager.YELLOW);
				utils.drawString(g,"1",(manager.getCanvas().getWidth())/8,
						(manager.getCanvas().getHeight())/4-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[0]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"2",(manager.getCanvas().getWidth())/8*3,
						(manager.getCanvas().getHeight())/4-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[1]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"3",(manager.getCanvas().getWidth())/8*5,
						(manager.getCanvas().getHeight())/4-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[2]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"4",(manager.getCanvas().getWidth())/8*7,
						(manager.getCanvas().getHeight())/4-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[3]==1? GameManager.WHITE : GameManager.GRAY);
				
				utils.drawString(g,"5",(manager.getCanvas().getWidth())/8,
						(manager.getCanvas().getHeight())/4*2-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[4]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"6",(manager.getCanvas().getWidth())/8*3,
						(manager.getCanvas().getHeight())/4*2-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[5]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"7",(manager.getCanvas().getWidth())/8*5,
						(manager.getCanvas().getHeight())/4*2-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[6]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"8",(manager.getCanvas().getWidth())/8*7,
						(manager.getCanvas().getHeight())/4*2-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[7]==1? GameManager.WHITE : GameManager.GRAY);
				
				utils.drawString(g,"9",(manager.getCanvas().getWidth())/8,
						(manager.getCanvas().getHeight())/4*3-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[8]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"10",(manager.getCanvas().getWidth())/8*3,
						(manager.getCanvas().getHeight())/4*3-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[9]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"11",(manager.getCanvas().getWidth())/8*5,
						(manager.getCanvas().getHeight())/4*3-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[10]==1? GameManager.WHITE : GameManager.GRAY);
				utils.drawString(g,"12",(manager.getCanvas().getWidth())/8*7,
						(manager.getCanvas().getHeight())/4*3-manager.getFontHeight()/2,
						Graphics.TOP|Graphics.HCENTER,isValidStage[11]==1? GameManager.WHITE : GameManager.GRAY);
				
				
				//----draw effect----
				if( manager.isBlink())
				{
					g.setColor(GameManager.YELLOW);
					switch( stage_selected )
					{
					case 1:
						g.drawRect((manager.getCanvas().getWidth())/8-10,
								(manager.getCanvas().getHeight())/4-10,20,20);
						break;
					case 2:
						g.drawRect((manager.getCanvas().getWidth())/8*3-10,
								(manager.getCanvas().getHeight())/4-10,20,20);
						break;
					case 3:
						g.drawRect((manager.getCanvas().getWidth())/8*5-10,
								(manager.getCanvas().getHeight())/4-10,20,20);
						break;
					case 4:
						g.drawRect((manager.getCanvas().getWidth())/8*7-10,
								(manager.getCanvas().getHeight())/4-10,20,20);
						break;
						
					case 5:
						g.drawRect((manager.getCanvas().getWidth())/8-10,
								(manager.getCanvas().getHeight())/4*2-10,20,20);
						break;
					case 6:
						g.drawRect((manager.getCanvas().getWidth())/8*3-10,
								(manager.getCanvas().getHeight())/4*2-10,20,20);
						break;
					case 7:
						g.drawRect((manager.getCanvas().getWidth())/8*5-10,
								(manager.getCanvas().getHeight())/4*2-10,20,20);
						break;
					case 8:
						g.drawRect((manager.getCanvas().getWidth())/8*7-10,
								(manager.getCanvas().getHeight())/4*2-10,20,20);
						break;
						
					case 9:
						g.drawRect((manager.getCanvas().getWidth())/8-10,
								(manager.getCanvas().getHeight())/4*3-10,20,20);
						break;
					case 10:
						g.drawRect((manager.getCanvas().getWidth())/8*3-10,
								(manager.getCanvas().getHeight())/4*3-10,20,20);
						break;
					case 11:
						g.drawRect((manager.getCanvas().getWidth())/8*5-10,
								(manager.getCanvas().getHeight())/4*3-10,20,20);
						break;
					case 12:
						g.drawRect((manager.getCanvas().getWidth())/8*7-10,
								(manager.getCanvas().getHeight())/4*3-10,20,20);
						break;
					}
				}
				
				// High scores are stored under stage+12, for example key 13 for stage 1; initStage
				// and stageIsClear use the same key.
				utils.drawString(g,"HIGH SCORE:   "+manager.getHighScore( stage_selected+12 ),
						hcenter,manager.getCanvas().getHeight()-
						manager.getFontHeight()-4,Graphics.TOP|Graphics.HCENTER,GameManager.YELLOW);
				break;
			case GameManager.STATE_BEGIN_PLAY: //loading
				utils.drawString(g,"LOADING...",hcenter,manager.getCanvas().getHeight()-8,
						Graphics.BOTTOM|Graphics.HCENTER,GameManager.YELLOW);
				break;
			// Clears to black, then draws start, grid, map, end and character in that order, so
			// later layers cover earlier ones.
			case GameManager.STATE_MAIN_PLAY: //playing
				g.setColor(GameManager.BLACK);
				g.fillRect(0,0,manager.getCanvas().getWidth(),manager.getCanvas().getHeight());
				
				if( isPlayTime )
				{
					// Every layer adds offsetX and offsetY, so a cursor move scrolls the whole
					// board together.
					board.drawStart( 
							manager.getCanvas().getWidth()/2-21-22+offsetX+board.map.startBlock_posX, 
							-10+offsetY+10+board.map.startBlock_posY+offsetForMiddleScreen,g );
					board.drawGrid( 
							manager.getCanvas().getWidth()/2-21+offsetX, 
							66+offsetY+10+offsetForMiddleScreen,g );
					board.drawMap( 
							manager.getCanvas().getWidth()/2-7+offsetX, 
							40+offsetY+10+offsetForMiddleScreen,isGhostTileShow,g );
					board.drawEnd( 
							manager.getCanvas().getWidth()/2-21+22+offsetX+board.map.goalBlock_posX, 
							87+offsetY+10+board.map.goalBlock_posY+offsetForMiddleScreen,g );
					board.drawMyCharStart( 
							manager.getCanvas().getWidth()/2-7+offsetX+p_offsetX, 
							40+offsetY+10+p_offsetY+offsetForMiddleScreen,g );
					
					// dirMove is 5 only between the key press and the next tick. Frames drawn in
					// that gap show this message while the placement tick may run several path
					// searches.
					if( dirMove==5 )
						utils.drawString(g,"PLEASE WAIT...",manager.getCanvas().getWidth()/2,
								manager.getCanvas().getHeight()/2-manager.getFontHeight()/2,
								Graphics.TOP|Graphics.HCENTER,GameManager.YELLOW);
					
					board.drawUI(0,manager.getCanvas().getHeight(),g);
					
					//preview of the next tile form
					if( !isLastPick )
					{
						g.setColor(GameManager.WHITE);
						g.drawRoundRect(manager.getCanvas().getWidth()-49,4,40,30,4,4);
						board.drawNextTileForm(manager.getCanvas().getWidth()-35,24,g);
						utils.drawString(g,"NEXT",manager.getCanvas().getWidth()-35+7,32,
								Graphics.TOP|Graphics.HCENTER,GameManager.WHITE);
					}
					
					utils.drawString(g,""+high_score,manager.getCanvas().getWidth()-9,
							manager.getCanvas().getHeight()-6,Graphics.BOTTOM|Graphics.RIGHT,GameManager.WHITE);
				}
				else
				{
					board.drawStart( 
							manager.getCanvas().getWidth()/2-21-22+offsetX+board.map.startBlock_posX, 
							-10+offsetY+10+board.map.startBlock_posY+offsetForMiddleScreen,g );
					board.drawGrid( 
							manager.getCanvas().getWidth()/2-21+offsetX, 
							66+offsetY+10+offsetForMiddleScreen,g );
					board.drawMap( 
							manager.getCanvas().getWidth()/2-7+offsetX, 
							40+offsetY+10+offsetForMiddleScreen,isGhostTileShow,g );
					board.drawEnd( 
							manager.getCanvas().getWidth()/2-21+22+offsetX+board.map.goalBlock_posX, 
							87+offsetY+10+board.map.goalBlock_posY+offsetForMiddleScreen,g );
					
					// The character is drawn by win phase. Phase 0 uses the start position plus
					// p_offset. Phase 1 uses its in-map position under the scrolling view. Phases
					// 2 and 3 use the end position with p_offset and without offsetX/offsetY.
					if( isWin )
					{
						switch( win_state )
						{
						case 0:
							board.drawMyCharStart( 
									manager.getCanvas().getWidth()/2-7+offsetX+p_offsetX, 
									40+offsetY+10+p_offsetY+offsetForMiddleScreen,g );
							break;
						case 1:
							board.drawMyCharInMap( 
									manager.getCanvas().getWidth()/2-7+offsetX, 
									40+offsetY+10+offsetForMiddleScreen,g );
							break;
						case 2:
							board.drawMyCharEnd( 
									manager.getCanvas().getWidth()/2-7+p_offsetX, 
									50+p_offsetY+offsetForMiddleScreen,g );
							break;
						case 3:
							board.drawMyCharEnd( 
									manager.getCanvas().getWidth()/2-7+p_offsetX, 
									50+p_offsetY+offsetForMiddleScreen,g );
							break;
						}
					}
					
					if( isLose )
					{
						board.drawMyCharStart( 
								manager.getCanvas().getWidth()/2-7+offsetX+p_offsetX, 
								40+offsetY+10+p_offsetY+offsetForMiddleScreen,g );
					}
				}
				break;
			// Score screen: the grid is drawn highlighting block (timeX, timeY), and the map uses
			// the same block in cell units, hence times 3.
			case GameManager.STATE_STAGE_CLEAR: //score
				g.setColor(GameManager.BLACK);
				g.fillRect(0,0,manager.getCanvas().getWidth(),manager.getCanvas().getHeight());
				
				board.drawStart( 
						manager.getCanvas().getWidth()/2-21-22+offsetX+board.map.startBlock_posX, 
						-10+offsetY+10+board.map.startBlock_posY+offsetForMiddleScreen,g );
				board.drawGridScore( 
						manager.getCanvas().getWidth()/2-21+offsetX, 
						66+offsetY+10+offsetForMiddleScreen,
						animate_score_timeX,animate_score_timeY,isScoreShown,g );
					
				board.drawMapScore( 
						manager.getCanvas().getWidth()/2-7+offsetX, 
						40+offsetY+10+offsetForMiddleScreen,
						animate_score_timeX*3,animate_score_timeY*3,isScoreShown,g );
				
				board.drawEnd( 
						manager.getCanvas().getWidth()/2-21+22+offsetX+board.map.goalBlock_posX, 
						87+offsetY+10+board.map.goalBlock_posY+offsetForMiddleScreen,g );
				
				// animateScore resets score_up once it passes 3, so between calls it is 0-3 and
				// the popup only shows at 3. At that value its y is 50-6+48 = 92.
				if( score_up>2&&score_up<=7 )
				{
					if( board.map.gridNum[animate_score_timeY*board.map.gridW+animate_score_timeX] > 0)
					{
						// Positive values get a leading "+"; zero and negative values print as
						// they are.
						utils.drawString(g,
								"+"+board.map.gridNum[animate_score_timeY*board.map.gridW+animate_score_timeX],
								manager.getCanvas().getWidth()/2,50-score_up*2+offsetForMiddleScreen,
								Graphics.TOP|Graphics.HCENTER,GameManager.YELLOW);
					}
					else
					{
						utils.drawString(g,
								""+board.map.gridNum[animate_score_timeY*board.map.gridW+animate_score_timeX],
								manager.getCanvas().getWidth()/2,50-score_up*2+offsetForMiddleScreen,
								Graphics.TOP|Graphics.HCENTER,GameManager.YELLOW);
					}
				}
				
				// Before the count ends, one line shows the running total. After it ends, the
				// total is drawn in the large font and blinks with isScoreShown.
				if( big_score_count >0 )
				{
					g.setFont(GameManager.LARGE_FONT);
					
					if(isScoreShown)
					utils.drawString(g,""+total_score,hcenter,manager.getCanvas().getHeight()-
							manager.getFontHeight()*2,
							Graphics.TOP|Graphics.HCENTER,GameManager.ORANGE);
					
				}
				else
					utils.drawString(g,"TOTAL SCORE: "+total_score,hcenter,manager.getCanvas().getHeight()-
						manager.getFontHeight()-4,Graphics.TOP|Graphics.HCENTER,GameManager.YELLOW);
				break;
			case GameManager.STATE_GAME_CLEAR: //game clear
				utils.drawString( g,"Game Clear",hcenter,24,Graphics.TOP|Graphics.HCENTER,GameManager.WHITE );
				break;
			case GameManager.STATE_GAME_OVER: //game over
				g.setFont( GameManager.LARGE_FONT );
				utils.drawString( g,"GAME OVER",hcenter,24,Graphics.TOP|Graphics.HCENTER,GameManager.YELLOW );
				break;
			}
		}
		catch( Exception e )
		{
			System.out.println("GameClass::render() "+e.toString());
		}
	}
	
	/**
	 * Matches the four help pages render can draw.
	 */
	public int getHelpLastPage()
	{
		return 4;
	}
	
	public int getCurrentStage()
	{
		return current_stage;
	}
	
	public boolean isContinueEnable()
	{
		return false;
	}
	/**
	 * Copies the unlock flags of stages 1-12 from the manager into isValidStage[0..11] so the
	 * stage select can read them.
	 */
	public void initNewGame()
	{
		for( int i=0;i<12;i++ )
		{
			isValidStage[i] = manager.getValidStage(i+1);
		}
		System.out.println("Memory::initNewGame() = " +Runtime.getRuntime().freeMemory());
	}
	
	/**
	 * Resets all per-stage state and builds a new board and character for stage id_stage. It must
	 * run before play ticks or renders for that stage.
	 */
	public void initStage( int id_stage )
	{
		high_score = manager.getHighScore(id_stage+12);
		sum_score = 0;
		total_score = 0;
		
		// Prints the previous stage number, since current_stage is only updated on the next line.
		System.out.println( current_stage );
		current_stage = id_stage;
		if( board!= null)
			board = null;
		if( player!= null)
			player = null;
		
		board = new Board();
		player = new MyCharacter();
		
		board.setGridSize(43,12);
		board.setTileSize(15,4);
		board.createGrid(current_stage);
		board.createMap(current_stage );
		
		player.setCurrentAction( "walkSE",1 );
		player.x = 0;
		player.y = 0;
		player.z = 0;
		// The character and the first ghost block both start at the top-left block, cell (0,0).
		board.putCharacter(player,player.x,player.y,player.z);
		
		tileForm = getTileForm( utils.random(0,14) );
		board.map.setGhostCell(player.x, player.y, tileForm[0]);
		board.map.setGhostCell(player.x+1, player.y, tileForm[1]);
		board.map.setGhostCell(player.x+2, player.y, tileForm[2]);
		board.map.setGhostCell(player.x, player.y+1, tileForm[3]);
		board.map.setGhostCell(player.x+1, player.y+1, tileForm[4]);
		board.map.setGhostCell(player.x+2, player.y+1, tileForm[5]);
		board.map.setGhostCell(player.x, player.y+2, tileForm[6]);
		board.map.setGhostCell(player.x+1, player.y+2, tileForm[7]);
		board.map.setGhostCell(player.x+2, player.y+2, tileForm[8]);
		
		// The next form is drawn independently of the first, so both may be the same shape.
		nextTileForm = getTileForm( utils.random(0,14) );
		board.setNextTileForm(nextTileForm);

		offsetX = 0;
		offsetY = 0;
		if( myPath != null )
			myPath = null;
		// Room for a route through every cell of the map, the longest getPath could report.
		myPath = new int[board.map.getWidth()*board.map.getHeight()];
		
		
		// These resets undo everything a previous stage's win, loss or score count changed;
		// missing one would carry it into the new stage.
		MyCharShowCount	= 0;
		MyCharShowPathIndex = -1;
		tileFormCount = 0;
		p_offsetX = -14;
		p_offsetY = 0;
		isPlayTime = true;
		win_state = 0;
		MyCharState0Count = 0;
		MyCharState2Count = 0;
		isWin = false;
		isLose = false;
		isLastPick = false;
		ellapse_time = 0;
		animate_score_timeX = 0;
		animate_score_timeY = 0;
		animate_score_count = 0;
		isScoreShown = false;
		score_up = 0;
		big_score_count = 0;
		
		dirMove = 0;
		blink_count = 0;
	}
	
	public void gameIsOver()
	{
		manager.changeState( GameManager.STATE_GAME_OVER,0 );
	}
	
	public boolean isGameClear()
	{
		return false;
	}
	
	/**
	 * Returns a new 3x3 form for id 0-14, nine values in row-major order. 11 becomes a 1 on the
	 * board, which pathSeeking treats as passable, and 10 becomes 0. Form 0, row by row, is 10 11
	 * 10 / 11 11 11 / 10 11 10, a cross reaching all four sides. An id outside 0-14 gives nine
	 * zeros.
	 */
	public int[] getTileForm( int id )
	{
		int[] form = new int[9];
		
		switch( id )
		{
		
		case 0:
			form[0] = 10;
			form[1] = 11;
			form[2] = 10;
			form[3] = 11;
			form[4] = 11;
			form[5] = 11;
			form[6] = 10;
			form[7] = 11;
			form[8] = 10;
			break;
			
		case 1:
			form[0] = 11;
			form[1] = 11;
			form[2] = 11;
			form[3] = 10;
			form[4] = 11;
			form[5] = 10;
			form[6] = 11;
			form[7] = 11;
			form[8] = 11;
			break;
		case 2:
			form[0] = 11;
			form[1] = 11;
			form[2] = 11;
			form[3] = 11;
			form[4] = 10;
			form[5] = 10;
			form[6] = 11;
			form[7] = 10;
			form[8] = 10;
			break;
		case 3:
			form[0] = 10;
			form[1] = 11;
			form[2] = 11;
			form[3] = 10;
			form[4] = 11;
			form[5] = 10;
			form[6] = 11;
			form[7] = 11;
			form[8] = 10;
			break;
		case 4:
			form[0] = 11;
			form[1] = 10;
			form[2] = 11;
			form[3] = 10;
			form[4] = 10;
			form[5] = 10;
			form[6] = 11;
			form[7] = 10;
			form[8] = 11;
			break;
		case 5:
			form[0] = 11;
			form[1] = 11;
			form[2] = 10;
			form[3] = 10;
			form[4] = 11;
			form[5] = 10;
			form[6] = 10;
			form[7] = 11;
			form[8] = 11;
			break;
		case 6:
			form[0] = 10;
			form[1] = 10;
			form[2] = 10;
			form[3] = 10;
			form[4] = 10;
			form[5] = 11;
			form[6] = 10;
			form[7] = 11;
			form[8] = 11;
			break;
		case 7:
			form[0] = 11;
			form[1] = 10;
			form[2] = 10;
			form[3] = 11;
			form[4] = 10;
			form[5] = 10;
			form[6] = 10;
			form[7] = 11;
			form[8] = 11;
			break;
		case 8:
			form[0] = 11;
			form[1] = 11;
			form[2] = 10;
			form[3] = 10;
			form[4] = 11;
			form[5] = 10;
			form[6] = 11;
			form[7] = 11;
			form[8] = 11;
			break;
		case 9:
			form[0] = 11;
			form[1] = 10;
			form[2] = 11;
			form[3] = 11;
			form[4] = 10;
			form[5] = 11;
			form[6] = 11;
			form[7] = 10;
			form[8] = 11;
			break;
		case 10:
			form[0] = 11;
			form[1] = 10;
			form[2] = 11;
			form[3] = 10;
			form[4] = 10;
			form[5] = 10;
			form[6] = 11;
			form[7] = 11;
			form[8] = 11;
			break;
		case 11:
			form[0] = 11;
			form[1] = 11;
			form[2] = 11;
			form[3] = 10;
			form[4] = 10;
			form[5] = 10;
			form[6] = 11;
			form[7] = 10;
			form[8] = 11;
			break;
		case 12:
			form[0] = 10;
			form[1] = 11;
			form[2] = 10;
			form[3] = 10;
			form[4] = 11;
			form[5] = 10;
			form[6] = 10;
			form[7] = 11;
			form[8] = 11;
			break;
		case 13:
			form[0] = 10;
			form[1] = 11;
			form[2] = 10;
			form[3] = 10;
			form[4] = 11;
			form[5] = 10;
			form[6] = 11;
			form[7] = 11;
			form[8] = 10;
			break;
		case 14:
			form[0] = 10;
			form[1] = 11;
			form[2] = 11;
			form[3] = 10;
			form[4] = 11;
			form[5] = 10;
			form[6] = 11;
			form[7] = 11;
			form[8] = 11;
			break;
		
		}
		
		return form;
	}
	
	/**
	 * Searches for a route from (srcX,srcY) to (destX,destY). On success it overwrites myPath and
	 * last_step; on failure both keep their previous values.
	 */
	public boolean pathSeeking( int srcX,int srcY,int destX,int destY )
	{
		PathFinding pathFinding = new PathFinding();
		
		// Flattens the map row by row, so cell (x,y) lands at y*width+x; with width 9, cell (4,2)
		// is index 22. Cells holding 1 or 2 get 1, all others 0.
		int[] walkable = new int[board.map.getWidth()*board.map.getHeight()];
		int cell=0;
		for( int i =0;i<board.map.getHeight();i++)
		{
			for( int j=0;j<board.map.getWidth();j++ )
			{
				if( board.map.getRealCell( j,i) != 1&&board.map.getRealCell( j,i) != 2)
					walkable[cell]=0;
				else
					walkable[cell]=1;
				cell++;
			}
		}
		
		pathFinding.setMapData( walkable, board.map.getWidth(), board.map.getHeight() );
		boolean isFound = pathFinding.findPath( srcX, srcY, destX, destY );
		if( isFound )
		{
			last_step = pathFinding.getPath( myPath );
			
			System.out.println("last_step = "+last_step);
		}
		return isFound;
	}
	
	/**
	 * True when (x,y) lies inside the map, bounds included.
	 */
	public boolean canGo( int x,int y )
	{
		boolean isGo = false;
		if( x>=0&&x<=board.map.getWidth()-1 && y>=0&&y<=board.map.getHeight()-1 )
		{
			isGo = true;
		}

		return isGo;
	}
	
	/**
	 * For each entrance cell holding 1 or 2, tries all three exit cells, up to nine searches. It
	 * keeps searching after a success, so myPath ends up holding the last route found, not the
	 * shortest; takePathWhenWin searches again for that.
	 */
	public boolean isWin()
	{
		boolean isWin = false;
		if( board.map.getRealCell(0,0)==1||board.map.getRealCell(0,0)==2  )
		{
			if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-3) )
				isWin = true;
			if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-2) )
				isWin = true;
			if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-1) )
				isWin = true;
		}
		
		if( board.map.getRealCell(0,1)==1||board.map.getRealCell(0,1)==2  )
		{
			if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-3) )
				isWin = true;
			if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-2) )
				isWin = true;
			if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-1) )
				isWin = true;
		}
		
		if( board.map.getRealCell(0,2)==1||board.map.getRealCell(0,2)==2  )
		{
			if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-3) )
				isWin = true;
			if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-2) )
				isWin = true;
			if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-1) )
				isWin = true;
		}
		
		return isWin;
	}
	
	/**
	 * Finds the shortest of the nine entrance-exit routes, reloads it into myPath and last_step,
	 * and places the character at its entrance to start the walk.
	 */
	public void takePathWhenWin()
	{
		int[] reachable = new int[9];
		reachable[0] = 0;reachable[1] = 0;reachable[2] = 0;
		reachable[3] = 0;reachable[4] = 0;reachable[5] = 0;
		reachable[6] = 0;reachable[7] = 0;reachable[8] = 0;
		
		int[] steps = new int[9];
		steps[0] = 0;steps[1] = 0;steps[2] = 0;
		steps[3] = 0;steps[4] = 0;steps[5] = 0;
		steps[6] = 0;steps[7] = 0;steps[8] = 0;
		
		
				// Slot i encodes entrance row i/3 and exit row height-3+i%3. reachable marks
				// reachable pairs, and steps holds their step counts.
				int win_step = 0;
				// Slot index of the chosen pair; -1 until one is picked.
				int choosenOne = -1;
				if( board.map.getRealCell(0,0)==1||board.map.getRealCell(0,0)==2  )
				{
					if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-3) )
					{
						reachable[0] = 1;
						steps[0] = last_step;
					}
					if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-2) )
					{
						reachable[1] = 1;
						steps[1] = last_step;
					}
					if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-1) )
					{
						reachable[2] = 1;
						steps[2] = last_step;
					}
					
				}
				
				if( board.map.getRealCell(0,1)==1||board.map.getRealCell(0,1)==2  )
				{
					if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-3) )
					{
						reachable[3] = 1;
						steps[3] = last_step;
					}
						
					if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-2) )
					{
						reachable[4] = 1;
						steps[4] = last_step;
					}
					if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-1) )
					{
						reachable[5] = 1;
						steps[5] = last_step;
					}
				}
				
				if( board.map.getRealCell(0,2)==1||board.map.getRealCell(0,2)==2  )
				{
					if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-3) )
					{
						reachable[6] = 1;
						steps[6] = last_step;
					}
					if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-2) )
					{
						reachable[7] = 1;
						steps[7] = last_step;
					}
					if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-1) )
					{
						reachable[8] = 1;
						steps[8] = last_step;
					}
				}
				
				
				// Finds the fewest steps among reachable slots, with win_step 0 meaning none seen
				// yet. If slot 1 needs 12 steps and slot 4 needs 9, win_step becomes 9.
				for( int i=0;i<9;i++ )
				{
					if( reachable[i]==1 )
					{
						if( steps[i]<win_step||win_step==0 )
							win_step = steps[i];
					}
				}
				
				// Takes the first slot with that count. In the example that is slot 4: entrance
				// (0,1), exit (width-1, height-2).
				for( int i=0;i<9;i++ )
				{
					if( steps[i]==win_step )
					{
						choosenOne = i;
						break;
					}
				}
				
				//seek the shortest path again so myPath holds it
				switch( choosenOne )
				{
				case 0:
					if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-3) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 0;
						player.z = 0;
						// The starting walk action depends on the entrance row: walkNE from row 0,
						// walkSE from row 1, walkSW from row 2. Offsets are reset so the walk
						// begins from the unscrolled view.
						player.setCurrentAction( "walkNE",0 );
					}
					break;
				case 1:
					if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-2) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 0;
						player.z = 0;
						player.setCurrentAction( "walkNE",0 );
					}
					break;
				case 2:
					if( pathSeeking(0,0, board.map.getWidth()-1,board.map.getHeight()-1) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 0;
						player.z = 0;
						player.setCurrentAction( "walkNE",0 );
					}
					break;
				case 3:
					if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-3) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 1;
						player.z = 0;
						player.setCurrentAction( "walkSE",0 );
					}
					break;
				case 4:
					if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-2) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 1;
						player.z = 0;
						player.setCurrentAction( "walkSE",0 );
					}
					break;
				case 5:
					if( pathSeeking(0,1, board.map.getWidth()-1,board.map.getHeight()-1) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 1;
						player.z = 0;
						player.setCurrentAction( "walkSE",0 );
					}
					break;
				case 6:
					if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-3) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 2;
						player.z = 0;
						player.setCurrentAction( "walkSW",0 );
					}
					break;
				case 7:
					if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-2) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 2;
						player.z = 0;
						player.setCurrentAction( "walkSW",0 );
					}
					break;
				case 8:
					if( pathSeeking(0,2, board.map.getWidth()-1,board.map.getHeight()-1) )
					{
						offsetX=0;
						offsetY=0;
						player.x = 0;
						player.y = 2;
						player.z = 0;
						player.setCurrentAction( "walkSW",0 );
						System.out.println("takePathWhenWin():choosenOne=8");
					}
					break;
				}
	}
	
	/**
	 * Advances the win animation one step on every second call, moving through win_state 0 to 3.
	 */
	public void updateCharacter()
	{
		MyCharShowCount++;
	
		if( MyCharShowCount > 1 )
		{
			switch( win_state )
			{
			case 0:
				// The entry walk depends on the entrance row. Rows 0 and 2 take two sub-steps, row
				// 1 takes one; each moves p_offset by 7 and 4 pixels, then win_state becomes 1.
				if( player.x==0 && player.y==0 )
				{
					switch( MyCharState0Count )
					{
					case 0:
						System.out.println("updateCharacter:x=0,y=0:MyCharState0Count=0");
						player.setCurrentAction( "walkNE",1 );
						p_offsetX+=7;
						p_offsetY-=4;
						MyCharState0Count = 1;
						break;
					case 1:
						player.setCurrentAction( "walkSE",1 );
						p_offsetX+=7;
						p_offsetY+=4;
						win_state = 1;
						break;
					}
				}
				else if( player.x==0 && player.y==1 )
					switch( MyCharState0Count )
					{
					case 0:
						System.out.println("updateCharacter:x=0,y=1:MyCharState0Count=0");
						player.setCurrentAction( "walkSE",1 );
						p_offsetX+=7;
						p_offsetY+=4;
						win_state = 1;
						break;
					}
				else if( player.x==0 && player.y==2 )
				{
					switch( MyCharState0Count )
					{
					case 0:
						System.out.println("updateCharacter:x=0,y=2:MyCharState0Count=0");
						player.setCurrentAction( "walkSW",1 );
						p_offsetX-=7;
						p_offsetY+=4;
						MyCharState0Count = 1;
						break;
					case 1:
						player.setCurrentAction( "walkSE",1 );
						p_offsetX+=7;
						p_offsetY+=4;
						win_state = 1;
						break;
					}
				}
				break;
			case 1:
				
				// One path cell per step; the previous position is kept to work out the direction.
				MyCharShowPathIndex++;
				int p_x,p_y,c_x,c_y;
				p_x = player.x;
				p_y = player.y;
				
				// Decodes the flat index: x = index % width, y = index / width. With width 9, 22
				// gives (4,2).
				player.x = myPath[MyCharShowPathIndex] % board.map.getWidth();
				player.y = myPath[MyCharShowPathIndex] / board.map.getWidth();
				player.z = 0;
				
				c_x = player.x;
				c_y = player.y;
				
				// A change in x is checked before y. x -1 plays walkNW and shifts the view
				// (+7,+4), x +1 plays walkSE (-7,-4), y -1 plays walkNE (-7,+4), and y +1 plays
				// walkSW (+7,-4). Any other difference keeps the current action and view.
				if( c_x-p_x != 0 )
				{
					if(c_x-p_x==-1)
					{
						player.setCurrentAction( "walkNW",1 );
						offsetX+=7;offsetY+=4;
					}
					else if(c_x-p_x==1)
					{
						player.setCurrentAction( "walkSE",1 );
						offsetX-=7;offsetY-=4;
					}
				}
				else if( c_y-p_y != 0 )
				{
					if(c_y-p_y==-1)
					{
						player.setCurrentAction( "walkNE",1 );
						offsetX-=7;offsetY+=4;
					}
					else if(c_y-p_y==1)
					{
						player.setCurrentAction( "walkSW",1 );
						offsetX+=7;offsetY-=4;
					}
				}
				// Index last_step-1 is the final route entry. With last_step 10, state 2 starts
				// after reading myPath[9].
				if( MyCharShowPathIndex >= last_step-1 )
					win_state = 2;
					
				break;
			case 2:
				// The exit walk depends on the exit row and always ends with the "win" action and
				// win_state 3, which secondMove waits for.
				if( player.x==board.map.getWidth()-1 && player.y==board.map.getHeight()-3 )
				{
					switch( MyCharState2Count )
					{
					case 0:
						player.setCurrentAction( "walkSE",1 );
						p_offsetX+=7;
						p_offsetY+=4;
						MyCharState2Count = 1;
						break;
					case 1:
						player.setCurrentAction( "win",3 );
						p_offsetX-=7;
						p_offsetY+=4;
						win_state = 3;
						break;
					}
				}
				else if( player.x==board.map.getWidth()-1 && player.y==board.map.getHeight()-2 )
				{
					switch( MyCharState2Count )
					{
					case 0:
						player.setCurrentAction( "win",3 );
						p_offsetX+=7;
						p_offsetY+=4;
						win_state = 3;
						break;
					}
				}
				else if( player.x==board.map.getWidth()-1 && player.y==board.map.getHeight()-1 )
				{
					switch( MyCharState2Count )
					{
					case 0:
						player.setCurrentAction( "walkSE",1 );
						p_offsetX+=7;
						p_offsetY+=4;
						MyCharState2Count = 1;
						break;
					case 1:
						player.setCurrentAction( "win",3 );
						p_offsetX+=7;
						p_offsetY-=4;
						win_state = 3;
						break;
					}
				}
				break;
			}
			MyCharShowCount = 0;
		}
	}
	
	/**
	 * Moves the ghost block from (p_x,p_y) to (c_x,c_y) and the character with it. Every move is 3
	 * cells, so the old and new blocks never overlap.
	 */
	public void selectManage( int p_x,int p_y,int p_z,int c_x,int c_y,int c_z )
	{
					//clear the ghost tile at the previous position
					board.map.setGhostCell(p_x, p_y,10);
					board.map.setGhostCell(p_x+1, p_y,10);
					board.map.setGhostCell(p_x+2, p_y,10);
					board.map.setGhostCell(p_x, p_y+1,10);
					board.map.setGhostCell(p_x+1, p_y+1,10);
					board.map.setGhostCell(p_x+2, p_y+1,10);
					board.map.setGhostCell(p_x, p_y+2,10);
					board.map.setGhostCell(p_x+1, p_y+2,10);
					board.map.setGhostCell(p_x+2, p_y+2,10);
					
					// A free spot shows form values 10 or 11. If any board cell under the block is
					// non-zero, the ghost shows 12 or 13 instead, marking that a drop there would
					// be refused.
					if( board.map.getRealCell(c_x,c_y)==0
							&& board.map.getRealCell(c_x+1,c_y)==0
							&& board.map.getRealCell(c_x+2,c_y)==0
							&& board.map.getRealCell(c_x,c_y+1)==0
							&& board.map.getRealCell(c_x+1,c_y+1)==0
							&& board.map.getRealCell(c_x+2,c_y+1)==0
							&& board.map.getRealCell(c_x,c_y+2)==0
							&& board.map.getRealCell(c_x+1,c_y+2)==0
							&& board.map.getRealCell(c_x+2,c_y+2)==0 )
					{
						board.map.setGhostCell(c_x, c_y, tileForm[0]);
						board.map.setGhostCell(c_x+1, c_y, tileForm[1]);
						board.map.setGhostCell(c_x+2, c_y, tileForm[2]);
						board.map.setGhostCell(c_x, c_y+1, tileForm[3]);
						board.map.setGhostCell(c_x+1, c_y+1, tileForm[4]);
						board.map.setGhostCell(c_x+2, c_y+1, tileForm[5]);
						board.map.setGhostCell(c_x, c_y+2, tileForm[6]);
						board.map.setGhostCell(c_x+1, c_y+2, tileForm[7]);
						board.map.setGhostCell(c_x+2, c_y+2, tileForm[8]);
					}
					else
					{
						board.map.setGhostCell(c_x, c_y, tileForm[0]+2);
						board.map.setGhostCell(c_x+1, c_y, tileForm[1]+2);
						board.map.setGhostCell(c_x+2, c_y, tileForm[2]+2);
						board.map.setGhostCell(c_x, c_y+1, tileForm[3]+2);
						board.map.setGhostCell(c_x+1, c_y+1, tileForm[4]+2);
						board.map.setGhostCell(c_x+2, c_y+1, tileForm[5]+2);
						board.map.setGhostCell(c_x, c_y+2, tileForm[6]+2);
						board.map.setGhostCell(c_x+1, c_y+2, tileForm[7]+2);
						board.map.setGhostCell(c_x+2, c_y+2, tileForm[8]+2);
					}
					player.x = c_x;
					player.y = c_y;
					player.z = c_z;
					board.moveCharacter(player.x, player.y, player.z);
	}
	
	/**
	 * Unlocks the next stage, saves a better score and switches to the score screen.
	 */
	public void stageIsClear()
	{
		offsetX=0;
		offsetY=0;

		// Unlocks the next stage both in the manager and locally. After stage 3,
		// setValidStage(4,1) runs and isValidStage[3] becomes 1, because index current_stage is
		// the next stage's slot. Stage 12 unlocks nothing.
		if( current_stage < 12 )
		{
			manager.setValidStage( getCurrentStage()+1,1 );
			isValidStage[getCurrentStage()] = 1;
		}
		
		// Saves when the sum beats the stored value. It also saves when the stored value is 0 and
		// the new sum is negative, so a negative result replaces a stored 0.
		if( sum_score>high_score || 
			( high_score==0 && sum_score<0 )


				)
			manager.setHighScore(getCurrentStage()+12, sum_score);
		manager.changeState( GameManager.STATE_STAGE_CLEAR,0 );
	}
	
	/**
	 * Scores every 3x3 block into board.map.gridNum and adds all of them to sum_score. Block (i,j)
	 * covers columns 3j..3j+2 and rows 3i..3i+2; for example j 2, i 1 covers columns 6-8 and rows
	 * 3-5.
	 */
	public void calcScore()
	{
		//--score each 3x3 block by what it contains
		for( int i=0;i<board.map.gridH;i++ )
			for( int j=0;j<board.map.gridW;j++ )
			{
				// First pass rules: all nine cells 0 gives 350, any 1 gives -200, and a 2 with no
				// 1 gives -1500. With neither 1 nor 2, a block holding a 3 gives 0, and one
				// without keeps its previous gridNum value.
				if( board.map.getRealCell(3*j,3*i)==0
						&& board.map.getRealCell(3*j+1,3*i)==0
						&& board.map.getRealCell(3*j+2,3*i)==0
						&& board.map.getRealCell(3*j,3*i+1)==0
						&& board.map.getRealCell(3*j+1,3*i+1)==0
						&& board.map.getRealCell(3*j+2,3*i+1)==0
						&& board.map.getRealCell(3*j,3*i+2)==0
						&& board.map.getRealCell(3*j+1,3*i+2)==0
						&& board.map.getRealCell(3*j+2,3*i+2)==0 )
				{
					// Slots are indexed i*gridH+j, the same layout animateScore reads when
					// totalling.
					board.map.gridNum[i*board.map.gridH+j] = 350;
				}
				else if( board.map.getRealCell(3*j,3*i)!=1
						&& board.map.getRealCell(3*j+1,3*i)!=1
						&& board.map.getRealCell(3*j+2,3*i)!=1
						&& board.map.getRealCell(3*j,3*i+1)!=1
						&& board.map.getRealCell(3*j+1,3*i+1)!=1
						&& board.map.getRealCell(3*j+2,3*i+1)!=1
						&& board.map.getRealCell(3*j,3*i+2)!=1
						&& board.map.getRealCell(3*j+1,3*i+2)!=1
						&& board.map.getRealCell(3*j+2,3*i+2)!=1 )
				{
					if( board.map.getRealCell(3*j,3*i)!=2
						&& board.map.getRealCell(3*j+1,3*i)!=2
						&& board.map.getRealCell(3*j+2,3*i)!=2
						&& board.map.getRealCell(3*j,3*i+1)!=2
						&& board.map.getRealCell(3*j+1,3*i+1)!=2
						&& board.map.getRealCell(3*j+2,3*i+1)!=2
						&& board.map.getRealCell(3*j,3*i+2)!=2
						&& board.map.getRealCell(3*j+1,3*i+2)!=2
						&& board.map.getRealCell(3*j+2,3*i+2)!=2)
					{
						if( board.map.getRealCell(3*j,3*i)==3
							|| board.map.getRealCell(3*j+1,3*i)==3
							|| board.map.getRealCell(3*j+2,3*i)==3
							|| board.map.getRealCell(3*j,3*i+1)==3
							|| board.map.getRealCell(3*j+1,3*i+1)==3
							|| board.map.getRealCell(3*j+2,3*i+1)==3
							|| board.map.getRealCell(3*j,3*i+2)==3
							|| board.map.getRealCell(3*j+1,3*i+2)==3
							|| board.map.getRealCell(3*j+2,3*i+2)==3 )
						{
							board.map.gridNum[i*board.map.gridH+j] = 0;
						}
					}
					else
					{
						board.map.gridNum[i*board.map.gridH+j] = -1500;
					}
				}
				else
				{
					board.map.gridNum[i*board.map.gridH+j] = -200;
				}
			}
		
		//--blocks the winning path passes through
		// The second pass overrides the score of every block the winning path enters. It gives
		// 1200 where the path uses a 2 without any placed 1, and 150 where the block holds a 1.
		for( int i=0;i<board.map.gridH;i++ )
			for( int j=0;j<board.map.gridW;j++ )
			{
				// Checks every route step against the block's nine cells, so this costs blocks
				// times last_step comparisons.
				for( int k=0;k<last_step;k++ )
				{
					if( 	myPath[k] % board.map.getWidth() == 3*j
						&&myPath[k] / board.map.getWidth() == 3*i
						|| 
						myPath[k] % board.map.getWidth() == 3*j+1
						&&myPath[k] / board.map.getWidth() == 3*i
						||
						myPath[k] % board.map.getWidth() == 3*j+2
						&&myPath[k] / board.map.getWidth() == 3*i
						|| 
						myPath[k] % board.map.getWidth() == 3*j
						&&myPath[k] / board.map.getWidth() == 3*i+1
						||
						myPath[k] % board.map.getWidth() == 3*j+1
						&&myPath[k] / board.map.getWidth() == 3*i+1
						|| 
						myPath[k] % board.map.getWidth() == 3*j+2
						&&myPath[k] / board.map.getWidth() == 3*i+1
						||
						myPath[k] % board.map.getWidth() == 3*j
						&&myPath[k] / board.map.getWidth() == 3*i+2
						||
						myPath[k] % board.map.getWidth() == 3*j+1
						&&myPath[k] / board.map.getWidth() == 3*i+2
						|| 
						myPath[k] % board.map.getWidth() == 3*j+2
						&&myPath[k] / board.map.getWidth() == 3*i+2
						  )
					{
						if( board.map.getRealCell(3*j,3*i)!=1
								&& board.map.getRealCell(3*j+1,3*i)!=1
								&& board.map.getRealCell(3*j+2,3*i)!=1
								&& board.map.getRealCell(3*j,3*i+1)!=1
								&& board.map.getRealCell(3*j+1,3*i+1)!=1
								&& board.map.getRealCell(3*j+2,3*i+1)!=1
								&& board.map.getRealCell(3*j,3*i+2)!=1
								&& board.map.getRealCell(3*j+1,3*i+2)!=1
								&& board.map.getRealCell(3*j+2,3*i+2)!=1 )
						{
							if( board.map.getRealCell(3*j,3*i)==2
								|| board.map.getRealCell(3*j+1,3*i)==2
								|| board.map.getRealCell(3*j+2,3*i)==2
								|| board.map.getRealCell(3*j,3*i+1)==2
								|| board.map.getRealCell(3*j+1,3*i+1)==2
								|| board.map.getRealCell(3*j+2,3*i+1)==2
								|| board.map.getRealCell(3*j,3*i+2)==2
								|| board.map.getRealCell(3*j+1,3*i+2)==2
								|| board.map.getRealCell(3*j+2,3*i+2)==2)
							{
								board.map.gridNum[i*board.map.gridH+j] = 1200;
							}
						}
						else
						{
							board.map.gridNum[i*board.map.gridH+j] = 150;
						}
					}	
				}
			}
		
		
		//--calculating
		for( int i =0;i<board.map.gridW*board.map.gridH;i++ )
		{
			// Adds to sum_score rather than assigning, so it relies on initStage zeroing it.
			// Blocks worth 350, -200 and 1200 add 1350.
			sum_score+=board.map.gridNum[i];
		}
	}
	
	/**
	 * Counts one block every second call, row by row. For score_up 1 the block blinks, for 2 and 3
	 * its board cells are cleared to 0, and at 4 its gridNum joins total_score, score_up resets
	 * and the next column starts.
	 */
	public void animateScore()
	{
		animate_score_count++;
		if( animate_score_count > 1 )
		{
			if( animate_score_timeX <= board.map.gridW-1 )
			{
				score_up++;
				if( score_up>0 && score_up<=1 )
				{
					isScoreShown = !isScoreShown;
				}
				else if( score_up>1 && score_up<=3 )
				{
					board.map.setRealCell(animate_score_timeX*3,animate_score_timeY*3,0);
					board.map.setRealCell(animate_score_timeX*3+1,animate_score_timeY*3,0);
					board.map.setRealCell(animate_score_timeX*3+2,animate_score_timeY*3,0);
					board.map.setRealCell(animate_score_timeX*3,animate_score_timeY*3+1,0);
					board.map.setRealCell(animate_score_timeX*3+1,animate_score_timeY*3+1,0);
					board.map.setRealCell(animate_score_timeX*3+2,animate_score_timeY*3+1,0);
					board.map.setRealCell(animate_score_timeX*3,animate_score_timeY*3+2,0);
					board.map.setRealCell(animate_score_timeX*3+1,animate_score_timeY*3+2,0);
					board.map.setRealCell(animate_score_timeX*3+2,animate_score_timeY*3+2,0);
				}
				else if(score_up>3)
				{
					isScoreShown = false;
					total_score += board.map.gridNum[animate_score_timeY*board.map.gridH+animate_score_timeX];
					score_up=0;
					// The view scrolls one block per counted column so the current block keeps
					// moving into place.
					offsetX -= 21;
					offsetY -= 12;
					animate_score_timeX++;
				}
			}
			else if( animate_score_timeX > board.map.gridW-1 )
			{
				
				// Starts the next row with the view set directly to (21*Y, -12*Y); row 2, for
				// example, gives (42,-24).
				animate_score_timeY++;
				if( animate_score_timeY <= board.map.gridH-1 )
				{
					offsetX=0;
					offsetY=0;
					offsetX += 21*animate_score_timeY;
					offsetY += -12*animate_score_timeY;
					animate_score_timeX = 0;
				}
				else if(animate_score_timeY > board.map.gridH-1 )
				{
					// Stepping Y back keeps it at gridH-1, so render's gridNum index stays in
					// range and the next call returns here. big_score_count then counts up: 1-2
					// toggle the total, 3-6 show it, and 7 returns to stage select.
					animate_score_timeY--;
					big_score_count++;
					if( big_score_count > 0 && big_score_count<=2 )
						isScoreShown = !isScoreShown;
					else if( big_score_count>2 && big_score_count<=6 )
					{
						isScoreShown = true;
					}
					else if( big_score_count>6 )
					{
						//back to the stage select
						manager.changeState( GameManager.STATE_WORLD_MAP,0 );
					}
					
				}
			}

			animate_score_count = 0;
		}
	}
	
	/**
	 * Drops the stage objects so the heap can reclaim them; initStage must run again before any
	 * play or score frame is drawn.
	 */
	void freeMemory()
	{
		board = null;
		player = null;
		myPath=null;
		System.gc();
	}
	void freeStage()
	{
		
	}
	/**
	 * Unlocks all 12 stages in the manager; isValidStage only picks this up at the next
	 * initNewGame.
	 */
	public void forTesting()
	{
		for( int i=0;i<12;i++ )
			manager.setValidStage( i+1, 1);
	}
	
	/**
	 * Compares the top-left block and the bottom-right block against six exact layouts of 0s and
	 * 1s, three per corner. Any exact match returns true, which tick treats as a loss. A block
	 * holding any value other than 0 or 1 cannot match.
	 */
	public boolean isDeadWay()
	{
		boolean isDead = false;
		
		if( board.map.getRealCell(0,0)==0
			&& board.map.getRealCell(1,0)==0
			&& board.map.getRealCell(2,0)==0
			&& board.map.getRealCell(0,1)==0
			&& board.map.getRealCell(1,1)==0
			&& board.map.getRealCell(2,1)==1
			&& board.map.getRealCell(0,2)==0
			&& board.map.getRealCell(1,2)==1
			&& board.map.getRealCell(2,2)==1 )
		{
			isDead=true;
		}
		else if( board.map.getRealCell(0,0)==0
				&& board.map.getRealCell(1,0)==1
				&& board.map.getRealCell(2,0)==0
				&& board.map.getRealCell(0,1)==0
				&& board.map.getRealCell(1,1)==1
				&& board.map.getRealCell(2,1)==0
				&& board.map.getRealCell(0,2)==0
				&& board.map.getRealCell(1,2)==1
				&& board.map.getRealCell(2,2)==1 )
		{
			isDead=true;
		}
		else if( board.map.getRealCell(0,0)==1
				&& board.map.getRealCell(1,0)==0
				&& board.map.getRealCell(2,0)==0
				&& board.map.getRealCell(0,1)==1
				&& board.map.getRealCell(1,1)==0
				&& board.map.getRealCell(2,1)==0
				&& board.map.getRealCell(0,2)==0
				&& board.map.getRealCell(1,2)==1
				&& board.map.getRealCell(2,2)==1 )
		{
			isDead=true;
		}
		else if( board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-3)==0
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-3)==1
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-3)==0
				&& board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-2)==0
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-2)==1
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-2)==0
				&& board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-1)==1
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-1)==1
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-1)==0 )
		{
			isDead=true;
		}
		else if( board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-3)==0
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-3)==0
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-3)==0
				&& board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-2)==0
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-2)==0
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-2)==1
				&& board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-1)==0
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-1)==1
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-1)==1 )
		{
			isDead=true;
		}
		else if( board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-3)==1
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-3)==0
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-3)==0
				&& board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-2)==1
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-2)==0
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-2)==0
				&& board.map.getRealCell(board.map.getWidth()-3,board.map.getHeight()-1)==0
				&& board.map.getRealCell(board.map.getWidth()-2,board.map.getHeight()-1)==1
				&& board.map.getRealCell(board.map.getWidth()-1,board.map.getHeight()-1)==1 )
		{
			isDead=true;
		}
		
		return isDead;
	}
}
