package audio.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recordings order by creation time, oldest first, with the id breaking ties so two recordings
 * made at the same moment still sort consistently.
 */
public class Recording implements Comparable<Recording> {
	private final String mId;
	private final String mTitle;
	private final String mGuideId;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean mCanRename = false;

    private String mUserTitle;
    private int mDuration = 0;
	private int mSize = 0;
	private long mCreationTime = 0;
	private boolean mStoredOnSdCard = false;

	private final List<RecordingSection> mSections = new ArrayList<>();
	
	public Recording(String id, String title, String userTitle, String guideId, boolean canRename, long creationTime, boolean storedOnSdCard){
		this.mId = id;
		this.mTitle = title;
        this.mUserTitle = userTitle;
		this.mGuideId = guideId;
		this.mCanRename = canRename;
		this.mCreationTime = creationTime;
		this.mStoredOnSdCard = storedOnSdCard;
	}
	
	/**
	 * Adds a section to the recording, and also updates the recording's duration and size.
	 * 
	 * @param path The full path to the section
	 * @param index The index of this section relative to other sections in the recording.
	 * @param duration duration of the section.
	 * @param size size (in bytes) of the section
	 */
	public void addSection(String path, int index, int duration, int size){
		RecordingSection section = new RecordingSection(path, index, duration);
		// The binary search relies on mSections staying sorted by index, and inserting at the
		// search position keeps it sorted.
		int insertPosition = Collections.binarySearch(mSections, section);
		if(insertPosition < 0){
			// A miss returns -(insertion point) - 1, so a result of -3 means the section belongs
			// at position 2.
			insertPosition = -insertPosition - 1;
		}
		// A section whose index is already present is dropped, and its duration and size are not
		// added to the totals.
		if(insertPosition < mSections.size() && mSections.get(insertPosition).compareTo(section) == 0){
			//section already exists.
			return;
		}
		
		mDuration += duration;
		mSize += size;
		mSections.add(insertPosition, section);
	}
	
	@Override
	public int compareTo(Recording another) {
		if (another != null) {
			if (this.equals(another))
				return 0;

			long timeComparison = this.getCreationTime() - another.getCreationTime();
			if (timeComparison > 0)
				return 1;
			else if (timeComparison < 0)
				return -1;
			else
				return this.mId.compareTo(another.getId());
		} else {
			// Any recording sorts after null.
			return 1;
		}
	}
	
	public long getCreationTime(){
		return this.mCreationTime;
	}
	
	public int getDuration() {
		return this.mDuration;
	}
	
	public String getGuideId(){
		return this.mGuideId;
	}
	
	public String getId(){
		return this.mId;
	}
	
	/**
	 * An index outside 0..count-1 yields null rather than an exception.
	 */
	public RecordingSection getSection(int index){
		if(this.mSections != null && index >= 0 && index < this.mSections.size()){
			return this.mSections.get(index);
		} else {
			return null;
		}
	}
	
	public int getSectionsCount(){
		return this.mSections.size();
	}
	
	public int getSize() {
		return this.mSize;
	}

	
	public String getTitle(){
		return this.mTitle;
	}

	public boolean isStoredOnSdCard() { return mStoredOnSdCard; }

}
