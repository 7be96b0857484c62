/*
 * Builds the level's letter board and its tray of input tiles, and runs play on them. The
 * constructor lays out the cells, links each four-cell run across and down through linkGroups, and
 * fills the tray with the level's playable letters. A tray click sends the tile to the selected
 * cell. When it lands, checkLines either clears a run whose letters all match, or marks a fully
 * occupied wrong run; a cleared run leaves playableGrids and may end the level through
 * checkFinished. loadEntries fetches chain explanations asynchronously, and once they arrive,
 * selecting a cell shows them as a scrolling hint.
 */
package app.level;

import app.calvera.data.ChainRecord;
import app.calvera.data.CalveraRepository;
import app.game.GameStage;
import app.game.Sounds;
import app.ui.UiBuilder;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.widget.TitleBox;
import app.util.text.Splitter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

class PuzzleBoard extends Group{

	static int rowCount=8;
	static int colCount=10;
	IdiomLevel level;
	LevelScreen scene;
	GameStage stage;
	Table inputTable;
	Table gridTable;
	/**
	 * Cells still to be solved, in construction order; clearLine removes whole runs, and an empty
	 * list means the level is won.
	 */
	LinkedList<GridCell> playableGrids=new LinkedList<GridCell>();
	HashMap<String,String> answers=new HashMap<>();
	List<ChainRecord> entries =new ArrayList<>();
	/**
	 * Indexed [row][col]; entries stay null where the level has no tile, and findNextGrid and
	 * linkGroups rely on that.
	 */
	GridCell[][] cellMatrix=new GridCell[rowCount][colCount];
	Actor cursor;
	private ActorClickListener onInputClick;
	ArrayList<InputTile> inputTiles=new ArrayList<>(20);
	Color titleColor = Color.valueOf("723105");
	private TitleBox titleBox;//显示滚动标题盒子
	private Label scrollLabel;
	private String currentText;
	private ActorClickListener onGridClick;
	private GridCell selected;

	public PuzzleBoard(LevelScreen scene){
		this.setTransform(false);
		this.scene=scene;
		level=scene.levelState;
		stage=scene.stage;
		gridTable=new Table();
		gridTable.defaults().space(3);
		// Rows are added from the highest index down, so the highest row index is drawn at the top
		// of the table.
		for(int m=rowCount-1;m>=0;m--){
			for(int n=0;n<colCount;n++){
				IdiomLevel.IdiomTile glet= level.getTile(m,n);
				GridCell grid;
				// A blank GridCell keeps the table's column alignment where the level has no tile;
				// it is not stored in cellMatrix.
				if(glet==null){
					grid= new GridCell();
				}else{
					grid= new GridCell(glet,this);
					grid.row=m;
					grid.col=n;
					cellMatrix[m][n]=grid;
					// Flagged tiles get no click listener and are not counted as playable.
					if(!glet.flagged){
						playableGrids.add(grid);
						UiBuilder.builder.setActor(grid).addListener(onGridClick);
					}

				}
				UiBuilder.builder.setActor(grid).addToTable(gridTable);

			}
			gridTable.row();
		}
		gridTable.pack();
		linkGroups(cellMatrix);

		List<IdiomLevel.IdiomTile> hiddenList=level.getPlayableTiles();
		// Seeding with the level number gives the same tray order each time a level is played.
		Collections.shuffle(hiddenList,new Random(level.levelNumber));
		inputTable=new Table(){
			@Override
			protected void childrenChanged(){
				//子元素变化时不重新布局
			}
		};
		final int limit=hiddenList.size();
		UiBuilder.log("Hide size:"+limit);
		float scale;
		int columnCount;
		int titleHeight=50;
		// More tiles mean more columns and smaller tiles: 20 tiles fall in the second tier, giving
		// scale 0.9 and rows of 7, 7 and 6.
		if(limit<=18){//6
			scale=1f;columnCount=6;
			inputTable.defaults().spaceRight(25).spaceBottom(15);
			titleHeight+=30;
		}else if(limit<=21){//7
			scale=0.9f;columnCount=7;
			inputTable.defaults().spaceRight(22).spaceBottom(12);
			titleHeight+=30;
		}else if(limit<=24){//8
			scale=0.83f;columnCount=8;
			inputTable.defaults().spaceRight(18).spaceBottom(15);
			titleHeight+=30;
		}else{//9
			scale=0.8f;columnCount=9;
			titleHeight+=20;
			inputTable.defaults().spaceRight(10).spaceBottom(15);
		}
		for(int i = 0; i<limit; i++){
			IdiomLevel.IdiomTile tile=hiddenList.get(i);
			final InputTile button=new InputTile(tile.letter,scale,this);
			UiBuilder.builder.setActor(button).addListener(onInputClick).addToTable(inputTable);
			inputTiles.add(button);
			if((i+1)%columnCount==0){
				inputTable.row();
			}
		}
		inputTable.pack();
		setSize(gridTable.getWidth(), gridTable.getHeight()+inputTable.getHeight()+titleHeight);
		UiBuilder.builder.setActor(gridTable).addToGroup(this).topCenterInParent();
		UiBuilder.builder.setActor(inputTable).addToGroup(this).centerXInParent();
		//选中光标
		UiBuilder.builder.loadImage("res/cy_tzjl/red84.png").addToGroup(gridTable).setX(-UiBuilder.screenWidth);
		cursor=UiBuilder.builder.getActor();
		// Requires at least one playable cell, or get(0) throws.
		selected=playableGrids.get(0);
	}
	void animateIn(){
		for(Actor actor : gridTable.getChildren()){
			if(actor instanceof GridCell){
				GridCell grid=(GridCell)actor;
				if(grid.cellData!=null){
					UiBuilder.builder.setActor(grid).setTransformEnabled(true).setUniformScale(0);
					float delay = MathUtils.random(0.5f);
					Action delayActor = Actions.delay(delay,Actions.scaleTo(1, 1, 0.5f,Interpolation.sineOut));
					UiBuilder.builder.addAction(delayActor);
				}
			}
		}
		for(Actor actor : inputTable.getChildren()){
			// Tray tiles start 0.5 to 0.8 s in, once every board cell has started to grow.
			float delay = MathUtils.random(0.3f)+0.5f;
			UiBuilder.builder.setActor(actor).setUniformScale(0);
			Action delayActor = Actions.delay(delay,Actions.scaleTo(1, 1, 0.5f,Interpolation.sineOut));
			UiBuilder.builder.addAction(delayActor);
		}
	}

