/*
 * Holds one section of a recording, its path, position index and duration; sections are ordered
 * only by index.
 */
package audio.library;

/**
 * This class represents a small portion of a recording.
 */
public class RecordingSection implements Comparable<RecordingSection> {
	protected String path;
	protected int index = 0;
	protected int duration = 0;
	
	public RecordingSection(String path, int index, int duration){
		this.path = path;
		this.index = index;
		this.duration = duration;
	}
	
	@Override
	public int compareTo(RecordingSection recording) {
		// Equal indexes compare as 0 whatever the path, which lets Recording.addSection drop a
		// duplicate; a null argument sorts first.
		if(recording != null){
			if(index < recording.index){
				return -1;
			} else if(index > recording.index){
				return 1;
			} 
			return 0;
		} else {
			return 1;
		}
	}
	
	public String getPath(){
		return this.path;
	}
}
