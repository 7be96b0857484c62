package app.calvera.ui;

/**
 * 收藏
 */
public interface CollectListener {

    /**
     * 收藏变更
     *
     * @param isCollect 是否收藏
     */
    void onCollectChanged(boolean isCollect);
}
