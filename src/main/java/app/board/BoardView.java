/*
 * Lays out a grid of blocks for a word puzzle. The player drags from one block to gather up to
 * three more, and the four are removed when their order matches a segment of the level. The
 * constructor sizes the blocks and links each level tile to its block. The drag listener keeps the
 * selected block and the current chain, and touchUp checks that chain against the selected tile's
 * segment. collapseColumns closes gaps and empty columns, recentres the board and animates every
 * block; unlock calls it when the lock counter drops back to zero. findHint looks for an unmarked
 * segment whose four blocks already sit in order and highlights them one after another.
 */
package app.board;

import app.calvera.data.ChainRecord;
import app.game.Sounds;
import app.ui.UiBuilder;
import app.ui.actor.ActorHelper;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理块的放置.
 * <br>
 * <br>块的放置使用2D数组，目标点和实际点都由block保持.
 * <br>
 */
class BoardView extends Group {

	PuzzleScreen scene;

	PuzzleLevel level;

	//行数
	int rows;

	int cols;

	/**
	 * Indexed as [row][column] and sized rows by cols in the constructor.
	 */
	Block pieces[][];

	//准备要消除的一组
	PuzzleLevel.Segment pendingChain;

	/**锁定(阻塞)次数，用于计数移动动画*/
	private int lockCount = 0;