	void loadEntries(){
		List<String> queryEntries=new ArrayList<>();
		for(IdiomLevel.IdiomChain cy:level.chains){
			queryEntries.add(cy.text);
		}
		CalveraRepository.load(queryEntries, entries, new Runnable() {
			@Override
			public void run(){
				// Runs once the repository fills entries; the first cursor placement waits for it
				// so the opening hint has explanations to show.
				populateAnswers();
			}
		});

	}
	private void populateAnswers(){

		for(ChainRecord c:entries){
			answers.put(c.word,c.explanation);
		}
		selectGrid(playableGrids.get(0));
	}
	private void linkGroups(GridCell[][] gridMatrix){
		for(int m=rowCount-1;m>=0;m--){
			// Scanning stops at colCount-4, the last start index where four cells fit in the row.
			for(int n=0;n<colCount-3;n++){
				boolean nullExist=false;
				for(int k=0;k<4;k++){
					if(gridMatrix[m][n+k]==null){
						nullExist=true;
					}
				}
				if(!nullExist){
					ArrayList<GridCell> interact=new ArrayList<GridCell>(4);
					interact.add(gridMatrix[m][n]);
					interact.add(gridMatrix[m][n+1]);
					interact.add(gridMatrix[m][n+2]);
					interact.add(gridMatrix[m][n+3]);
					// Skipping past the run keeps runs from overlapping: with tiles in columns 2
					// to 6, the run is 2 to 5 and the next check starts at column 6.
					n+=3;
					for(GridCell k:interact){
						k.rowNeighbors=interact;
					}
					for(int a=0;a<3;a++){
						GridCell tmp=interact.get(a);
						GridCell tmpNext=interact.get(a+1);
						tmp.nextCell=tmpNext;
						tmpNext.prevCell=tmp;
					}
				}
			}
		}
		// The column pass runs second, so a cell linked by both passes gets the column's nextCell
		// and prevCell wherever the column run sets them; column runs go from higher row index to
		// lower.
		for(int n=0;n<colCount;n++){
			for(int m=rowCount-1;m>=3;m--){
				boolean nullExist=false;
				for(int k=0;k<4;k++){
					if(gridMatrix[m-k][n]==null){
						nullExist=true;
					}
				}
				if(!nullExist){
					ArrayList<GridCell> interact=new ArrayList<GridCell>(4);
					interact.add(gridMatrix[m][n]);
					interact.add(gridMatrix[m-1][n]);
					interact.add(gridMatrix[m-2][n]);
					interact.add(gridMatrix[m-3][n]);
					m=m-3;
					for(GridCell k:interact){
						k.colNeighbors=interact;
					}
					for(int a=0;a<3;a++){
						GridCell tmp=interact.get(a);
						GridCell tmpNext=interact.get(a+1);
						tmp.nextCell=tmpNext;
						tmpNext.prevCell=tmp;
					}
				}
			}
		}


	}

