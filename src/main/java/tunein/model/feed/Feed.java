/*
 * Default feed variant whose creators make Feed objects and FeedGuideItem senders and children;
 * AbstractFeed builds its content URIs through Feed.buildContentUri.
 */
package tunein.model.feed;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

import tunein.model.common.FeedGuideItem;
import tunein.model.common.GuideItem;

public class Feed extends AbstractFeed {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = Feed.class.getSimpleName();

	
	/**
	 * Each call returns a new creator that makes a fresh Feed, whatever type Gson passes in.
	 */
	@Override
	public InstanceCreator <AbstractFeed> getAbstractFeedItemInstanceCreator() {
		return new InstanceCreator <AbstractFeed>() {

			@Override
			public AbstractFeed createInstance(Type type) {
				return new Feed();
			}};
	}

	/**
	 * Sender and child items are built as FeedGuideItem instances.
	 */
	@Override
	public InstanceCreator <GuideItem> getGuideItemInstanceCreator() {
		return new InstanceCreator <GuideItem>() {

			@Override
			public GuideItem createInstance(Type type) {
				return new FeedGuideItem();
			}};
	}

}
