/*
 * Runs the title menu and its side pages as one screen, driven by the int state field. show loads
 * the images and starts the music, keyPressed changes state or moves the MenuCursor, update acts
 * on menu selections and builds the promo page, and paint draws whichever page the state selects.
 * paintMenu draws the highlighted item, either from a strip of menu.png or from the system_9
 * sprite. Sound settings go to the shared GameUtil fields and to the canvas music player, and
 * several actions call the game screen's release.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
	
	private Vector menuItems;
	private Vector subMenuItems;
	private TextPager pager;
	private String downloadUrl;
	private Image bannerImage;
	private int panelWidth;
	private int panelHeight;
	private int panelX;
	private int panelY;
	private String downloadLabel;
	private Image menuImage;
	private Image backImage;
	// 1: menu, 2: sound level, 249: sound prompt, 250: promo page, 251/252: game channel page, 253: exit prompt
	private int state;
	private int menuX;
	private int menuY;
	private int menuItemHeight;
	/**
	 * Set in show when both GameUtil sprite menu coordinates are nonzero; the cursor is then drawn
	 * with the system_9 sprite instead of a slice of menu.png.
	 */
	private boolean useSystemSprites;
	/**
	 * The label array in use; update compares its entries by reference against the same literals
	 * to pick the sound, site or exit action.
	 */
	private String[] menuKeys;
	/**
	 * Levels 1 and 2 of the cursor browse menuItems and subMenuItems; the null slots have no list.
	 */
	private MenuCursor menuCursor;
	private static final String[] menuLabels = {"1","2","3","4","5","6"};
	/**
	 * In menu mode 1, index 4 holds "7", which opens the site, so sound and exit move to indices 5
	 * and 6.
	 */
	private static final String[] menuLabelsAlt = {"1","2","","4","7","5","6"};
	private static final int[] menuWeights = {0,2,0,0,0,0,0,0,0};
	/**
	 * Number of labels, used to split menu.png into rows of equal height.
	 */
	private int menuCount;
	private Image backgroundImage;
	
	public MainMenuScreen() {
		this.menuItems = new Vector();
		this.subMenuItems = new Vector();
		this.downloadUrl = null;
		this.bannerImage = null;
		this.panelWidth = 0;
		this.panelHeight = 0;
		this.panelX = 0;
		this.panelY = 0;
		this.downloadLabel = null;
		this.state = 1;
		this.menuX = 0;
		this.menuY = 0;
		this.useSystemSprites = false;
		this.menuCursor = new MenuCursor(new Vector[]{null, this.menuItems, this.subMenuItems, null, null});
		this.menuCount = 0;
		this.backgroundImage = null;
		this.menuItems.removeAllElements();
		this.subMenuItems.removeAllElements();
		// The submenu always gets these three fixed entries; the main list depends on
		// GameUtil.menuMode.
		GameUtil.addMenuItems(this.subMenuItems, new String[]{"进度 1", "进度 2", "进度 3"}, null, null);
		if(GameUtil.menuMode == 0) {
			GameUtil.addMenuItems(this.menuItems, menuLabels, null, menuWeights);
			this.menuKeys = menuLabels;
			this.menuCount = menuLabels.length;
		} else {
			GameUtil.addMenuItems(this.menuItems, menuLabelsAlt, null, menuWeights);
			this.menuKeys = menuLabelsAlt;
			this.menuCount = menuLabelsAlt.length;
		}
	}

	public final void show() {
		try {
			// State goes back to the menu only when menuFlag was already 1, so the first show
			// after menuFlag changes keeps a pending state such as the sound prompt.
			if(this.canvas.menuFlag == 1) {
				this.state = 1;
			}
			this.canvas.menuFlag = 1;
			this.backgroundImage = GameUtil.loadImage("/logo/last.png");
			this.backImage = GameUtil.loadImage("/logoback.png");
			this.menuImage = GameUtil.loadImage("/menu.png");
			// Music stays off while the sound prompt (249) waits for an answer.
			if(!this.canvas.music.isPlaying() && this.state != 249) {
				this.canvas.music.play(0, -1);
			}
			// menu.png is a vertical strip of menuCount equal rows. For example, a 210-pixel image
			// with 6 items gives rows of 35 and menuY = 320 - 35 - 10 = 275, and menuX centers the
			// strip on the 240-pixel screen.
			this.menuItemHeight = this.menuImage.getHeight() / this.menuCount;
			this.menuX = (240 - this.menuImage.getWidth()) / 2;
			this.menuY = 320 - this.menuItemHeight - 10;
			if(GameUtil.spriteMenuX != 0 && GameUtil.spriteMenuY != 0) {
				this.useSystemSprites = true;
				SpriteBank.preload("system_9");
			}
		} catch (Exception e) {
			// Any exception ends setup here silently, so fields assigned after the failing step
			// keep their earlier values.
			;
		}

	}

	public final void keyPressed(int keyCode) {
		int action = this.gameAction(keyCode);
		// Handling falls through: after the prompt switches to state 1, the same action reaches
		// the state-1 branch, where only LEFT and RIGHT act.
		if(this.state == 249) {
			// Action -7 answers the prompt with sound off and saves level 0. Action -6 turns sound
			// on and raises a zero level to 1, so the volume is at least 10.
			switch(action) {
			case -7:
				this.canvas.music.setPaused(true);
				GameUtil.soundLevel = 0;
				GameUtil.applySoundSetting(true, this.canvas, 0);
				this.state = 1;
				ScreenHelper.reset();
				break;
			case -6:
				this.canvas.music.setPaused(false);
				if(GameUtil.soundLevel == 0) {
					GameUtil.soundLevel = 1;
				}

				this.canvas.music.setVolume(GameUtil.soundLevel * 10);
				this.canvas.music.play(0, -1);
				this.state = 1;
				ScreenHelper.reset();
				GameUtil.applySoundSetting(true, this.canvas, 1);
			}
		}

		// Game channel page reached from the exit prompt: -7 releases the game screen, -6 opens
		// the site, and every action ends handling here.
		if(this.state == 252) {
			switch(action) {
			case -7:
				this.canvas.gameScreen.release();
				break;
			case -6:
				this.openWapSite();
				return;
			}
			return;
		}

		// The same page entered as 251, where -7 returns to the menu instead of releasing.
		if(this.state == 251) {
			switch(action) {
			case -7:
				this.state = 1;
				ScreenHelper.reset();
				break;
			case -6:
				this.openWapSite();
				return;
			}
			return;
		}

		// Exit prompt: -7 moves to the channel page 252 rather than quitting directly, and -6
		// returns to the menu with no further handling of the key.
		if(this.state == 253) {
			switch(action) {
			case -7:
				this.state = 252;
				return;
			case -6:
				this.state = 1;
				ScreenHelper.reset();
			default:
			}
		} else {
			if(this.state == 1) {
				// Only LEFT and RIGHT move the cursor here; update reads the selection through
				// menuCursor.poll.
				switch(action) {
				case Canvas.LEFT:
					this.menuCursor.move(-1);
					return;
				case Canvas.RIGHT:
					this.menuCursor.move(1);
				default:
					return;
				}
			}

			// Edits a live sound level kept in 0..9, with volume set to level * 10. Action -7
			// cancels by restoring savedSoundLevel, which update stored when the page opened.
			// Action -6 or FIRE keeps the new level and passes 0 or 1 to applySoundSetting,
			// depending on whether the level is zero.
			if(this.state == 2) {
				switch(action) {
				case -7:
					GameUtil.soundLevel = GameUtil.savedSoundLevel;
					this.canvas.music.setVolume(GameUtil.savedSoundLevel * 10);
					// On cancel, music resumes if it was paused and the saved level is audible, or
					// stops if the restored level is zero.
					if(this.canvas.music.paused && GameUtil.savedSoundLevel > 0) {
						this.canvas.music.setPaused(false);
						this.canvas.music.play(0, -1);
					} else if(GameUtil.soundLevel <= 0) {
						this.canvas.music.setPaused(true);
						this.canvas.music.release();
					}

					ScreenHelper.reset();
					this.state = 1;
					break;
				case -6:
				case Canvas.FIRE:
					if(GameUtil.soundLevel == 0) {
						GameUtil.applySoundSetting(true, this.canvas, 0);
					} else {
						GameUtil.applySoundSetting(true, this.canvas, 1);
					}

					ScreenHelper.reset();
					this.state = 1;
					break;
				case Canvas.LEFT:
					// For example, LEFT at level 1 gives level 0 and volume 0, and the player is
					// then paused and reset.
					if(GameUtil.soundLevel > 0) {
						--GameUtil.soundLevel;
						this.canvas.music.setVolume(GameUtil.soundLevel * 10);
					}

					if(GameUtil.soundLevel <= 0 && !this.canvas.music.paused) {
						this.canvas.music.setPaused(true);
						this.canvas.music.reset();
						return;
					}
					break;
				case Canvas.RIGHT:
					// Capped at 9, so the volume never exceeds 90; any RIGHT press also unpauses
					// and restarts paused music.
					if(GameUtil.soundLevel < 9) {
						++GameUtil.soundLevel;
						this.canvas.music.setVolume(GameUtil.soundLevel * 10);
					}

					if(this.canvas.music.paused) {
						this.canvas.music.setPaused(false);
						this.canvas.music.play(0, -1);
					}
				}
			}

			// Promo page: -6 does nothing without a download label; otherwise it requests the URL
			// from the platform and then releases. UP and DOWN scroll the text.
			if(this.state == 250) {
				switch(action) {
				case -7:
					this.canvas.gameScreen.release();
					return;
				case -6:
					if(this.downloadLabel == null) {
						break;
					}

					try {
						Midlet.instance.platformRequest(this.downloadUrl);
					} catch (Exception ex) {
						;
					}

					this.canvas.gameScreen.release();
					return;
				case Canvas.UP:
				case Canvas.DOWN:
					this.pager.handleKey(action);
				default:
				}
			}
		}
	}

	/**
	 * Dropping the image references lets them be reclaimed while another screen is shown; show
	 * loads them again.
	 */
	public final void hide() {
		this.backImage = null;
		this.menuImage = null;
		this.backgroundImage = null;
		this.canvas.music.reset();
		ScreenHelper.reset();
	}

	public final void update() {
		switch(this.state) {
		case 1:
			// Menu input is taken only when no script, message or effect runs.
			if(this.canvas.gameScreen.isReady()) {
				int result = this.menuCursor.poll();
				int cursor = this.menuCursor.index;
				// Acts only when poll returns 2 on the top level. Indices 0 to 3 are fixed
				// actions, and later indices are matched by their label, so the same code serves
				// both label arrays.
				if(result == 2 && this.menuCursor.level == 1) {
					switch(cursor) {
					case 0:
						this.canvas.gameScreen.enqueueCommands(new String[] {"trigger", "0"}, false);
						break;
					case 1:
						// A failed load of slot 1 shows a message and sets inputLock on the
						// cursor.
						if(!this.canvas.gameScreen.loadGame(1)) {
							this.canvas.gameScreen.showMessage(-1, "无效存档", null, true);
							this.menuCursor.inputLock = 1;
						}
						break;
					case 2:
						this.canvas.infoScreen.mode = 0;
						this.canvas.setScreen(this.canvas.infoScreen);
						break;
					case 3:
						this.canvas.infoScreen.mode = 1;
						this.canvas.setScreen(this.canvas.infoScreen);
						break;
					default:
						// The reference comparison matches because menuKeys holds the same
						// literals, which Java interns. For example, in mode 0 index 4 is "5": it
						// opens sound settings and saves the current level for cancel, while "6"
						// opens the exit prompt.
						if(this.menuKeys[cursor] == "5") {
							this.state = 2;
							GameUtil.savedSoundLevel = GameUtil.soundLevel;
						} else if(GameUtil.menuMode == 1 && this.menuKeys[cursor] == "7") {
							this.openWapSite();
						} else if(this.menuKeys[cursor] == "6") {
							this.state = 253;
						}
					}
				}

				return;
			}
			break;
		case 2:
		case 3:
			return;
		case 250:
		default:
			break;
		// Builds the promo page from one randomly picked news group and ends by moving to state
		// 250.
		case 251:
			int textColor = GameUtil.textColor;
			this.pager = new TextPager();
			this.panelWidth = 238;
			this.panelHeight = 84;
			this.panelX = 2;
			// panelY = 320 - 84 - 2 - 20 - 10 = 204, which leaves room below the text panel for
			// the bottom labels at y 295.
			this.panelY = 320 - this.panelHeight - this.panelX - 20 - 10;
			// newsList holds groups of three: text, download URL and banner image name.
			int id = GameUtil.randomInt(GameScreen.newsList.size() / 3);

			try {
				// The third element of a group names a banner image under the jar root; an empty
				// name means no banner.
				String url = (String)GameScreen.newsList.elementAt(id * 3 + 2);
				if(url.length() > 0) {
					this.bannerImage = Image.createImage("/" + url);
					textColor = 16777215;
				} else {
					this.bannerImage = null;
					textColor = GameUtil.textColor;
				}
			} catch (Exception e) {
				;
			}

			// An attribute named Tj<id+1>Url, such as Tj1Url for group 0, overrides the URL stored
			// in the group.
			this.downloadUrl = Midlet.getAttribute("Tj" + (id + 1) + "Url");
			if(this.downloadUrl == null) {
				this.downloadUrl = (String)GameScreen.newsList.elementAt(id * 3 + 1);
			}

			// The download label, and with it the -6 action on page 250, exists only for a
			// non-empty URL.
			if(this.downloadUrl != null) {
				this.downloadLabel = "下载";
			} else {
				this.downloadLabel = null;
			}

			if(this.downloadUrl.length() <= 0) {
				this.downloadLabel = null;
			}

			String text = (String)GameScreen.newsList.elementAt(id * 3);
			// Alignment 20 has bit 4 set and bits 1 and 2 clear, so TextPager starts lines at the
			// panel's left edge and does not center vertically.
			this.pager.setText(text, this.panelX, this.panelY, this.panelWidth, this.panelHeight, textColor, 20);
			this.state = 250;
			break;
		}

	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		switch(this.state) {
		case 1:
			this.paintBackground(g);
			return;
		case 2:
			GameUtil.paintSoundSettings(g);
			return;
		case 3:
			return;
		case 250:
			g.setClip(0, 0, 240, 320);

			if(this.bannerImage != null) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				int x = (240 - this.bannerImage.getWidth()) / 2;
				// 320 - (320 - panelY) is panelY, so the banner is centered in the area above the
				// panel; for example, panelY 204 and a 100-pixel banner give y 52.
				int y = (320 - (320 - this.panelY) - this.bannerImage.getHeight()) / 2;
				g.drawImage(this.bannerImage, x, y, 20);
			} else {
				this.paintBackground(g);
			}

			try {
				g.setColor(-16777216 | GameUtil.uiColors[1]);
				g.fillRect(0, this.panelY - 2, 239, this.panelHeight + 2);
				g.setColor(-1);
				g.drawRect(0, this.panelY - 2, 239, this.panelHeight + 2);
				g.setColor(GameUtil.textColor);
				this.pager.render(g);
				g.setClip(0, 0, 240, 320);
				// Label boxes are 44 by 25 at the bottom corners; the left one appears only with a
				// download label.
				if(this.downloadLabel != null) {
					g.setColor(-16777216 | GameUtil.uiColors[1]);
					g.fillRect(0, 295, 44, 25);
				}

				g.setColor(-16777216 | GameUtil.uiColors[1]);
				g.fillRect(196, 295, 44, 25);
				g.setColor(GameUtil.textColor);
				if(this.downloadLabel != null) {
					GameUtil.drawText(g, this.downloadLabel, 2, 297);
				}

				GameUtil.drawText(g, "退出", 198, 297);
				return;
			} catch (Exception e) {
				return;
			}
		case 251:
		case 252:
			String msg1 = "更多精彩游戏";
			String msg2 = "尽在游戏频道";
			String wapUrl = "wap.gamechannel.example";
			int tx1 = (240 - GameCanvas.font.stringWidth(msg1)) / 2;
			int tx2 = (240 - GameCanvas.font.stringWidth(msg2)) / 2;
			int tx = (240 - GameCanvas.font.stringWidth(wapUrl)) / 2;
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			if(this.backgroundImage != null) {
				g.drawImage(this.backgroundImage, (240 - this.backgroundImage.getWidth()) / 2, (320 - this.backgroundImage.getHeight()) / 2, 20);
			}

			int cancelX = 2;
			String cancelStr = "退出";
			String okStr = "确定";
			// Page 251 shows yes/no labels, with the right one at 240 - 20 - 1 = 219; page 252
			// shows confirm/exit labels, with the right one at 240 - 40 - 1 = 199.
			if(this.state == 251) {
				cancelX = 1;
				cancelStr = "否";
				okStr = "是";
			}

			g.setColor(255, 255, 255);
			g.drawString(msg1, tx1, 126, 20);
			g.drawString(msg2, tx2, 146, 20);
			g.drawString(wapUrl, tx, 166, 20);
			g.drawString(okStr, 1, 296, 20);
			int cancelRight = 240 - cancelX * 20;
			g.drawString(cancelStr, cancelRight - 1, 296, 20);
			return;
			
			
		// Exit question centered at y 150 over the logo, with the two answers at the bottom
		// corners.
		case 253:
			String msg = "想要退出游戏吗？";
			int tx3 = (240 - GameCanvas.font.stringWidth(msg)) / 2;
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			if(this.backgroundImage != null) {
				g.drawImage(this.backgroundImage, (240 - this.backgroundImage.getWidth()) / 2, (320 - this.backgroundImage.getHeight()) / 2, 20);
			}
			g.setColor(255, 255, 255);
			g.drawString(msg, tx3, 150, 20);
			g.drawString("否", 1, 296, 20);
			g.drawString("是", 219, 296, 20);
		}
	}

	/**
	 * Takes the base position from the GameUtil overrides for the current drawing mode and falls
	 * back to menuX and menuY when an override is 0, so 0 cannot serve as an override position.
	 */
	public final boolean paintMenu(Graphics g) {
		g.setClip(0, 0, 240, 320);
		int cursor = this.menuCursor.index;
		int baseY;
		int baseX;
		if(this.useSystemSprites) {
			if(GameUtil.spriteMenuX != 0) {
				baseX = GameUtil.spriteMenuX;
			} else {
				baseX = this.menuX;
			}

			if(GameUtil.spriteMenuY != 0) {
				baseY = GameUtil.spriteMenuY;
			} else {
				baseY = this.menuY;
			}
		} else {
			if(GameUtil.menuOffsetX != 0) {
				baseX = GameUtil.menuOffsetX;
			} else {
				baseX = this.menuX;
			}

			if(GameUtil.menuOffsetY != 0) {
				baseY = GameUtil.menuOffsetY;
			} else {
				baseY = this.menuY;
			}
		}

		// Up and down arrows, 6 pixels outside the item row, are drawn only in strip mode with a
		// nonzero spacing.
		if(GameUtil.menuItemSpacing != 0 && !this.useSystemSprites) {
			g.setColor(GameUtil.highlightColor);
			GameUtil.drawArrow(g, baseX + this.menuImage.getWidth() / 2, baseY - 6, 8, 8, 1);
			GameUtil.drawArrow(g, baseX + this.menuImage.getWidth() / 2, baseY + this.menuItemHeight + 6, 8, 8, 2);
		}

		switch(this.menuCursor.level) {
		case 1:
			// Strip mode draws only the cursor's row of menu.png at a fixed spot; for example,
			// cursor 2 with 35-pixel rows copies the slice starting at y 70. Sprite mode instead
			// moves the sprite down by cursor * menuItemSpacing.
			if(!this.useSystemSprites) {
				GameUtil.drawTile(g, this.menuImage, baseX, baseY, 0, cursor * this.menuItemHeight, this.menuImage.getWidth(), this.menuItemHeight);
			} else {
				SpriteBank.getSprite("system_9").draw(g, baseX, baseY + cursor * GameUtil.menuItemSpacing);
			}
		default:
			// Returns true at every level.
			return true;
		}
	}

	/**
	 * Uses the WAPURL attribute and falls back to GameCenterUrl when it is missing or empty.
	 * Request failures are ignored, and the game screen is released afterwards only when a WAPEXIT
	 * attribute exists.
	 */
	private void openWapSite() {
		try {
			String url = Midlet.getAttribute("WAPURL");
			if(url == null || url.length() <= 0) {
				url = Midlet.getAttribute("GameCenterUrl");
			}

			Midlet.instance.platformRequest(url);
		} catch (Exception ex) {
			;
		}

		if(Midlet.getAttribute("WAPEXIT") != null) {
			this.canvas.gameScreen.release();
		}

	}

	/**
	 * In sprite mode the whole menu.png is drawn as a backdrop, 2 pixels up and left of the
	 * computed spot unless menuOffsetX or menuOffsetY overrides it; the cursor is painted on top.
	 */
	private void paintBackground(Graphics g) {
		g.setClip(0, 0, 240, 320);

		g.drawImage(this.backImage, 0, 0, 20);
		if(this.useSystemSprites) {
			int x;
			if(GameUtil.menuOffsetX != 0) {
				x = GameUtil.menuOffsetX;
			} else {
				x = this.menuX - 2;
			}

			int y;
			if(GameUtil.menuOffsetY != 0) {
				y = GameUtil.menuOffsetY;
			} else {
				y = this.menuY - 2;
			}

			g.drawImage(this.menuImage, x, y, 20);
		}

		this.menuCursor.paint(this, g, 0, 0);
	}
}
