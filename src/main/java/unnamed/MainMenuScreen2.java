package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen 3, the battle. GameScreen.loadMap draws its map, adds the party and then the enemies and
 * shows it. The player picks an enemy (LEFT/RIGHT) and attacks (FIRE): each standing party member
 * strikes it, then each standing enemy strikes a party member. All enemies down: the standing
 * members gain the enemies' experience, result 1, and FIRE goes back to the scene. The whole party
 * down: result 0, and FIRE goes back to the title. The script waits while the battle runs.
 */
public final class MainMenuScreen2 extends BaseScreen {
	public int mapCols;
	public int mapRows;
	public int mapIndex;
	public String mapName;
	public byte[] mapTiles;
	public PortraitSprite mapSprite;
	private Vector party = new Vector();
	private Vector enemies = new Vector();
	/** 0 no battle, 1 the player picks, 2 won, 3 lost. */
	private int phase;
	private int target;
	private Vector notes = new Vector();

	public final void addActor(Actor actor) {
		if (actor.enemy) {
			this.enemies.addElement(actor);
		} else {
			actor.down = actor.getStat(3, 0) <= 0;
			this.party.addElement(actor);
		}
	}

	public final void show() {
		if (this.phase == 0 && this.enemies.size() > 0) {
			this.phase = 1;
			this.canvas.gameScreen.activeCount++;
			this.canvas.gameScreen.busyCount++;
			this.notes.removeAllElements();
			this.target = standing(this.enemies, -1, 1);
			this.checkEnd();
		}
	}

	public final void keyPressed(int keyCode) {
		int action = this.gameAction(keyCode);
		if (this.phase == 1) {
			if (action == Canvas.LEFT || action == Canvas.UP) {
				this.target = standing(this.enemies, this.target, -1);
			}
			if (action == Canvas.RIGHT || action == Canvas.DOWN) {
				this.target = standing(this.enemies, this.target, 1);
			}
			if (action == Canvas.FIRE) {
				this.round();
			}
		} else if (this.phase > 1 && action == Canvas.FIRE) {
			this.finish();
		}
	}

	/** The first standing actor of list after index from, going by step (and around), or -1. */
	private static int standing(Vector list, int from, int step) {
		int size = list.size();
		for (int i = 1; i <= size; i++) {
			int index = ((from + step * i) % size + size) % size;
			if (!((Actor) list.elementAt(index)).down) {
				return index;
			}
		}
		return -1;
	}

	private void round() {
		this.notes.removeAllElements();
		for (int i = 0; i < this.party.size(); i++) {
			((Actor) this.party.elementAt(i)).damage = 0;
		}
		for (int i = 0; i < this.enemies.size(); i++) {
			((Actor) this.enemies.elementAt(i)).damage = 0;
		}
		for (int i = 0; i < this.party.size() && this.target >= 0; i++) {
			Actor member = (Actor) this.party.elementAt(i);
			if (!member.down) {
				this.strike(member, (Actor) this.enemies.elementAt(this.target));
				this.target = standing(this.enemies, this.target - 1, 1);
			}
		}
		for (int i = 0; i < this.enemies.size(); i++) {
			Actor enemy = (Actor) this.enemies.elementAt(i);
			int victim = standing(this.party, GameUtil.randomInt(this.party.size()) - 1, 1);
			if (!enemy.down && victim >= 0) {
				this.strike(enemy, (Actor) this.party.elementAt(victim));
			}
		}
		this.checkEnd();
	}

	/** Attack less defence, at least 1, off the hit points; at 0 the defender is down. */
	private void strike(Actor attacker, Actor defender) {
		int damage = Math.max(1, attacker.getStat(6, 0) - defender.getStat(7, 0));
		defender.setStat(3, 0, -damage, false);
		if (defender.getStat(3, 0) <= 0) {
			defender.setStat(3, 0, 0, true);
			defender.down = true;
		}
		defender.damage = damage;
		this.notes.addElement(attacker.label + " \u2192 " + defender.label + " -" + damage);
	}