	public BoardView(PuzzleScreen scene) {
		this.scene = scene;
		this.level = scene.level;
		this.rows = level.rows;
		this.cols = level.columns;

		setTransform(false);

		//figure out the size
		if (cols > 6) {
			// The int cast applies before the division. A 720-wide scene with cols 8 gives 690 / 8
			// = 86 wide, and (int) 79.98 = 79 high.
			Block.blockWidth = (int) (scene.getWidth() - 30) / cols;
			Block.blockHeight = (int) (Block.blockWidth * 0.93f);
		} else {
			Block.blockWidth  = 118;
			Block.blockHeight = 110;
		}
		// The board is exactly the size of the block grid, e.g. 6 columns of 118 give 708 wide.
		setSize(Block.blockWidth * cols, Block.blockHeight * rows);

		// create the blocks
		pieces = new Block[rows][cols];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				PuzzleLevel.Tile tile = level.grid[r][c];
				if (tile != null) {
					Block bb = new Block(tile, this);
					bb.place(r, c);
					UiBuilder.builder.wrap(bb).addTo(this);

					// maintain interlink
					tile.block = bb;
				}
			}
		}
		// A single listener on the board handles every touch; touchDown resolves each touch to a
		// block.
		addListener(dragListener);
	}


	/**直接安置方块*/
	void placeAll() {
		UiBuilder.log.debug("posAllBlocks");
		// Every child is cast to Block, so only blocks may be added to this group. Each block gets
		// a fresh target from its grid slot and jumps there without animation.
		for (Actor actor : getChildren()) {
			Block c = (Block) actor;
			c.updateTarget();
			c.snapToTarget();
		}
	}

	/**移动方块的位置*/
	void moveAll() {
		UiBuilder.log.debug("moveAllBlocks");
		// Uses the same target refresh as placeAll, but each block animates to its target instead
		// of jumping.
		for (Actor actor : getChildren()) {
			Block c = (Block) actor;
			c.updateTarget();
			c.animateToTarget();
		}
	}

	/**压缩块(消除后调用)*/
	void collapseColumns() {
		//from bottom, fill up empty slots from the row above
		for (int c = 0; c < cols; c++) {
			// Walks each column from the highest row index down to 1. When a block sits over an
			// empty slot at r - 1, every block from r upward moves one row index lower. E.g. with
			// 4 rows and row 2 empty, the block at row 3 moves to row 2.
			for (int r = rows - 1; r > 0; r--) {
				if (pieces[r][c] != null && pieces[r - 1][c] == null) {
					//move down everything above
					for (int y = r; y < rows; y++) {
						Block bb = pieces[y][c];
						if (bb != null) {
							bb.moveTo(y - 1, c);
						}
					}
				}
			}
		}

		//look for empty columns from right to left
		for (int c = cols - 2; c >= 0; c--) {
			boolean hasBlock = false;
			for (int r = 0; r < rows; r++) {
				if (pieces[r][c] != null) {
					hasBlock = true;
					break; //skip this slot
				}
			}
			//shift the columns on the right one slot to the left
			if (!hasBlock) {
				for (int x = c; x <= cols - 2; x++) {
					for (int y = 0; y < rows; y++) {
						Block bb = pieces[y][x + 1];
						if (bb != null) {
							bb.moveTo(y, x);
						}
					}
				}
			}
		}

		// move the view to the center
		int len = 0;
		// Counts the occupied slots in row 0 as the remaining width, then centres that width in
		// the scene. A 720-wide scene with 86-wide blocks and len 6 gives x = 360 - 258 = 102,
		// reached over 0.2 s.
		for (int i = 0; i < cols; i++) {
			if (pieces[0][i] != null) {
				len++;
			}
		}
		float x = scene.getWidth() / 2 - Block.blockWidth * len / 2f;
		Action action = Actions.moveTo(x, getY(), 0.2f);
		addAction(action);

		//animate
		moveAll();
	}

	void lock() {
		// Each unlock must match an earlier lock. collapseColumns runs only on the call that
		// brings the count back to exactly zero.
		lockCount++;
	}

	void unlock() {
		UiBuilder.trace("countToMove");
		lockCount--;
		if (lockCount == 0) {
			collapseColumns();
		}
	}

	/**禁用手势操作，间隔几秒再启用*/
	void delayInput(float time) {
		// Touch is turned off now and turned back on by a delayed action on this group after time
		// seconds.
		ActorHelper.disableTouch(this);
		Action action2 = Actions.touchable(Touchable.enabled);
		Action action1 = Actions.delay(time, action2);
		addAction(action1);
	}

	@SuppressWarnings("Convert2Lambda")
	DragListener dragListener = new DragListener() {

		Block selected;

		ArrayList <Block> candidates = new ArrayList <>(3);

		List<Block> chain = new ArrayList <>(3);

		Vector2 origin = new Vector2();

		Vector2 delta = new Vector2();

		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			// Only the first pointer can start a selection; other fingers are ignored.
			if (pointer != 0) return false;

			// touch down 总是被抓取，确保 touch up，否则 drag 不会被执行
			boolean result = super.touchDown(event, x, y, pointer, button);

			// 取消未完成的提示
			if (result && pendingChain != null) {
				// Drops a pending hint and unhighlights its blocks. Hint highlights that have not
				// fired yet see pendingChain changed and skip themselves.
				for (PuzzleLevel.Tile t : pendingChain.tiles) {
					t.block.unhighlight();
				}
				pendingChain = null;
			}

			// A touch that does not land on a block cancels the drag and returns false.
			Actor hit = hit(x, y, true);
			if (result && hit instanceof Block) {
				// The block's centre is stored as origin so drag can measure direction from it.
				// Both lists are cleared of the previous touch's blocks.
				selected = (Block)hit;
				selected.highlight();
				selected.pulse();

				UiBuilder.log.debug(selected.tile.text);

				// 存储中心
				ActorHelper.copyCenterInto(origin, selected);

				// 清除之前储存的数据
				candidates.clear();
				chain.clear();

				// 开始选择
				Sounds.playFile("bu.mp3");
				return true;
			} else {
				cancel();
			}
			return false;
		}

		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			super.touchUp(event, x, y, pointer, button);

			// A four-tile answer needs three blocks besides the selected one. With fewer, the
			// selected block joins the chain so all of them shake, and input pauses for 0.4 s.
			if (chain.size() != 3) {
				// 未完成四句成语
				Sounds.playFile("error.mp3");

				chain.add(selected);
				for (Block c : chain) {
					c.shake();
				}
				delayInput(0.4f);

			} else {
				// 检查顺序是否与成语一致
				PuzzleLevel.Tile[] tiles = selected.tile.segment.tiles;
				// Order matters: the chained tiles must be tiles 1, 2 and 3 of the selected tile's
				// segment, in that order.
				if (tiles[1] == chain.get(0).tile
					&& tiles[2] == chain.get(1).tile
					&& tiles[3] == chain.get(2).tile) {

					UiBuilder.log.info("消除: " + selected.tile.segment.text);
					// MathUtils.random(1, 2) includes both ends, so one of two success sounds
					// plays.
					Sounds.playFile(String.format("fk_right%s.mp3", MathUtils.random(1, 2)));
					delayInput(0.5f);

					// The selected block goes first, so the banner and the removal see all four
					// blocks in answer order.
					chain.add(0, selected);
					ChainRecord record = new ChainRecord();
					record.word = selected.tile.segment.text;
					scene.foundChains.add(record);
					selected.tile.segment.marked = true;
					showMatchBanner(chain);

					for (Block c : chain) {
						c.removeBlock();
					}
					// 所有的成语都找到了
					if (scene.foundChains.size() == scene.level.segments.size()) {
						scene.onWin();
					}
					return;
				}
				chain.add(selected);
				for (Block c : chain) {
					c.shake();
				}

				// 未找到，无法消除
				Sounds.playFile("error.mp3");
				delayInput(0.4f);
			}
		}

		public void drag (InputEvent event, float x, float y, int pointer) {

			// delta points from the selected block's centre to the pointer. angleDeg gives 0 to
			// 360 degrees, counter-clockwise from +x with y up. A pointer 50 above the centre
			// gives 90 and takes the first branch; 50 to the left gives 180 and takes the left
			// branch.
			delta.set(x, y).add(-origin.x, -origin.y);
			float a = delta.angleDeg();
			candidates.clear();
			float dist;
			// Each distance is measured past the block's edge on that side. getY(2) is the top
			// edge (Align.top) and getX(16) the right edge (Align.right); plain getX and getY are
			// the left and bottom edges.
			if ((a >= 45 && a < 135)) {
				dist = y - selected.getY(2);
				selected.collectDown(dist, candidates);
			}
			else if ((a >= 135 && a < 225)) {
				//left
				dist = selected.getX() - x;
				selected.collectLeft(dist, candidates);
			}
			else if ((a >= 225 && a < 315)) {
				dist = selected.getY() - y;
				selected.collectUp(dist, candidates);
			}
			else {
				//right
				dist = x - selected.getX(16);
				selected.collectRight(dist, candidates);
			}

			// List equality depends on order, so highlights and the sound change only when the
			// gathered blocks or their order change. Blocks dropped from the old chain lose their
			// highlight.
			if (!candidates.equals(chain)) {
				// remove unused ones
				for (Block c : chain) {
					if (!candidates.contains(c)) {
						c.unhighlight();
					}
				}
				// highlight all
				for (Block c : candidates) {
					c.highlight();
				}

				chain.clear();
				chain.addAll(candidates);

				Sounds.playFile("bu.mp3");
			}

		}

	};


	// 消除成功时的提示
	void showMatchBanner (List <Block> chain) {

		String text = chain.get(0).tile.segment.text;

		// 获取坐标(尺寸不可见)，以便在正确位置突现
		Label banner = scene.bannerPanel.appendBannerText(text);
		// The banner label is appended but kept hidden, so its final size and position are known
		// before the flying letters arrive.
		banner.setVisible(false);

		// Letters land a quarter of the banner width apart: a 160-wide banner gives gap 40 and
		// targets x + 0, 40, 80 and 120.
		float gap = banner.getWidth() / 4;
		Vector2 bannerPos = banner.localToAscendantCoordinates(scene, new Vector2());

		//notice: 因为不知什么原因，多了5像素
		bannerPos.add(-5,-5);

		float time = 0.7f;
		int i = 0;
		for (Block b : chain) {
			// Each letter is a new label placed over its block. It flies for 0.7 s with sine
			// easing while scaling to 0.8, then removes itself.
			Label flyingLabel = UiBuilder.builder.label(b.tile.text, "res/font/fzltzch.ttf", 40).color(PuzzleScreen.colorCream).getLabel();
			UiBuilder.builder.wrapLabel(flyingLabel).transform(true).addTo(scene).placeOver(b);
			Action action2 = Actions.sequence(
				Actions.parallel(Actions.moveTo(bannerPos.x + i * gap, bannerPos.y, time, Interpolation.sine), Actions.scaleTo(0.8f, 0.8f, time)),
				Actions.removeActor()
			);
			UiBuilder.builder.addAction(action2);
			i++;
		}

		Group holder = banner.getParent();

		// The banner appears after the same 0.7 s as the flight, and then its parent is passed to
		// animateBanner. advance runs right away, without waiting for the flight.
		Action action1 = Actions.sequence(Actions.delay(time), Actions.show(), Actions.run(() -> onBannerDone(holder)));
		banner.addAction(action1);

		scene.bannerPanel.advance();
	}

	private void onBannerDone(Group holder) {
		scene.bannerPanel.animateBanner(holder);
	}

	void findHint() {
		Sounds.playFile("tishi.mp3");
		// 清除上次的锁定
		pendingChain = null;

		// Checks only unmarked segments and stops at the first one whose four blocks are adjacent
		// in tile order. The next block must lie to the right for horizontal segments, to the left
		// for reversed ones, and above for vertical ones.
		for (PuzzleLevel.Segment segment : scene.level.segments) {
			if (segment.marked) {
				// 已消除的不处理
				continue;
			}
			final PuzzleLevel.Tile a = segment.tiles[0];
			final PuzzleLevel.Tile b = segment.tiles[1];
			final PuzzleLevel.Tile c = segment.tiles[2];
			final PuzzleLevel.Tile d = segment.tiles[3];

			if (segment.horizontal) {
				if (!segment.reversed) {
					UiBuilder.trace("forward");
					// 以a,b,c,d的顺序，检查右边相邻的块
					if (a.block.right() == b.block && b.block.right() == c.block && c.block.right() == d.block) {
						pendingChain = segment;
						break;
					}
				} else {
					UiBuilder.trace("reverse");
					// 以a,b,c,d的顺序，检查左边相邻的块
					if (a.block.left() == b.block && b.block.left() == c.block && c.block.left() == d.block) {
						pendingChain = segment;
						break;
					}
				}
			} else {
				if (a.block.up() == b.block && b.block.up() == c.block && c.block.up() == d.block) {
					pendingChain = segment;
					break;
				}
			}
		}

		// 提示显示
		if (pendingChain != null) {
			PuzzleLevel.Segment chain = pendingChain;
			UiBuilder.trace("发现：" + chain.text);

			int i = 0;
			for (PuzzleLevel.Tile t : chain.tiles) {
				Block b = t.block;
				// Highlights are staggered by 0.1 s per tile: 0, 0.1, 0.2 and 0.3 s, and skipped once
				// a touch has cancelled the hint.
				b.addAction(Actions.delay(i++ * 0.1f, Actions.run(() -> { if (pendingChain == chain) b.highlight(); })));
			}
		}
	}
}
