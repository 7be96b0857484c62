/*
 * Draws one selectable letter tile and animates it between its tray slot and a board cell.
 * flyToGrid places a lazily built copy over the tile, then moves and shrinks it to the cell. When
 * the copy lands, settle attaches the tile, writes the letter and asks the board to check the
 * cell's lines. returnHome plays the reverse and clears the cell, and the grid, targetScale and
 * moveDuration fields carry state from the outbound flight to the return.
 */
package app.level;

import app.ui.UiBuilder;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class InputTile extends Group{


	final String text;
	private float scale;
	private Image background;
	Group tileGroup;
	private Label label;
	/**
	 * Cell currently holding this tile; null while the tile sits in its slot.
	 */
	GridCell grid;
	private PuzzleBoard frame;
	Vector2 tmpPos=new Vector2();

	float targetScale;
	float moveDuration;
	public InputTile(String text, float scale, PuzzleBoard gridFrame){
		this.frame=gridFrame;
		this.text=text;
		this.scale=scale;
		UiBuilder.builder.loadImage("res/cy_tzjl/blue90.png").addToGroup(this).scaleSize(scale);
		background=UiBuilder.builder.getImage();
		UiBuilder.builder.setActor(this).matchSizeOf(background).centerOrigin().clickable();
		UiBuilder.builder.setLabelWithFont(text,"res/font/fzltzch.ttf",40).setColor(GridCell.lightColor).addToGroup(this)
				.centerInParent().moveBy(0,2);
		label=UiBuilder.builder.getLabel();

	}

	void flyToGrid(GridCell grid){
		this.grid=grid;
		// The copy is built once and reused for later flights; it is added to this tile's parent,
		// so the coordinates below are in that parent's space.
		if(tileGroup==null){
			//飞向格子用的副本
			UiBuilder.builder.loadImage("res/cy_tzjl/blue90.png").addToGroup(this).scaleSize(scale);
			Image bg=UiBuilder.builder.getImage();
			tileGroup=UiBuilder.builder.addBackedActor(bg)
					.setTransformEnabled(true).getGroup();
			//添加label
			UiBuilder.builder.copyActor(label).addToGroup(tileGroup).centerInParent().moveBy(0,2);
		}
		UiBuilder.builder.setActor(tileGroup).addToGroup(getParent()).positionAt(this);

		this.tmpPos.set(0,0);
		grid.localToStageCoordinates(tmpPos);
		this.getParent().stageToLocalCoordinates(tmpPos);
		tmpPos.x-=10;
		tmpPos.y-=10;
		// Shrinks the copy so its scaled width becomes 70/90 of the image width: with scale 0.9
		// the factor is about 0.864.
		this.targetScale=70f/scale/90;
		// Duration grows with vertical distance, 0.45 s per 960 units: a rise of 480 units takes
		// 0.225 s.
		moveDuration=(tmpPos.y-this.getY())*0.00046875002f;//0.45/960
		Action moveAction= Actions.sequence(
				Actions.parallel(
					Actions.moveTo(tmpPos.x, tmpPos.y,moveDuration),
					Actions.scaleTo(targetScale,targetScale,moveDuration)),
					Actions.run(()->{settle(grid);}),Actions.removeActor());
		tileGroup.addAction(moveAction);
	}
	private void settle(GridCell grid){
		grid.attachTile(this);
		this.grid.setCellText(text);
		frame.checkLines(this.grid);
	}

	void returnHome(){
		if(tileGroup==null||grid==null) return;
		// The local copy keeps the cell after this.grid is cleared below; the cell is cleared at
		// once, while the copy is still flying.
		GridCell grid = this.grid;
		tmpPos.set(0,0);
		grid.localToStageCoordinates(tmpPos);
		this.getParent().stageToLocalCoordinates(tmpPos);
		tmpPos.x-=8;
		tmpPos.y-=8;
		UiBuilder.builder.setActor(tileGroup).addToGroup(getParent())
				.setUniformScale(targetScale).setPosition(tmpPos.x,tmpPos.y);
		Action moveAction= Actions.sequence(
				Actions.parallel(
						Actions.moveTo(getX(), getY(),moveDuration),
						Actions.scaleTo(1,1,moveDuration)),
				Actions.run(new Runnable(){
					@Override
					public void run(){
						setVisible(true);
					}
				}),Actions.removeActor());
		UiBuilder.builder.addAction(moveAction);
		grid.clearText();
		grid.detachTile();
		this.grid=null;
	}



}