	public void showTip(String text){
		if(text.equals(currentText))
			return;
		currentText=text;
		if(titleBox==null){
			// Places the hint strip midway between the bottom of the board and the top of the
			// tray.
			float sy=(gridTable.getY()+inputTable.getY(Align.top))/2;
			UiBuilder.builder.addBackedImage("res/cy_tzjl/scroll_bg.png").addToGroup(this)
					.centerXInParent().setYAligned(sy,Align.center)
					.setZIndex(0).disableTouch();
			Group titleImage = UiBuilder.builder.getGroup();
			UiBuilder.builder.setLabelWithFont("【提示】","res/font/fzltzch.ttf",30).addToGroup(titleImage)
					.moveBy(9,5).setColor(titleColor);
			Label titleLabel=UiBuilder.builder.getLabel();
			titleBox=new TitleBox();
			UiBuilder.builder.setActor(titleBox).addToGroup(titleImage)
					.setSize(titleImage.getWidth()-titleLabel.getX(Align.right)-10,titleImage.getHeight())
					.moveBy(titleLabel.getWidth()+13,5);
			UiBuilder.builder.setLabelWithFont(text,"res/font/fzltzch.ttf",30).addToGroup(titleBox)
					.moveBy(titleBox.getWidth(),0).setColor(titleColor);
			scrollLabel=UiBuilder.builder.getLabel();
		}
		scrollLabel.setText(text);
		scrollLabel.pack();
		// Each pass starts at the box's right edge and scrolls left at 130 units per second: with
		// a 400-wide box and a 600-wide label it moves 980 units in about 7.5 s, then jumps back.
		scrollLabel.setX(titleBox.getWidth());
		float distance=titleBox.getWidth()+scrollLabel.getWidth()-20;
		scrollLabel.clearActions();
		Action action=Actions.forever(Actions.sequence(
				Actions.moveBy(-distance,0,distance/130f)
				,Actions.moveTo(titleBox.getWidth(),0)
		));
		scrollLabel.addAction(action);
	}
	{
		// These listeners are assigned in an instance initializer, which runs before the
		// constructor body, so they are set when the constructor attaches them.
		onInputClick=new ActorClickListener(){
			@Override
			public void onClick(Actor p1){
				Sounds.playFile("click_zi.mp3");
				InputTile tb = (InputTile) p1;
				tryInput(tb, selected);
			}

		};
		onGridClick=new ActorClickListener(){
			@Override
			public void onClick(Actor p0){
				GridCell grid = (GridCell) p0;
				// Solved cells ignore clicks; otherwise a click clears error marks, sends back any
				// tile on the cell and moves the cursor there if it is elsewhere.
				if(grid.isFilled())
					return;
				if(grid.isMarked())
					grid.clearMarks();
				if(grid.hasTile()){
					Sounds.playFile("bu.mp3");
					grid.returnTile();
				}else{
					Sounds.playClick();
				}
				if(grid!=selected)
					moveCursorTo(grid);
			}
		};

	}
	void selectGrid(GridCell grid){
		selected=grid;
		// Places the cursor at once, unlike moveCursorTo, which slides it over 0.1 s.
		UiBuilder.builder.setActor(cursor).centerOn(grid);
		showHint(grid);
	}

	public void moveCursorTo(GridCell grid){
		selected=grid;
		cursor.clearActions();
		Action moveAction=Actions.moveToAligned(grid.getX(Align.center),grid.getY(Align.center),Align.center,0.1f);
		cursor.addAction(moveAction);
		showHint(grid);
	}

	public void showHint(GridCell grid){
		String hint=null;
		String ho=null;
		String ve=null;
		IdiomLevel.IdiomChain cy=grid.cellData.horizontalChain;
		if(cy!=null){
			ho=answers.get(cy.text);
		}
		cy=grid.cellData.verticalChain;
		if(cy!=null){
			ve=answers.get(cy.text);
		}
		// With both directions explained, each part is labeled; with neither, the current tip
		// stays shown.
		if(Splitter.hasText(ho)&&Splitter.hasText(ve)){
			hint="[横向]"+ho;
			hint += " [竖向]"+ve;
		}else if(Splitter.hasText(ho)){
			hint=ho;
		}else if(Splitter.hasText(ve)){
			hint=ve;
		}
		if(Splitter.hasText(hint))
			showTip(hint);
	}

