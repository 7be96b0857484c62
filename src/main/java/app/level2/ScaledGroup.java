/*
 * Scales content without making the outer group transform. Children go into an inner transform
 * group. setScale resizes the outer group to the scaled size and scales the inner group about its
 * centre.
 */
package app.level2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

/**
 * 缩放的组 - 用于将普通维度的行组适合缩放后的显示区域.
 * <br>
 * <br>使用内部容纳器的方式，不必深入重写draw检测逻辑
 * <br>
 */
public class ScaledGroup extends Group {

	// 关键所在，Transform类型的内部组
	private final Group contentGroup;

	public ScaledGroup() {
		this.contentGroup = new Group();
		setTransform(false);
		contentGroup.setTransform(true); // 图片存储在内部组

		addActor(contentGroup);
	}

	@Override
	public void addActor(Actor actor) {
		// 内部组添加到自身，其它 Actor 添加到内部组
		if (actor == contentGroup) {
			super.addActor(actor);
		} else {
			contentGroup.addActor(actor);
		}
	}

	@Override
	public void setScale(float scale) {
		// 修改自己的尺寸，因为需要以内容尺寸 * scale
		float newW = getWidth() * scale;
		float newH = getHeight() * scale;
		setSize(newW, newH);

		//对外的缩放体现在给内部Group设置缩放
		contentGroup.setScale(scale);

		contentGroup.setOrigin(Align.center);
	}

	@Override
	protected void sizeChanged() {
		// 内部组的尺寸与自身一致
		contentGroup.setSize(getWidth(), getHeight());
	}

}
