/*
 * Decides when to show the app's ratings prompt from counters and dates kept in Settings, and
 * builds it through ILaunchPrompt. trackPlayAction and trackStopAction count actions and send a
 * package-local launchPrompt broadcast once a count reaches its threshold. tryShowPrompt checks
 * the enabled and never-show flags, the postponement date and the days since the app update, then
 * builds the prompt and postpones it thirty days. The three thresholds come from a comma-separated
 * preference that init parses in the constructor, and getInstance creates one shared instance
 * lazily.
 */
package tunein.prompts;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.BroadcastEventReporter;
import tunein.analytics.CrashReporter;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.model.report.EventReport;
import tunein.settings.Settings;
import tunein.settings.SettingsFactory;

public class RatingsManager {
    private static RatingsManager sInstance;

	/**
	 * Thresholds parsed by init from ratingsPromptValue, in order plays, stops, then days since
	 * update; each stays 0 if parsing fails before reaching it.
	 */
	private int playConfig;
	private int stopConfig;
	private int dayCount;
	private String LOG_TAG = LogHelper.getTag(RatingsManager.class);
	private Settings mSettings;
	private Context mContext;
	private IAppInfoProvider mAppInfoProvider;
	private ILaunchPrompt mLaunchPrompt;
	/**
	 * mOneDay is 86,400,000 ms. The 30L keeps the thirty-day product in long arithmetic; as an
	 * int, 2,592,000,000 would exceed the maximum of 2,147,483,647 and overflow.
	 */
	private final long mOneDay = 24 * 60 * 60 * 1000;
	private final long mThirtyDays = 30L * 24 * 60 * 60 * 1000;

	/**
	 * Default wiring used by getInstance; the four-argument constructor lets the settings,
	 * context, app info and prompt be supplied directly.
	 */
	RatingsManager(){
		this(SettingsFactory.getMainSettings(), TuneIn.get(), new AppInfoProvider(), new LaunchPrompt());
	}

	RatingsManager(Settings settings, Context ctx, IAppInfoProvider appinfo, ILaunchPrompt launchPrompt){
		mSettings = settings;
		mContext = ctx;
		mAppInfoProvider = appinfo;
		mLaunchPrompt = launchPrompt;
		
		// init runs only here; later writes through setRatingsPromptValue leave the thresholds
		// unchanged unless init is called again.
		init();
	}
	
	private long get30DaysFromToday() {
		return System.currentTimeMillis() + mThirtyDays;
	}
	
	public static RatingsManager getInstance() {
		if (sInstance == null)
			sInstance = new RatingsManager();
		return sInstance;
	}

	private void sendBroadcast() {
	    // setPackage limits delivery to receivers in this app's own package.
	    Intent i = new Intent("launchPrompt");
	    i.setPackage(mContext.getPackageName());
	    mContext.sendBroadcast(i);
	}

	
	/** Call this method to begin building the love prompt. */
	public void buildLovePrompt() {
	    mLaunchPrompt.buildLovePrompt();
	}
	
	public int getDayConfig() {
		return dayCount;
	}

	public long getNextShowDate(){
	    // The date is stored as a string of epoch milliseconds; 0 means no postponement has been
	    // recorded.
	    String dateString = mSettings.readPreference("showPromptLater");
	    if (dateString != null)
	        return Long.parseLong(dateString);
	    else
	        return 0;
	}
	
	public int getPlayActionCount() {
		return mSettings.readPreference("ratingsPromptPlayCount", 0);
	}
	
	public int getPlayConfig() {
		return playConfig;
	}
		
	public boolean getRatingsPromptConfigEnabled(){
		return mSettings.readPreference("ratingsPromptEnabled", false);
	}
	
	public String getRatingsPromptValue(){
		// The default "3,2,3" means three plays, two stops and three days.
		return mSettings.readPreference("ratingsPromptValue", "3,2,3");
	}
	
	public int getStopActionCount() {
		return mSettings.readPreference("ratingsPromptStopCount", 0);
	}
	
	public int getStopConfig() {
		return stopConfig;
	}
	
