/*
 * Fluent builder that keeps one current scene2d actor and applies most calls to it, returning
 * itself so that calls chain. Most creating methods build an actor from the Skin, make it current
 * through setActor, then run prepareActor to centre its origin and, for images and labels, to turn
 * touch off. Later calls size, place, tint, and add listeners and actions to whichever actor is
 * current, so call order matters. Placement against the parent needs the actor added to a parent
 * first, and a wrapper such as newGroup replaces the current actor. The path field remembers the
 * last loaded file or text for setAutoName, and the scratch vector is reused by the methods that
 * convert coordinates between parents, while the second half offers short names that forward to
 * these methods.
 */
package app.ui.actor;

import app.util.text.Splitter;
import app.ui.UiBuilder;
import app.ui.skin.Skin;
import app.ui.file.FileUtil;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.listener.CaptureListeners;
import app.ui.actor.group.BackgroundGroup;
import app.ui.actor.group.PackableGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ActorBuilder {

  /**
   * Source of drawables and label styles for every loading method; loadNinePatch also stores the
   * nine-patch it builds back into it under the file path.
   */
  private Skin skin;

  /**
   * Set by setActor to the previous current actor whenever that one was a Group, so it holds the
   * last group that another actor replaced.
   */
  Group group;
  /**
   * The actor the builder calls work on; it is null until the first creating or selecting call,
   * and every method that reads it needs it set.
   */
  private Actor actor;
  /**
   * Last image path, button path or label text, read by setAutoName; newGroup clears it to null.
   */
  private String path;

  public ActorBuilder(Skin skin) {
    this.skin = skin;
  }

  public ActorBuilder prepareActor() {

    // The origin is computed from the current size, so scale and rotation pivot around the middle;
    // after a later resize it stays where it was until centerOrigin is called.
    actor.setOrigin(Align.center);

    // Images and labels let touches pass to what lies below them; addListener, addClickAction and
    // the press effects turn touch back on.
    if (actor instanceof Image || actor instanceof Label) {
      actor.setTouchable(Touchable.disabled);
    }
    return this;
  }

  public ActorBuilder setActor(Actor newActor) {
    // Example: with a Group current, loadImage(...) stores that group in group before switching;
    // with an Image current, newGroup() leaves group as it was.
    Actor old = actor;
    if (old instanceof Group) {
      group = (Group) old;
    }
    actor = newActor;
    return this;
  }

  public Actor getActor() {
    return actor;
  }

  public ActorBuilder addToGroup(Group parent) {
    parent.addActor(actor);
    return this;
  }

  public ActorBuilder addToTable(Table table) {
    table.add(actor);
    return this;
  }

  public ActorBuilder addAction(Action action) {
    actor.addAction(action);
    return this;
  }

  public ActorBuilder newGroup() {
    path = null;
    Group group = new Group();
    // A group made here has transform off, so it draws without its own scale or rotation until
    // setTransformEnabled(true).
    group.setTransform(false);
    setActor(group);
    return this;
  }

  public ActorBuilder addBackedImage(String imgPath) {
    // loadImage makes the image current, then newGroup replaces it with a group sized to the
    // image, and the image is added as the group's child at its own position.
    Image img = loadImage(imgPath)
        .getImage();
    Group group = newGroup()
        .matchSizeOf(img)
        .getGroup();
    group.addActor(img);
    // Centres the group's origin; the image keeps the origin it got when it was loaded.
    prepareActor();
    return this;
  }

  public ActorBuilder addBackedActor(Actor img) {
    // Works like addBackedImage for an actor built elsewhere; the actor's current size fixes the
    // group's size, so size the actor first.
    Group group = newGroup()
        .matchSizeOf(img)
        .getGroup();
    group.addActor(img);
    prepareActor();
    return this;
  }

  public ActorBuilder addImageBackground(String imgPath) {
    Image img = loadImage(imgPath).getImage();
    // The group replaces the image as the current actor and is sized to the image afterwards.
    setActor(new BackgroundGroup(img));
    matchSizeOf(img);
    prepareActor();
    return this;
  }

  public ActorBuilder loadImage(String filePath) {
    // Recording the path here lets setAutoName derive a name from the file.
    this.path = filePath;
    return setImage(skin.loadDrawable(filePath));
  }

  public ActorBuilder setImage(Drawable drawable) {
    // Anonymous Image whose preferred size is its set size once that is non-zero, so Tables and
    // pack() honour setSize instead of the drawable's size; at width or height 0 it falls back to
    // the drawable.
    Image image = new Image(drawable) {
      @Override
      public float getPrefWidth() {
        float width = getWidth();
        if (width != 0) {
          return width;
        }
        return super.getPrefWidth();
      }

      @Override
      public float getPrefHeight() {
        float height = getHeight();
        if (height != 0) {
          return height;
        }
        return super.getPrefHeight();
      }
    };
    // setImage leaves path alone, so an image made from a drawable keeps whatever path the last
    // load recorded.
    setActor(image);
    prepareActor();
    return this;
  }

  public ActorBuilder loadNinePatch(String filePath) {
    this.path = filePath;
    // The skin may already hold a NinePatchDrawable under this path from an earlier call, and in
    // that case it is used as is.
    Drawable drawable = skin.loadDrawable(filePath);
    if (!(drawable instanceof NinePatchDrawable)) {
      // Every ".png" in the path is replaced, so for example "ui/box.png" reads "ui/box.meta".
      final String metaPath = filePath.replace(".png", ".meta");
      // the .meta file holds comma-separated patch sizes: left, right, top, bottom
      final String splittingValues = FileUtil.readFile(metaPath);
      // The file must hold at least four integers, and the drawable must be a
      // TextureRegionDrawable for the cast below.
      final int[] ints = Splitter.splitInts(splittingValues, ",");
      NinePatch ninePatch = new NinePatch(
          ((TextureRegionDrawable) drawable).getRegion(), ints[0], ints[1], ints[2], ints[3]
      );
      drawable = new NinePatchDrawable(ninePatch);
      // Storing the built drawable under the same path makes the next loadNinePatch for this file
      // skip the meta read.
      skin.add(filePath, drawable, Drawable.class);
    }
    return setImage(drawable);
  }

  public ActorBuilder setToggleButton(String normal, String checked) {
    this.path = normal;
    Drawable normalDrawable = skin.loadDrawable(normal);
    Drawable checkedDrawable = skin.loadDrawable(checked);
    // The second argument is the pressed drawable; passing null gives the button no separate
    // pressed look.
    Button button = new Button(normalDrawable, null, checkedDrawable);
    // With this off, setChecked from code fires no ChangeEvent, so change listeners react only to
    // user toggles.
    button.setProgrammaticChangeEvents(false);
    // Transform on lets scale press effects and scale actions show on the button.
    button.setTransform(true);
    setActor(button);
    prepareActor();
    return this;
  }

  public ActorBuilder setLabel(String text, LabelStyle style) {
    // The text is recorded in path, though setAutoName names labels from toString instead.
    path = text;
    Label label = new Label(text, style);
    label.setAlignment(Align.center);
    setActor(label);
    prepareActor();
    return this;
  }

  public ActorBuilder setLabelWithFont(String text, String ttfPath, int fontSize) {
    setLabel(text, skin.getLabelStyle(ttfPath, fontSize));
    return this;
  }

  public ActorBuilder setAutoHeightLabelWithFont(String text, String ttfPath, int fontSize) {
    return setAutoHeightLabel(text, skin.getLabelStyle(ttfPath, fontSize));
  }

  public ActorBuilder setAutoHeightLabel(String text, LabelStyle labelStyle) {
    path = text;
    // Anonymous Label that sets its height to its preferred height on each layout and reports its
    // current width as its preferred width, so the caller must set the width (for example through
    // setWrapWidth) and a Table will not widen it.
    Label label = new Label(text, labelStyle) {

      @Override
      public void layout() {
        super.layout();
        setHeight(getPrefHeight());
      }

      @Override
      public float getPrefWidth() {
        return getWidth();
      }
    };
    setActor(label);
    prepareActor();
    return this;
  }

  public ActorBuilder setLabelAlignment(int labelAlign, int lineAlign) {
    // On any actor that is not a Label, this does nothing.
    if (actor instanceof Label) {
      Label label = (Label) actor;
      label.setAlignment(labelAlign, lineAlign);
    }
    return this;
  }

  public ActorBuilder setLabelAlignmentBoth(int align) {
    return setLabelAlignment(align, align);
  }

  /**
   * turns on wrapping with the given width and fits the height to the text
   */
  public ActorBuilder setWrapWidth(float width, int align) {
    // Wrap goes on before the width is set and the height is read last, because the wrapped
    // preferred height depends on the width; a long text at width 300 gets the height of as many
    // lines as fit in 300.
    if (actor instanceof Label) {
      Label label = (Label) actor;
      label.setWrap(true);
      label.setAlignment(align);
      label.setWidth(width);
      label.setHeight(label.getPrefHeight());
    }
    return this;
  }

  public Image getImage() {
    // Throws ClassCastException if the current actor is not an Image; the three getters below do
    // the same for their types.
    return (Image) actor;
  }

  public Label getLabel() {
    return (Label) actor;
  }

  public Button getButton() {
    return (Button) actor;
  }

  public Group getGroup() {
    return (Group) actor;
  }

  public ActorBuilder packActor() {
    // Widgets, Tables and other Layouts size to their preferred size, and a PackableGroup uses its
    // own pack; any other actor is left as is.
    if (actor instanceof Layout) {
      ((Layout) actor).pack();
    } else if (actor instanceof PackableGroup) {
      ((PackableGroup) actor).pack();
    }
    return this;
  }

  public ActorBuilder setScrollPane(Actor widget) {
    // There is no prepareActor here, so the pane keeps the default origin and stays touchable, and
    // the widget passed in becomes its content.
    final ScrollPane scrollPane = new ScrollPane(widget);
    // A fling keeps scrolling for half a second.
    scrollPane.setFlingTime(0.5f);
    setActor(scrollPane);
    return this;
  }

  public ActorBuilder fillScreen() {
    // Uses the screen size held by UiBuilder, not the parent's size.
    actor.setSize(UiBuilder.screenWidth, UiBuilder.screenHeight);
    return this;
  }

  /**
   * scales the size, keeping the aspect ratio, until the actor covers the screen
   */
  public ActorBuilder coverScreen() {
    // Example: a 720x1280 screen and a 360x800 actor give rates 2 and 1.6, and the larger rate, 2,
    // makes the actor 720x1600, which covers both dimensions.
    float ww = UiBuilder.screenWidth;
    float wh = UiBuilder.screenHeight;
    float rateW = ww / actor.getWidth();
    float rateH = wh / actor.getHeight();
    float rate = Math.max(rateW, rateH);
    scaleSize(rate);
    return this;
  }

  public ActorBuilder fitBackground() {
    Actor bg = actor;
    // Only an actor smaller than the screen in width or height is scaled up; a larger one keeps
    // its size.
    if (bg.getWidth() < UiBuilder.screenWidth || bg.getHeight() < UiBuilder.screenHeight) {
      coverScreen();
    }

    // Needs a parent, and the actor is centred horizontally in it.
    centerXInParent();

    final Group p = bg.getParent();
    // Setting y to minus the parent's y puts the actor's bottom at y = 0 of the parent's own
    // parent; for example, a parent at y=200 gives y=-200.
    bg.setY(-p.getY());

    return this;
  }

  public ActorBuilder moveToParentOrigin() {
    final Actor bg = getActor();
    final Group p = bg.getParent();
    // Example: a parent at (100, 50) and an actor at (10, 10) give (-90, -40), which cancels the
    // parent's offset.
    bg.moveBy(-p.getX(), -p.getY());
    return this;
  }

  public ActorBuilder setWidth(float width) {
    actor.setWidth(width);
    return this;
  }

  public ActorBuilder setSize(float width, float height) {
    actor.setSize(width, height);
    return this;
  }

  public ActorBuilder scaleSize(float xy) {
    // Resizes rather than scales, so no transform is needed and the scale stays as it was; for
    // example, 200x100 at 1.5 becomes 300x150.
    float w = (actor.getWidth() * xy);
    float h = (actor.getHeight() * xy);
    actor.setSize(w, h);
    return this;
  }

  public ActorBuilder setUniformScale(float xy) {
    // Sets the scale without enabling transform, unlike scale(float), so a Group with transform
    // off will not draw it.
    actor.setScale(xy);
    return this;
  }

  public ActorBuilder setScale(float x, float y) {
    actor.setScale(x, y);
    return this;
  }

  public ActorBuilder matchSizeOf(Actor target) {
    // The current actor takes the target's size; matchSizeTo below works the other way round.
    actor.setSize(target.getWidth(), target.getHeight());
    return this;
  }

  public ActorBuilder matchSizeTo(Actor other) {
    other.setSize(actor.getWidth(), actor.getHeight());
    return this;
  }

  public ActorBuilder hide() {
    actor.setVisible(false);
    return this;
  }

  public ActorBuilder show() {
    actor.setVisible(true);
    return this;
  }

  public ActorBuilder remove() {
    // Detaches the actor from its parent but keeps it current, so it can be added elsewhere.
    actor.remove();
    return this;
  }

  public ActorBuilder sendToBack() {
    actor.toBack();
    return this;
  }

  public ActorBuilder setZIndex(int zIndex) {
    actor.setZIndex(zIndex);
    return this;
  }

  public ActorBuilder setX(float x) {
    actor.setX(x);
    return this;
  }

  public ActorBuilder setY(float y) {
    actor.setY(y);
    return this;
  }

  public ActorBuilder setXAligned(float x, int align) {
    // x refers to the point of the actor that align names; for example, Align.right puts the
    // actor's right edge at x.
    actor.setX(x, align);
    return this;
  }

  public ActorBuilder setYAligned(float y, int align) {
    actor.setY(y, align);
    return this;
  }

  public ActorBuilder moveBy(float x, float y) {
    actor.moveBy(x, y);
    return this;
  }

  public ActorBuilder setPosition(float x, float y) {
    actor.setPosition(x, y);
    return this;
  }

  public ActorBuilder setPositionCentered(float x, float y) {
    actor.setPosition(x, y, Align.center);
    return this;
  }

  public ActorBuilder positionAt(Actor target) {
    // With the same parent, the target's x and y already share the actor's coordinate space and
    // are copied directly.
    if (target.getParent() == actor.getParent()) {
      actor.setPosition(target.getX(), target.getY());
    } else {
      // Converts the target's own origin, its bottom-left corner, into the current actor's parent
      // space through the shared scratch vector; the conversion passes through stage coordinates.
      scratch.setZero();
      target.localToActorCoordinates(actor.getParent(), scratch);
      actor.setPosition(scratch.x, scratch.y);
    }
    return this;
  }

  public ActorBuilder alignToActor(Actor target, int align) {
    if (target.getParent() == actor.getParent()) {
      // The target's align point, for example its centre, becomes the same align point of the
      // current actor.
      actor.setPosition(target.getX(align), target.getY(align), align);
    } else {
      // The point starts in the target's parent space and is carried into the current actor's
      // parent space.
      scratch.set(target.getX(align), target.getY(align));
      target.getParent()
          .localToActorCoordinates(actor.getParent(), scratch);
      actor.setPosition(scratch.x, scratch.y, align);
    }
    return this;
  }

  public ActorBuilder centerOn(Actor target) {
    alignToActor(target, Align.center);
    return this;
  }

  public ActorBuilder alignXToActor(Actor target, float x) {
    // Works in the current actor's parent space with no conversion, so the target should share
    // that parent. Example: with the target at x=100 and width 50, x=10 sets the left edge to 160,
    // x=0 sets it to 100, and x=-10 puts the right edge at 90.
    if (x > 0) {
      //  to right
      actor.setX(target.getX(Align.right) + x);
    } else if (x == 0) {
      // same left x
      actor.setX(target.getX());
    } else {
      // to left
      actor.setX(target.getX() + x, Align.right);
    }
    return this;
  }

  public ActorBuilder alignYToActor(Actor target, float y) {
    // Vertical counterpart of alignXToActor: with the target at y=100 and height 40, y=10 puts the
    // bottom at 150 and y=-10 puts the top at 90.
    if (y > 0) {
      //  to top
      actor.setY(target.getY(Align.top) + y);
    } else if (y == 0) {
      // same bottom y
      actor.setY(target.getY());
    } else {
      // to bottom
      actor.setY(target.getY() + y, Align.top);
    }
    return this;
  }

  public ActorBuilder centerInParent() {
    // Needs a parent; for example, a 400x300 parent puts the actor's centre at (200, 150) whatever
    // its size.
    actor.setPosition(
        actor.getParent()
            .getWidth() / 2,
        actor.getParent()
            .getHeight() / 2,
        Align.center
    );
    return this;
  }

  public ActorBuilder centerXInParent() {
    // Only x changes; for example, a parent 400 wide and an actor 100 wide give x=150.
    actor.setX(
        actor.getParent()
            .getWidth() / 2 - actor.getWidth() / 2
    );
    return this;
  }

  public ActorBuilder centerYInParent() {
    actor.setY(
        actor.getParent()
            .getHeight() / 2 - actor.getHeight() / 2
    );
    return this;
  }

  public ActorBuilder setYRatio(float rateY) {
    // The ratio is of the parent's height and places the bottom edge; for example, 0.25 of 800
    // gives y=200.
    actor.setY(
        actor.getParent()
            .getHeight() * rateY
    );
    return this;
  }

  public ActorBuilder topLeftInParent() {
    final Group p = actor.getParent();
    // Combining Align.left and Align.top makes (0, parent height) the actor's top-left corner.
    actor.setPosition(0, p.getHeight(), Align.left | Align.top);
    return this;
  }

  public ActorBuilder topRightInParent() {
    final Group p = actor.getParent();
    actor.setPosition(p.getWidth(), p.getHeight(), Align.right | Align.top);
    return this;
  }

  public ActorBuilder topCenterInParent() {
    final Group p = actor.getParent();
    actor.setPosition(p.getWidth() / 2, p.getHeight(), Align.top);
    return this;
  }

  public ActorBuilder bottomCenterInParent() {
    final Group p = actor.getParent();
    actor.setPosition(p.getWidth() / 2, 0, Align.bottom);
    return this;
  }

  public ActorBuilder rightCenterInParent() {
    final Group p = actor.getParent();
    actor.setPosition(p.getWidth(), p.getHeight() / 2, Align.right);
    return this;
  }

  public ActorBuilder bottomLeftInParent() {
    // Needs no parent size, so it also works before the actor is added.
    actor.setPosition(0, 0);
    return this;
  }

  public ActorBuilder bottomRightInParent() {
    final Group p = actor.getParent();
    actor.setPosition(p.getWidth(), 0, Align.right | Align.bottom);
    return this;
  }

  public ActorBuilder setTransformEnabled(boolean trans) {
    // Only Groups have transform; other actors are left as they are.
    if (actor instanceof Group) {
      ((Group) actor).setTransform(trans);
    }
    return this;
  }

  public ActorBuilder setUserObject(Object userObj) {
    actor.setUserObject(userObj);
    return this;
  }

  public ActorBuilder setOrigin(float x, float y) {
    actor.setOrigin(x, y);
    return this;
  }

  public ActorBuilder centerOrigin() {
    actor.setOrigin(Align.center);
    return this;
  }

  public ActorBuilder setAutoName() {
    // Every name starts with "l-": labels use toString, images and buttons use the last segment of
    // path ("ui/icons/play.png" gives "l-play.png"), and anything else uses its class's simple
    // name.
    String name;
    if (actor instanceof Label) {
      name = "l-" + actor.toString();
    } else if (actor instanceof Image || actor instanceof Button) {
      // A path with no '/' or only a leading one keeps its whole text.
      final int i = path.lastIndexOf("/");
      if (i > 0) {
        name = "l-" + path.substring(i + 1);
      } else {
        name = "l-" + path;
      }
    } else {
      name = "l-" + actor.getClass()
          .getSimpleName();
    }
    actor.setName(name);
    return this;
  }

  public ActorBuilder setAlpha(float alpha) {
    // Changes only the alpha of the actor's own color, keeping its red, green and blue.
    actor.getColor().a = alpha;
    return this;
  }

  public ActorBuilder setColor(Color color) {
    actor.setColor(color);
    return this;
  }

  /**
   * set color parsed from a hex string by LibGDX's Color.valueOf
   */
  public ActorBuilder setColorFromName(String colorName) {
    actor.setColor(Color.valueOf(colorName));
    return this;
  }

  public ActorBuilder addListener(EventListener listener) {
    // Touch is turned on first because prepareActor disables it on images and labels, which would
    // keep the listener from receiving input.
    enableTouch();
    actor.addListener(listener);
    return this;
  }

  public ActorBuilder addClickAction(Runnable runnable) {
    enableTouch();
    // The runnable is wrapped in an ActorClickListener.
    actor.addListener(new ActorClickListener(runnable));
    return this;
  }

  public ActorBuilder enableTouch() {
    actor.setTouchable(Touchable.enabled);
    return this;
  }

  public ActorBuilder disableTouch() {
    actor.setTouchable(Touchable.disabled);
    return this;
  }

  public ActorBuilder addPressEffect() {
    enableTouch();
    // Capture listeners see the event on its way down, before normal listeners, and the
    // CaptureListeners instance is shared by every actor it is added to.
    actor.addCaptureListener(CaptureListeners.pressEffect);
    return this;
  }

  public ActorBuilder addFadePressEffect() {
    enableTouch();
    actor.addCaptureListener(CaptureListeners.fadePressEffect);
    return this;
  }

  // groups need transform enabled for the effect to be drawn
  public ActorBuilder addScalePressEffect() {
    enableTouch();
    actor.addCaptureListener(CaptureListeners.scalePressEffect);
    if (actor instanceof Group) {
      ((Group) actor).setTransform(true);
    }
    return this;
  }

  public ActorBuilder addHorizontalScalePressEffect() {
    enableTouch();
    // Same as addScalePressEffect, with the horizontal listener.
    actor.addCaptureListener(CaptureListeners.horizontalScalePressEffect);
    if (actor instanceof Group) {
      ((Group) actor).setTransform(true);
    }
    return this;
  }

  // copy Actor: images, labels and (empty) groups of the same size
  public ActorBuilder copyActor(Actor target) {
    // Only the look is copied, not position, listeners or children; an Image copy shares the
    // drawable and a Label copy shares the style.
    Actor copy = null;
    if (target instanceof Image) {
      final Image img = (Image) target;
      copy = new Image(img.getDrawable());
    } else if (target instanceof Label) {
      final Label label = (Label) target;
      copy = new Label(label.getText(), label.getStyle());
    } else if (target instanceof Group) {
      final Group group = new Group();
      group.setTransform(false);
      group.setSize(target.getWidth(), target.getHeight());
      copy = group;
    }
    // Any other actor type leaves copy null, so the current actor stays as it was.
    if (copy != null) {
      setActor(copy);
      prepareActor();
      copy.setName(target.getName());
    }
    return this;
  }

  public ActorBuilder enableDebug() {
    actor.setDebug(true);
    return this;
  }

  // set dim so to not allow user interact actors below
  public ActorBuilder setDimOverlay() {
    // The skin drawable named "black" becomes the current actor, replacing the previous one, and
    // touch is turned back on after loadImage disabled it.
    loadImage("black")
        .fillScreen()
        .setAlpha(0.5f)
        .enableTouch();
    return this;
  }

  // ---------------------------------------------------------------------------------------------
  // The builder vocabulary of the game screens. Each behaviour is written once; other names
  // for the same behaviour are one-line delegates.

  // Creating actors (each becomes the current actor)

  public ActorBuilder image(String imgPath) {
    return loadImage(imgPath);
  }

  /** A group sized to the image, holding it as child 0; the group becomes current. */
  public ActorBuilder wrapImage(Image img) {
    // A PackableGroup rather than a plain Group, so that pack() later uses its own pack.
    PackableGroup box = new PackableGroup();
    box.setTransform(false);
    box.setSize(img.getWidth(), img.getHeight());
    // The image is moved to the group's origin so that it lines up with the group's bounds.
    img.setPosition(0, 0);
    box.addActor(img);
    setActor(box);
    prepareActor();
    return this;
  }

  public ActorBuilder imageGroup(String imgPath) {
    // loadImage makes the image current only briefly, because wrapImage replaces it with the
    // group.
    return wrapImage(loadImage(imgPath).getImage());
  }

  public ActorBuilder sprite(String imgPath) {
    return imageGroup(imgPath);
  }

  public ActorBuilder frame(String imgPath) {
    return imageGroup(imgPath);
  }

  /** A button face drawn as the group's background, so clearChildren() keeps it. */
  public ActorBuilder button(String imgPath) {
    return addImageBackground(imgPath);
  }

  public ActorBuilder buttonGroup(String imgPath) {
    return addImageBackground(imgPath);
  }

  public ActorBuilder label(String text, String ttfPath, int fontSize) {
    return setLabelWithFont(text, ttfPath, fontSize);
  }

  public ActorBuilder text(String text, String ttfPath, int fontSize) {
    return setLabelWithFont(text, ttfPath, fontSize);
  }

  /** Puts the label in a group of its size with transform on, so scale actions show. */
  public ActorBuilder wrapLabel(Label label) {
    // The label's current size fixes the group's size.
    return addBackedActor(label).setTransformEnabled(true);
  }

  public ActorBuilder panel() {
    return newGroup();
  }

  /** An empty group as wide as the screen. */
  public ActorBuilder spacer() {
    // The height stays 0.
    return newGroup().setWidth(UiBuilder.screenWidth);
  }

  /** An empty group that swallows touches, e.g. behind a dialog. */
  public ActorBuilder createBlank() {
    // Touches reach a group only inside its bounds, which start at 0x0 here, so it needs a size
    // before it blocks anything.
    return newGroup().enableTouch();
  }

  public ActorBuilder dimLayer() {
    return setDimOverlay();
  }

  public ActorBuilder background() {
    return setDimOverlay();
  }

  public ActorBuilder pattern() {
    return setDimOverlay();
  }

  // Selecting an existing actor

  public ActorBuilder wrap(Actor existing) {
    // Selects the actor without preparing it, so its origin and touch settings stay as they are.
    return setActor(existing);
  }

  public ActorBuilder use(Actor existing) {
    return setActor(existing);
  }

  // The current actor, as the type the caller expects

  public Actor lastActor() {
    return actor;
  }

  public Group lastGroup() {
    return getGroup();
  }

  public Group group() {
    return getGroup();
  }

  public Image lastImage() {
    return getImage();
  }

  public Image imageActor() {
    return getImage();
  }

  public Image asImage() {
    return getImage();
  }

  public Image toImage() {
    return getImage();
  }

  public Label lastLabel() {
    return getLabel();
  }

  public Label takeLabel() {
    return getLabel();
  }

  public Label labelActor() {
    return getLabel();
  }

  // Adding to a parent

  public ActorBuilder addTo(Group parent) {
    return addToGroup(parent);
  }

  public ActorBuilder into(Group parent) {
    return addToGroup(parent);
  }

  public ActorBuilder addToStage() {
    // Needs the actor already on a stage; re-adding it moves it to the top of the stage's root
    // group and keeps its local x and y.
    actor.getStage().addActor(actor);
    return this;
  }

  public ActorBuilder addChild(Actor child) {
    // Adds to the current group, which stays current; this throws if the current actor is not a
    // Group.
    getGroup().addActor(child);
    return this;
  }

  public ActorBuilder addCell(Table table) {
    return addToTable(table);
  }

  public ActorBuilder inTable(Table table) {
    return addToTable(table);
  }

  public ActorBuilder inCell(Table table) {
    return addToTable(table);
  }

  // Placement is against the PARENT (the group added to): the named corner/edge meets the parent's;
  // offset(dx, dy) then moves by +x right, +y up, so inward is -dx/-dy from right/top, + from left/bottom.

  public ActorBuilder center() {
    return centerInParent();
  }

  public ActorBuilder alignCenter() {
    return centerInParent();
  }

  public ActorBuilder centerInBox() {
    return centerInParent();
  }

  public ActorBuilder centerX() {
    return centerXInParent();
  }

  public ActorBuilder alignCenterX() {
    return centerXInParent();
  }

  public ActorBuilder middle() {
    return centerYInParent();
  }

  public ActorBuilder top() {
    return topCenterInParent();
  }

  public ActorBuilder topCenter() {
    return topCenterInParent();
  }

  public ActorBuilder alignTop() {
    return topCenterInParent();
  }

  public ActorBuilder alignTopCenter() {
    return topCenterInParent();
  }

  /** top centre, margin below the parent's top */
  public ActorBuilder alignTop(float margin) {
    // Example: a parent 800 high and a margin of 20 put the actor's top at 780.
    return topCenterInParent().moveBy(0, -margin);
  }

  public ActorBuilder bottom() {
    return bottomCenterInParent();
  }

  public ActorBuilder bottomCenter() {
    return bottomCenterInParent();
  }

  public ActorBuilder alignBottom() {
    return bottomCenterInParent();
  }

  public ActorBuilder pinBottom() {
    return bottomCenterInParent();
  }

  /** bottom centre, margin above the parent's bottom */
  public ActorBuilder bottom(float margin) {
    // The actor is centred horizontally with its bottom at margin.
    return bottomCenterInParent().setY(margin);
  }

  public ActorBuilder bottomMargin(float margin) {
    // Only y changes, and x stays wherever it was.
    return setY(margin);
  }

  public ActorBuilder topLeft() {
    return topLeftInParent();
  }

  public ActorBuilder alignTopLeft() {
    return topLeftInParent();
  }

  public ActorBuilder alignLeftTop() {
    return topLeftInParent();
  }

  public ActorBuilder cornerTopLeft() {
    return topLeftInParent();
  }

  public ActorBuilder topRight() {
    return topRightInParent();
  }

  public ActorBuilder alignTopRight() {
    return topRightInParent();
  }

  public ActorBuilder alignRightTop() {
    return topRightInParent();
  }

  public ActorBuilder cornerTopRight() {
    return topRightInParent();
  }

  public ActorBuilder alignBottomLeft() {
    return bottomLeftInParent();
  }

  public ActorBuilder alignBottomRight() {
    return bottomRightInParent();
  }

  /** left edge, centred vertically */
  public ActorBuilder leftCenter() {
    actor.setPosition(0, actor.getParent().getHeight() / 2, Align.left);
    return this;
  }

  public ActorBuilder alignLeft() {
    return leftCenter();
  }

  public ActorBuilder right() {
    return rightCenterInParent();
  }

  public ActorBuilder alignRight() {
    return rightCenterInParent();
  }

  public ActorBuilder alignRightEdge() {
    return rightCenterInParent();
  }

  /** Moves the actor n inward from each parent edge it touches. */
  public ActorBuilder margin(float n) {
    // Example: in a parent 400 wide, an actor at x=0 moves n right and one whose right edge is at
    // 400 or beyond moves n left, and the left test wins when both hold; bottom and top work the
    // same way.
    Group p = actor.getParent();
    float dx = 0, dy = 0;
    if (actor.getX() <= 0) {
      dx = n;
    } else if (actor.getX(Align.right) >= p.getWidth()) {
      dx = -n;
    }
    if (actor.getY() <= 0) {
      dy = n;
    } else if (actor.getY(Align.top) >= p.getHeight()) {
      dy = -n;
    }
    return moveBy(dx, dy);
  }

  /** horizontally by align (left, center, right) in the parent, bottom at y */
  public ActorBuilder anchor(int align, float y) {
    // Example: a parent 400 wide and an actor 100 wide leave 300 free, so left gives 0, right 300
    // and centre 150.
    float free = actor.getParent().getWidth() - actor.getWidth();
    float x = Align.isLeft(align) ? 0 : Align.isRight(align) ? free : free / 2;
    return setPosition(x, y);
  }

  /** size and position of the parent */
  public ActorBuilder fillParent() {
    Group p = actor.getParent();
    actor.setBounds(0, 0, p.getWidth(), p.getHeight());
    return this;
  }

  public ActorBuilder fill() {
    return fillParent();
  }

  public ActorBuilder stretch() {
    return fillParent();
  }

  public ActorBuilder fullScreen() {
    return fillScreen();
  }

  public ActorBuilder fillWidth() {
    // x is set first so that the width taken from the parent starts at its left edge.
    actor.setX(0);
    return setWidth(actor.getParent().getWidth());
  }

  /** Shrinks the actor (keeping its aspect) if it is larger than its parent, then centres it. */
  public ActorBuilder fit() {
    Group p = actor.getParent();
    // Example: a 400x300 parent and an 800x300 actor give rates 0.5 and 1, so 0.5 makes the actor
    // 400x150; a smaller actor gets rate 1 and keeps its size.
    float rate = Math.min(1, Math.min(p.getWidth() / actor.getWidth(), p.getHeight() / actor.getHeight()));
    return scaleSize(rate).centerInParent();
  }

  // Position and offsets

  public ActorBuilder offset(float dx, float dy) {
    return moveBy(dx, dy);
  }

  public ActorBuilder offsetY(float dy) {
    return moveBy(0, dy);
  }

  public ActorBuilder y(float y) {
    return setY(y);
  }

  public ActorBuilder yAlign(float y, int align) {
    return setYAligned(y, align);
  }

  public ActorBuilder at(float x, float y) {
    return setPosition(x, y);
  }

  public ActorBuilder pos(float x, float y) {
    return setPosition(x, y);
  }

  /** the actor's centre at x, y */
  public ActorBuilder placeAt(float x, float y) {
    return setPositionCentered(x, y);
  }

  // Placement against another actor, which may have another parent

  /** the point align of the other actor, in the current actor's parent space */
  private Vector2 pointOf(Actor target, int align) {
    // Returns the shared scratch vector, so read it before the next call that uses scratch; the
    // target needs a parent.
    scratch.set(target.getX(align), target.getY(align));
    if (target.getParent() != actor.getParent()) {
      target.getParent().localToActorCoordinates(actor.getParent(), scratch);
    }
    return scratch;
  }

  public ActorBuilder alignWith(Actor target) {
    return centerOn(target);
  }

  public ActorBuilder attachTo(Actor target) {
    return centerOn(target);
  }

  public ActorBuilder placeOn(Actor target) {
    return centerOn(target);
  }

  public ActorBuilder placeOver(Actor target) {
    return centerOn(target);
  }

  public ActorBuilder alignAbove(Actor target) {
    return positionAt(target);
  }

  public ActorBuilder moveFrom(Actor target) {
    return positionAt(target);
  }

  /** same vertical centre as the other actor */
  public ActorBuilder alignY(Actor target) {
    // Only the vertical centre moves to the target's, and x is kept.
    actor.setY(pointOf(target, Align.center).y, Align.center);
    return this;
  }

  /** left edge gap right of the other actor's right edge */
  public ActorBuilder rightOf(Actor target, float gap) {
    // Example: a target right edge at 250 and a gap of 10 put the left edge at 260, with y
    // unchanged.
    actor.setX(pointOf(target, Align.right).x + gap);
    return this;
  }

  /** right of the other actor with the gap, on the same bottom line */
  public ActorBuilder placeAfter(Actor target, float gap) {
    Vector2 p = pointOf(target, Align.bottomRight);
    // The actor's bottom-left corner meets the target's bottom-right corner, shifted right by gap.
    actor.setPosition(p.x + gap, p.y);
    return this;
  }

  public ActorBuilder alignAfter(Actor target, float gap) {
    return placeAfter(target, gap);
  }

  /** top edge gap below the other actor's bottom edge */
  public ActorBuilder alignBelow(Actor target, float gap) {
    // Example: a target bottom at 200 and a gap of 10 put the actor's top at 190.
    actor.setY(pointOf(target, Align.bottom).y - gap, Align.top);
    return this;
  }

  public ActorBuilder below(Actor target) {
    return alignBelow(target, 0);
  }

  public ActorBuilder alignTo(Actor target, float y) {
    return alignYToActor(target, y);
  }

  // Size

  public ActorBuilder size(float width, float height) {
    return setSize(width, height);
  }

  public ActorBuilder sizeFrom(Actor target) {
    return matchSizeOf(target);
  }

  public ActorBuilder sameSize(Actor target) {
    return matchSizeOf(target);
  }

  public ActorBuilder sizeTo(Actor other) {
    return matchSizeTo(other);
  }

  public ActorBuilder copySizeTo(Actor other) {
    return matchSizeTo(other);
  }

  /** Packs a Layout or PackableGroup; a plain Group is sized to its children. */
  public ActorBuilder pack() {
    // A plain Group is measured by PackableGroup.fitToChildren; a non-Layout actor that is not a
    // Group throws in getGroup.
    if (actor instanceof Layout || actor instanceof PackableGroup) {
      return packActor();
    }
    PackableGroup.fitToChildren(getGroup());
    return this;
  }

  public ActorBuilder fitContent() {
    return pack();
  }

  // Scale, origin, transform. A group draws its scale only with transform on.

  public ActorBuilder scale(float xy) {
    return scale(xy, xy);
  }

  public ActorBuilder scale(float x, float y) {
    // Transform goes on before scaling so that a Group shows the scale; setScale(x, y) and
    // setUniformScale skip this step.
    return setTransformEnabled(true).setScale(x, y);
  }

  public ActorBuilder setScale(float xy) {
    return scale(xy);
  }

  /** start scale of a scale-up animation */
  public ActorBuilder scaleIn(float xy) {
    return scale(xy);
  }

  /** ready for scale/rotate actions (a group draws them only with transform on) */
  public ActorBuilder startAnimation() {
    return setTransformEnabled(true);
  }

  public ActorBuilder originCenter() {
    return centerOrigin();
  }

  public ActorBuilder anchor(int align) {
    // Sets the origin, not the position, to the align point; for example, Align.bottomLeft makes
    // scale and rotation pivot at that corner.
    actor.setOrigin(align);
    return this;
  }

  public ActorBuilder transform(boolean on) {
    return setTransformEnabled(on);
  }

  public ActorBuilder setClip(boolean clip) {
    // Any actor other than a Table must be a PackableGroup, or the cast fails.
    if (actor instanceof Table) {
      ((Table) actor).setClip(clip);
    } else {
      ((PackableGroup) actor).setClip(clip);
    }
    return this;
  }

  // Look

  public ActorBuilder color(Color color) {
    return setColor(color);
  }

  public ActorBuilder tint(Color color) {
    return setColor(color);
  }

  public ActorBuilder color(String hex) {
    return setColorFromName(hex);
  }

  public ActorBuilder colorHex(String hex) {
    return setColorFromName(hex);
  }

  public ActorBuilder tint(String hex) {
    return setColorFromName(hex);
  }

  public ActorBuilder tintHex(String hex) {
    return setColorFromName(hex);
  }

  public ActorBuilder alpha(float alpha) {
    return setAlpha(alpha);
  }

  public ActorBuilder alphaTo(float alpha) {
    return setAlpha(alpha);
  }

  public ActorBuilder visible(boolean visible) {
    actor.setVisible(visible);
    return this;
  }

  public ActorBuilder zIndex(int z) {
    return setZIndex(z);
  }

  public ActorBuilder zOrder(int z) {
    return setZIndex(z);
  }

  // Label text layout

  public ActorBuilder align(int align) {
    return setLabelAlignmentBoth(align);
  }

  public ActorBuilder setWrapAlign(int align) {
    return setLabelAlignmentBoth(align);
  }

  public ActorBuilder wrap(float width, int align) {
    return setWrapWidth(width, align);
  }

  public ActorBuilder lineWrap(float width, int align) {
    return setWrapWidth(width, align);
  }

  public ActorBuilder setWrap(float width, int align) {
    return setWrapWidth(width, align);
  }

  /** wraps at width, keeping the label's alignment and its centre */
  public ActorBuilder wrapWidth(float width) {
    // The centre is read before the width changes; for example, a centre at x=200 and a new width
    // of 300 leave x at 50. The actor must be a Label.
    float cx = actor.getX(Align.center);
    setWrapWidth(width, getLabel().getLabelAlign());
    actor.setX(cx, Align.center);
    return this;
  }

  // Touch and input

  /** touchable, with the scale press feedback */
  public ActorBuilder clickable() {
    return addScalePressEffect();
  }

  /** touchable, with the darkening press feedback */
  public ActorBuilder pressable() {
    return addPressEffect();
  }

  public ActorBuilder touchable() {
    return enableTouch();
  }

  public ActorBuilder touchable(boolean on) {
    return on ? enableTouch() : disableTouch();
  }

  /** true: the actor takes every touch on it, so nothing below gets it */
  public ActorBuilder modal(boolean on) {
    return touchable(on);
  }

  public ActorBuilder noTouch() {
    return disableTouch();
  }

  public ActorBuilder untouchable() {
    return disableTouch();
  }

  public ActorBuilder clearListeners() {
    // Removes the actor's listeners but leaves its touchable setting as it is.
    actor.clearListeners();
    return this;
  }

  public ActorBuilder onClick(Runnable runnable) {
    return addClickAction(runnable);
  }

  public ActorBuilder onTap(Runnable runnable) {
    return addClickAction(runnable);
  }

  public ActorBuilder onClick(EventListener listener) {
    return addListener(listener);
  }

  public ActorBuilder onTap(EventListener listener) {
    return addListener(listener);
  }

  public ActorBuilder listen(EventListener listener) {
    return addListener(listener);
  }

  public ActorBuilder listener(EventListener listener) {
    return addListener(listener);
  }

  public ActorBuilder clickListener(EventListener listener) {
    return addListener(listener);
  }

  public ActorBuilder addClickListener(EventListener listener) {
    return addListener(listener);
  }

  // Actions and user object

  public ActorBuilder run(Action action) {
    return addAction(action);
  }

  public ActorBuilder runAction(Action action) {
    return addAction(action);
  }

  public ActorBuilder act(Action action) {
    return addAction(action);
  }

  public ActorBuilder action(Action action) {
    return addAction(action);
  }

  public ActorBuilder animate(Action action) {
    return addAction(action);
  }

  public ActorBuilder userObject(Object userObj) {
    return setUserObject(userObj);
  }

  public ActorBuilder setData(Object userObj) {
    return setUserObject(userObj);
  }

  /**
   * Shared by positionAt, alignToActor and pointOf so that no vector is allocated per call, and
   * each call overwrites it.
   */
  final Vector2 scratch = new Vector2();
}