	void tryInput(InputTile button,GridCell selected){
		// A cell that is solved or already holds a tile takes no input.
		if(this.selected.isFilled()){
			return;
		}
		if(this.selected.hasTile()){
			return;
		}

		button.flyToGrid(selected);
		// The tray tile stays hidden while its copy is on the board; returnHome shows it again.
		button.setVisible(false);
		selectNext();
	}



	void checkLines(GridCell now){
		if(now.isFilled()){
			return;
		}
		if(now.rowNeighbors!=null){
			boolean flag=true;
			// A run is solved when each of its four cells shows its own letter.
			for(GridCell s:now.rowNeighbors){
				flag&=s.cellData.letter.equals(s.text);
			}
			if(flag){
				clearLine(now.rowNeighbors,true);
			}else{
				flag=true;
				// An error is marked only when every unsolved cell of the run holds a tile, so
				// partly filled runs are left alone.
				for(GridCell k:now.rowNeighbors){
					if(!k.isFilled())
						flag&=k.hasTile();
				}
				if(flag)
					markError(now.rowNeighbors);
			}
		}
		if(now.colNeighbors!=null){
			boolean flag=true;
			for(GridCell s:now.colNeighbors){
				flag&=s.cellData.letter.equals(s.text);
			}
			if(flag){
				clearLine(now.colNeighbors,false);
			}else{
				flag=true;
				for(GridCell k:now.colNeighbors){
					if(!k.isFilled())
						flag&=k.hasTile();
				}
				if(flag)
					markError(now.colNeighbors);
			}
		}

	}
	GridCell findNextGrid(GridCell now){
		// Order tried: the linked next cell, then the rest of the cell's row run and column run,
		// then adjacent cells, then any playable cell.
		if(now.nextCell!=null){
			GridCell next= now.nextCell;
			if(!next.isFilled()&&!next.hasTile()){
				return next;
			}
		}
		//选择和他紧挨着同属于一个链的下一个空格
		if(now.rowNeighbors!=null){
			int index=now.rowNeighbors.indexOf(now);
			for(int i=1;i<4;i++){
				// Wraps around the run: from index 2 it tries 3, 0, then 1.
				int k=(index+i)%4;
				GridCell ok=now.rowNeighbors.get(k);
				if(!ok.isFilled()&&!ok.hasTile()){
					return ok;
				}
			}

		}
		if(now.colNeighbors!=null){
			int index=now.colNeighbors.indexOf(now);
			for(int i=1;i<4;i++){
				int k=(index+i)%4;
				GridCell ok=now.colNeighbors.get(k);
				if(!ok.isFilled()&&!ok.hasTile()){
					return ok;
				}
			}
		}
		//选择邻居
		int y=now.row;
		int x=now.col;
		GridCell find=null;
		findNeighbouringCell:
		for(int n=1;n>=-1;n--){
			for(int m=-1;m<=1;m++){
				int step_y=y+n;
				int step_x=x+m;
				if(step_y<0||step_y>=rowCount||step_x<0||step_x>=colCount){
					continue;
				}
				GridCell next=cellMatrix[step_y][step_x];
				//此处没有额外判断m=0&&n=0的情况
				if(next==null||next==now||next.isFilled()||next.hasTile()){
					continue;
				}
				find=next;
				if(find!=null)
					break findNeighbouringCell;
			}
		}
		if(find!=null){
			// If the found cell's predecessor is free, that predecessor is returned instead.
			if(find.prevCell!=null&&!find.prevCell.isFilled()&&!find.prevCell.hasTile()){
				return find.prevCell;
			}
			return find;
		}
		int badIndex=0;
		int size=playableGrids.size();
		for(int i=0;i<size;i++){
			GridCell cell=playableGrids.get((badIndex+i)%size);
			if(!cell.isFilled()&&!cell.hasTile()){
				if(cell==now)
					continue;
				return cell;
			}
		}
		return null;
	}