	public void init(){
		String settings = getRatingsPromptValue();
		try {
			// Example: "3,2,3" sets play 3, stop 2 and day 3. With "5", playConfig becomes 5, then
			// values.get(1) throws and the exception is logged, so stop and day keep their earlier
			// values (0 on first run). A non-numeric part stops parsing the same way.
			String[] rawArray = settings.split(",");
			List<String> values = Arrays.asList(rawArray);
			setPlayConfig(Integer.parseInt(values.get(0)));
			setStopConfig(Integer.parseInt(values.get(1)));
			setDayConfig(Integer.parseInt(values.get(2)));
		} catch (Exception e) {
		    CrashReporter.logException(e);
		}
	}
	
    public boolean isNeverShowPrompt() {
        return mSettings.readPreference("neverShowPrompt", false);
    }
	public void report(String buttonName, AnalyticsConstants.EventCategory category, AnalyticsConstants.EventAction action, AnalyticsConstants.EventLabel label) {
        // Logging and reporting are independent: a null name skips the log line, a null category
        // skips the event, and action and label are passed through as given.
        if (buttonName != null) {
            LogHelper.d(LOG_TAG, "user pressed the %s button", buttonName);
        }
        if (category != null) {
            new BroadcastEventReporter().reportEvent(EventReport.create(category, action, label));
        }
	}
	
	public void setDayConfig(int dayCount) {
		this.dayCount = dayCount;
	}

	/**
	 * Setting this to true should prevent the ratings prompt from ever being displayed
	 * @param showPrompt
	 */
	public void setNeverShowPrompt(boolean showPrompt) {
		// Passing true stores neverShowPrompt, which makes tryShowPrompt return after the enabled
		// check and before any date or count check.
		mSettings.writePreference("neverShowPrompt", showPrompt);
	}

	public void setPlayConfig(int playConfig) {
		this.playConfig = playConfig;		
	}

	public void setRatingsPromptConfigEnabled(Boolean enabled){
		mSettings.writePreference("ratingsPromptEnabled", enabled.booleanValue());
	}
	
	public void setRatingsPromptValue(String value){
		mSettings.writePreference("ratingsPromptValue", value);
	}

	public void setShowPromptInThrityDays() {
		// Writes now plus thirty days; tryShowPrompt returns early until that moment has passed.
		mSettings.writePreference("showPromptLater", String.valueOf(get30DaysFromToday()));
	}

	public void setStopConfig(int stopConfig) {
		this.stopConfig = stopConfig;
	}
	
	/** call this method for every play action */
	public void trackPlayAction() {
		// The count is read before it is incremented, so with playConfig 3 the reads 0 and 1 send
		// nothing and the third play (read 2) broadcasts; every later play broadcasts too, since
		// nothing here resets the count.
		int count = mSettings.readPreference("ratingsPromptPlayCount", 0);
		// is it time to show the ratings prompt?
		if (count >= getPlayConfig() - 1) {
		    sendBroadcast();
		}
		mSettings.writePreference("ratingsPromptPlayCount", count + 1);
	}

	/** call this method for every stop action */
	public void trackStopAction() {
		// Same scheme as plays: with stopConfig 2, the second stop (read 1) is the first to
		// broadcast.
		int count = mSettings.readPreference("ratingsPromptStopCount", 0);
		// is it time to show the ratings prompt?
		if (count >= getStopConfig() - 1) {
		    sendBroadcast();
		}
		mSettings.writePreference("ratingsPromptStopCount", count + 1);
	}

	/**
	 * Assess whether the Ratings Prompt should be shown and, if so, build it
	 * and postpone the next show date.
	 */
	public void tryShowPrompt() {
        if(getRatingsPromptConfigEnabled()) {
            if(isNeverShowPrompt()) {
                LogHelper.d(LOG_TAG, "shouldShowPrompt: NEVER");
                return;
            } else {
                long nextShowDate = getNextShowDate();
                // A 0 means no postponement is stored; a stored moment still in the future skips
                // this attempt.
                if(nextShowDate != 0 && nextShowDate >= System.currentTimeMillis()) {
                    return;
                }
            }

            // The prompt waits dayCount whole days after the updated time: with dayCount 3 that is
            // 259,200,000 ms past it.
            if(mAppInfoProvider.getUpdatedTime() + (mOneDay * getDayConfig()) < System.currentTimeMillis()) {
                // Either threshold is enough. The prompt is postponed as soon as it is built, so a
                // call before PromptActivity opens does not build it again; the counts are kept.
                if (getStopActionCount() >= getStopConfig() || getPlayActionCount() >= getPlayConfig()) {
                    buildLovePrompt();
                    setShowPromptInThrityDays();
                }
            }
        } 
	}
}
