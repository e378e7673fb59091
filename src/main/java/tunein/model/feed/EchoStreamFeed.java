/*
 * Feed variant whose creators produce EchoStreamFeed objects and EchoStreamGuideItem senders and
 * children, so JSON and rows handled by AbstractFeed come back as these types.
 */
package tunein.model.feed;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

import tunein.model.common.EchoStreamGuideItem;
import tunein.model.common.GuideItem;

public class EchoStreamFeed extends AbstractFeed {
	private static final String LOG_TAG = EchoStreamFeed.class.getSimpleName();

	/**
	 * Each call returns a new creator that builds a fresh EchoStreamFeed whatever type it is
	 * given.
	 */
	@Override
	public InstanceCreator <AbstractFeed> getAbstractFeedItemInstanceCreator() {
		return new InstanceCreator <AbstractFeed>() {

			@Override
			public AbstractFeed createInstance(Type type) {
				return new EchoStreamFeed();
			}};
	}

	/**
	 * Sender and child items are built as EchoStreamGuideItem instances.
	 */
	@Override
	public InstanceCreator <GuideItem> getGuideItemInstanceCreator() {
		return new InstanceCreator <GuideItem>() {

			@Override
			public GuideItem createInstance(Type type) {
				return new EchoStreamGuideItem();
			}};
	}

	
}