	void selectNext(){
		if(playableGrids.isEmpty()){
			//没有空格
			return;
		}
		GridCell next= findNextGrid(selected);
		if(next==null){
			// Every unsolved cell already holds a tile, so the cursor goes to the first unsolved
			// cell even though it is occupied.
			UiBuilder.log("所有的格子都有输入格。需要找个错误的。");
			for(GridCell g:playableGrids){
				if(!g.isFilled()){
					next=g;
					break;
				}
			}
			if(next==null)
				return;
			this.moveCursorTo(next);
		}else{
			this.moveCursorTo(next);
		}
	}


	public void clearLine(List<GridCell> grids,boolean rowSide){

		Sounds.playRight();
		GridCell k0=grids.get(0);
		Group table=k0.getParent();

		for(GridCell g:grids){
			if(!g.isFilled())
				g.fill();
			//底层添加白色块
			UiBuilder.builder.loadImage("res/cy_tzjl/white_1.png").addToGroup(g).centerInParent();
			Action delayActor= Actions.sequence(
					Actions.delay(0.4f),
					Actions.fadeOut(0.3f),
					Actions.removeActor());
			UiBuilder.builder.addAction(delayActor);
		}
		// Centers the bar image on the run using the first cell's left and top edges and the
		// fourth cell's right and bottom edges, so the list must hold four cells.
		float posx=(grids.get(0).getX()+grids.get(3).getX(Align.right))/2;
		float posy= (grids.get(0).getY(Align.top)+grids.get(3).getY())/2;
		String chapter=null;
		if(rowSide){
			UiBuilder.builder.loadImage("res/cy_tzjl/white_heng.png").addToGroup(table).setPositionCentered(posx,posy).setAlpha(0);
			chapter=k0.cellData.horizontalChain.text;
		}else{
			UiBuilder.builder.loadImage("res/cy_tzjl/white_shu.png").addToGroup(table).setPositionCentered(posx,posy).setAlpha(0);
			chapter= k0.cellData.verticalChain.text;
		}
		// Queues the record of the solved chain on the scene; only the first record with that word
		// is added.
		for(ChainRecord rec: entries){
			if(rec.word.equals(chapter)){
				scene.pendingItems.add(rec);
				break;
			}
		}
		Action delayActor= Actions.sequence(
				Actions.fadeIn(0.2f),
				Actions.delay(0.1f),
				Actions.fadeOut(0.3f),
				Actions.removeActor());
		UiBuilder.builder.addAction(delayActor);
		for(GridCell g:grids){
			UiBuilder.builder.loadImage("res/cy_tzjl/white_1.png").addToGroup(g).centerInParent();
			Action delayActor2= Actions.sequence(
					Actions.fadeIn(0.2f),
					Actions.delay(0.1f),
					Actions.fadeOut(0.3f),
					Actions.removeActor());
			UiBuilder.builder.addAction(delayActor2);
		}
		// Removing the run before checkFinished lets the last solved run trigger the win.
		this.playableGrids.removeAll(grids);
		checkFinished();
	}

	public void markError(List<GridCell> grids){
		Sounds.playError();
		for(GridCell g : grids){
			if(!g.isFilled()){
				g.markWrong();
			}
		}
	}

	void checkFinished(){
		if(playableGrids.isEmpty()){
			cursor.setVisible(false);
			//结束
			scene.playWin();
		}

	}

	void useTip(){
		UiBuilder.log("useTip");
		if(this.selected.isFilled())
			return;
		Sounds.playFile("tishi.mp3");
		// A tile already on the cell is either accepted, when its letter is right, or handed to
		// returnTile.
		if(selected.hasTile()){
			if(selected.cellData.letter.equals(selected.text)){
				selected.fill();
			}else{
				selected.returnTile();
			}
		}
		UiBuilder.builder.loadImage("res/cy_tzjl/white_1.png").addToGroup(selected).centerInParent();
		Action delayActor= Actions.sequence(
				Actions.delay(0.2f),
				Actions.fadeOut(0.3f),
				Actions.removeActor());
		UiBuilder.builder.addAction(delayActor);
		String letter= selected.cellData.letter;
		InputTile moveTo=null;
		// Takes the first tray tile with the needed letter, even one that sits on another cell,
		// which is then cleared.
		for(InputTile i: inputTiles){
			if(letter.equals(i.text)){
				moveTo=i;
				break;
			}
		}
		if(moveTo!=null){
			GridCell h= moveTo.grid;
			if(h!=null){
				h.detachTile();
				moveTo.grid.clearText();
			}
			selected.attachTile(moveTo);
			selected.setCellText(moveTo.text);
			// checkLines runs before fill because it returns at once for a filled cell.
			checkLines(selected);
			selected.fill();
			selectNext();
		}
	}
}
