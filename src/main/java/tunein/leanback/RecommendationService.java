/*
 * Publishes up to five recommendation notifications. Each run fetches explore data, picks random
 * groups, and takes each category's first child when it is a station or program. For each pick it
 * downloads artwork, falling back to a bundled drawable. It builds a notification whose
 * PendingIntent reopens LeanBackActivity with a "tune:<guideId>" action and a title extra. The
 * notification is posted under an id derived from the guide id. RecommendationReader does the
 * blocking fetch, Gson parsing and random selection on the IntentService worker thread.
 */
package tunein.leanback;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import tunein.library.R;
import tunein.library.common.Globals;
import tunein.model.common.GuideItem;
import tunein.model.explore.ExploreResponseModel;
import tunein.network.Network;
import tunein.network.NetworkBuffer;
import tunein.network.requestfactory.ExploreRequestFactory;

/**
 * Service for running the recommendation engine and pushing out notifications
 */

public class RecommendationService extends IntentService {

  private NotificationManager mNotificationManager;

  public RecommendationService() {
    super("RecommendationService");
  }

  /**
   * Every item uses request code 0, but the action differs per guide id, so each item gets its own
   * PendingIntent. FLAG_UPDATE_CURRENT refreshes the title extra when an item recurs.
   */
  private PendingIntent buildPendingIntent(GuideItem item) {
    Intent intent = new Intent(this, LeanBackActivity.class);
    intent.setAction("tune:" + item.getGuideId());
    intent.putExtra("title", item.getTitle());
    return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /* IntentService */

  @Override protected void onHandleIntent(Intent intent) {

    Log.d("RecommendationService", "Updating recommendation cards");

    if (mNotificationManager == null) {
      mNotificationManager =
          (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    final Context context = getApplicationContext();
    final RecommendationBuilder builder = new RecommendationBuilder().setContext(context)
        .setSmallIcon(R.drawable.tunein_tv_bug);

    List<GuideItem> recommendations = new RecommendationReader().readSync(5);

    if (null != recommendations) {
      for (GuideItem item : recommendations) {

        Bitmap image = LeanbackUtils.getBitmapFromUrl(item.mImageUrl);

        if (null == image) {
          image = BitmapFactory.decodeResource(context.getResources(), R.drawable.headphones);
        }

        // Hashing the guide id means recommending the same item again replaces its card instead of
        // duplicating it. Two ids with equal hashes would also overwrite each other.
        int id = item.getGuideId().hashCode();
        Notification notification = builder.setId(id)
            .setBitmap(image)
            .setTitle(item.getTitle())
            .setDescription(item.getDescription())
            .setIntent(buildPendingIntent(item))
            .build();

        mNotificationManager.notify(id, notification);
      }
    }
  }

  /**
   * Handles the assembly of explore-class queries that result in GuideItem data
   */
  private static class RecommendationReader {


    private Object parseData(String json) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.registerTypeAdapter(GuideItem.class, new GuideItem.GuideItemDeserializer());
      Gson gson = gsonBuilder.create();
      return gson.fromJson(json, ExploreResponseModel.class);
    }

    /**
     * Inclusive at both ends: randInt(0, 3) yields 0 to 3, since nextInt's exclusive bound is 3 -
     * 0 + 1 = 4.
     */
    public static int randInt(int min, int max) {
      int randomNum = new Random().nextInt((max - min) + 1) + min;
      return randomNum;
    }

    private String readNetworkData(String url) {
      NetworkBuffer buffer =
          Network.readData(url, Globals.getNetworkTimeout(), Globals.getMaxServiceResponseSize(), true, null, null);

      String data = buffer != null ? buffer.toString() : null;

      // An empty response counts as a failed read, so parsing never sees an empty string.
      if (data == null || data.length() == 0) {
        return null;
      }

      return data;
    }



    private GuideItem removeRandomItem(List<GuideItem> items) {

      // Null tells selectItems that every group has been tried.
      if (null == items || items.size() < 1) {
        return null;
      }

      int rand = randInt(0, items.size() - 1);

      return items.remove(rand);
    }

    /**
     * Returns null for a null object or a count of zero or less, and an empty list when nothing
     * qualifies. The target is capped at the group count, and each pass removes one random group,
     * so the loop ends. Example: with 5 requested and 3 groups the target is 3. If only 2 groups
     * are categories whose first child is a station or program, 2 items return.
     */
    private List<GuideItem> selectItems(Object object, int numItems) {

      List<GuideItem> items = null;

      if (null == object || numItems <=0) {
        return items;
      }

      if (object instanceof ExploreResponseModel) {
        ExploreResponseModel model = (ExploreResponseModel) object;

        // absolutely cannot have more than are actually available from the server
        numItems = Math.min(model.mExploreGroups.length, numItems);

        items = new ArrayList();
        List<GuideItem> producers = new LinkedList<>();

        for (GuideItem guideItem : model.mExploreGroups) {
          producers.add(guideItem);
        }

        while (items.size() < numItems) {

          GuideItem guideItem = removeRandomItem(producers);

          // every group has been tried
          if (guideItem == null) {
            break;
          }

          if (guideItem.isCategory()) {
            if (guideItem.mChildren != null && guideItem.mChildren.length > 0 &&
                (guideItem.mChildren[0].isStation() || guideItem.mChildren[0].isProgram())) {

              items.add(guideItem.mChildren[0]);
            }
          }
        }
      }

      return items;
    }

    public List<GuideItem> readSync(int numItems) {

      ExploreRequestFactory factory = new ExploreRequestFactory();
      String url = factory.getRequestUrl();

      String netReadResult = readNetworkData(url);

      if (null != netReadResult) {

        Object object = parseData(netReadResult);

        return selectItems(object, numItems);

      } else {
        Log.e("RecommendationService", "RecommendationReader: couldn't read network data");
      }

      // Null here, like null from selectItems, makes onHandleIntent post nothing.
      return null;
    }
  }
}