	private void checkEnd() {
		if (standing(this.enemies, -1, 1) < 0) {
			this.phase = 2;
			int experience = 0;
			for (int i = 0; i < this.enemies.size(); i++) {
				experience += ((Actor) this.enemies.elementAt(i)).getStat(1, 0);
			}
			this.notes.addElement("\u80dc\u5229\uff01\u7ecf\u9a8c +" + experience);
			for (int i = 0; i < this.party.size(); i++) {
				Actor member = (Actor) this.party.elementAt(i);
				if (!member.down && this.gain(member, experience)) {
					this.notes.addElement(member.label + " \u5347\u5230 " + member.getStat(0, 0) + " \u7ea7");
				}
			}
		} else if (standing(this.party, -1, 1) < 0) {
			this.phase = 3;
			this.notes.addElement("\u5168\u519b\u8986\u6ca1\u2026\u2026");
		}
	}

	/**
	 * Takes the experience off the experience to the next level; each time that runs out,
	 * GameScreen.levelUp raises the level (up to 50). True if the level rose.
	 */
	private boolean gain(Actor actor, int experience) {
		int level = actor.getStat(0, 0);
		int left = experience;
		while (left > 0 && actor.getStat(0, 0) < 50) {
			int needed = actor.getStat(1, 0);
			if (left < needed) {
				actor.setStat(1, 0, -left, false);
				break;
			}
			left -= needed;
			this.canvas.gameScreen.levelUp(actor, experience);
		}
		return actor.getStat(0, 0) > level;
	}

	private void finish() {
		GameScreen game = this.canvas.gameScreen;
		boolean won = this.phase == 2;
		this.phase = 0;
		this.party.removeAllElements();
		this.enemies.removeAllElements();
		game.resultCode = won ? 1 : 0;
		game.activeCount--;
		game.busyCount--;
		if (won) {
			game.changeScreen(4);
		} else {
			this.canvas.music.reset();
			this.canvas.reset();
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(this.canvas.sceneState.layerBuffers[0], 0, 0, 20);
		this.paintRow(g, this.enemies, 56, 0xC04040);
		this.paintRow(g, this.party, 150, 0x4060C0);
		if (this.phase == 1 && this.target >= 0) {
			g.setColor(GameUtil.highlightColor);
			GameUtil.drawArrow(g, (this.target * 2 + 1) * 120 / this.enemies.size(), 34, 10, 8, 2);
		}
		GameUtil.drawPanel(g, 0, 226, 240, 94, GameUtil.palette);
		g.setColor(GameUtil.messageColor);
		int first = Math.max(0, this.notes.size() - 5);
		for (int i = first; i < this.notes.size(); i++) {
			GameUtil.drawText(g, (String) this.notes.elementAt(i), 8, 230 + (i - first) * 17);
		}
	}

	/** The actors of list side by side: a box, the name above, hit points (and level) below. */
	private void paintRow(Graphics g, Vector list, int y, int color) {
		for (int i = 0; i < list.size(); i++) {
			Actor actor = (Actor) list.elementAt(i);
			int centre = (i * 2 + 1) * 120 / list.size();
			g.setColor(actor.down ? 0x404040 : color);
			g.fillRect(centre - 16, y, 32, 32);
			g.setColor(GameUtil.messageColor);
			GameUtil.drawText(g, actor.label, centre - GameUtil.textWidth(actor.label) / 2, y - 18);
			String points = actor.getStat(3, 0) + "/" + actor.getStat(2, 3);
			GameUtil.drawText(g, points, centre - GameUtil.textWidth(points) / 2, y + 34);
			if (!actor.enemy) {
				String level = "Lv " + actor.getStat(0, 0);
				GameUtil.drawText(g, level, centre - GameUtil.textWidth(level) / 2, y + 50);
			}
			if (actor.damage > 0) {
				g.setColor(0xFF4040);
				GameUtil.drawText(g, "-" + actor.damage, centre + 18, y + 8);
			}
		}
	}
}
