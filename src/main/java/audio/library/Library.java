/*
 * Manages the recordings folder on external storage, which is named after the app title, and
 * tracks whether that storage is usable. onExternalStorageStatus recomputes the folder path and
 * the availability flag. startWatchingStorage runs it once and then on every storage broadcast,
 * telling the listener when availability changes. Listing and deleting do nothing unless storage
 * is available and LibDec is configured. Recordings are found by parsing file names against
 * recordingIdPattern and reading metadata through LibDec. Files that share a recording ID become
 * sections of one Recording.
 */
package audio.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;

import audio.codec.LibDec;
import audio.codec.RecordingInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.model.report.EventReport;

import utility.Utils;

public class Library {
    private String mLibraryPath;
    private final String mFolderName;
    protected boolean externalStorageAvailable;
    protected LibraryEventListener libraryEvents;
    protected BroadcastReceiver externalStorageReceiver;
    protected Context context;
    /**
     * Group 1 is the 15-character ID "YYYYMMDD-HHMMSS", and groups 2 to 7 are its numeric fields.
     * Group 9 is an optional section number after "-". Group 10 is the optional extension
     * including its leading character, since the unescaped dot matches any character, and group 11
     * is the word after it. The pattern has 11 groups, so each groupCount() check below passes.
     */
    protected static final Pattern recordingIdPattern = Pattern.compile("((\\d{4})(\\d{2})(\\d{2})-(\\d{2})(\\d{2})(\\d{2}))(-(\\d+))?(.(\\w+))?");

    public Library(Context context) {
    	this.context = context;
    	externalStorageAvailable = false;
    	libraryEvents = null;
    	externalStorageReceiver = null;
    	mLibraryPath = "";
    	TuneIn tuneIn = TuneIn.get();
        mFolderName = tuneIn.getResources().getString(R.string.app_title);
    }
    
    /**
	 * Returns the param if it is neither null nor empty, otherwise "0".
	 * @param value - the string to evaluate.
	 * @return value if it is not null or empty.  "0" if the param is null or empty.
	 */
    protected static String ZeroIfNullOrEmpty(String value) {
    	return (value != null && value.length() != 0) ? value : "0";
    }
    
	/**
	 * 
	 * @return True if the external storage is mounted.
	 */
	public static boolean isMounted() {
    	return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean deleteAllRecordings() {
    	// A null ID makes deleteRecording remove every file in the folder whose name is at least
    	// 15 characters long.
    	return deleteRecording(null);
    }
    
    public boolean deleteRecording(String id) {
    	boolean changed = false;
    	// A non-null ID must be exactly the 15-character recording ID. Every file that starts with
    	// it, whether a section or an extension variant, is then deleted.
    	if ((id == null || id.length() == 15) && externalStorageAvailable && LibDec.isConfigured() && mLibraryPath != null) {
    		File dir = new File(mLibraryPath);
    		File[] files = dir.listFiles();
    		if (files != null) {
    	    	for (int i = 0; i < files.length; i++) {
    	    		File file = files[i];
    	    		if (file != null) {
    		    		String name = file.getName();
    		    		if (name != null && name.length() >= 15) {
    		    			if (id != null) {
        		    			// Cannot go out of range, because name is at least 15 characters
        		    			// and id is exactly 15. The match ignores case.
        		    			if (name.substring(0, id.length()).compareToIgnoreCase(id) == 0) {
        		    				changed |= file.delete();
        		    			}
    		    			} else {
    		    				changed |= file.delete();
    		    			}
    		    		}
    	    		}
    	    	}
    		}
    	}
    	// The listener hears of the change only when at least one delete succeeded.
    	if (changed && libraryEvents != null) {
    		libraryEvents.onLibraryContentChanged();
    	}
    	return changed;
	}
    
	public String getPath() {
		String path = null;
		if (mLibraryPath != null) {
			path = mLibraryPath;
			// The initial empty path becomes "/" here.
			if (!path.endsWith("/")) {
				path += "/";
			}
		}
		return path;
	}
    
    public Recording getRecording(String recording) {
    	Recording result = null;
    	// The ID is used as a file-name prefix, so the result holds that one recording with all
    	// its sections. The analytics event is sent only when a recording is found.
    	if (recording != null && recording.length() == 15) {
    		List<Recording> recordings = getRecordingsImpl(recording, null);
    		if (recordings != null && recordings.size() > 0) {
    			TuneInEventReporter reporter = new TuneInEventReporter();
				EventReport report = EventReport.create(AnalyticsConstants.EventCategory.REC, AnalyticsConstants.EventAction.SELECT, "legacy");
				reporter.reportEvent(report);
    			result = recordings.get(0);
    		}
    	}
    	return result;
    }

    public List<Recording> getRecordings(String exclude) {
        // exclude may be a full file name or a bare ID. Only its 15-character ID is used to skip
        // files.
        return getRecordingsImpl(null, exclude);
    }
    
    public List<Recording> getRecordingsImpl(String include, String exclude) {
        List<Recording> result = null;
    	// Returns null rather than an empty list when storage is unavailable or LibDec is not
    	// configured.
    	if (externalStorageAvailable && LibDec.isConfigured() && mLibraryPath != null) {
    		result = new ArrayList<Recording>();
    		String identifyingText = null;
            if (exclude != null) {
    		    Matcher matcher = recordingIdPattern.matcher(exclude);
                // An exclude string that does not match the pattern is ignored, so nothing is
                // excluded.
                if (matcher.matches() && matcher.groupCount() >= 8) {
                    try {
                    	identifyingText = matcher.group(1);
                    } catch (NumberFormatException ex) {
                    }
                }
    		}
    		final String finalExcludeId = identifyingText; // captured by the filter below
    		File dir = new File(mLibraryPath);
    		File[] files = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					String path = pathname.getName();
					if (path == null || path.length() == 0) {
						return false;
					}
					// Both prefix checks here are case-sensitive, unlike the match in
					// deleteRecording.
					if (finalExcludeId != null && path.length() >= finalExcludeId.length() && 
							path.substring(0, finalExcludeId.length()).compareTo(finalExcludeId) == 0) {
						return false;
					}
					if (include != null) {
						return (path.length() >= include.length()) && 
							   (path.substring(0, include.length()).compareTo(include) == 0);
					}
					return true;
				}
    			
    		});
    		if (files != null) {
    			//Use comparator to sort via filename, this guarantees that all segments of the recording will be adjacent.
    			Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File lhs, File rhs) {
						// Compares only the part before the first '.', so "ID-1.ext" and
						// "ID-2.ext" are ordered as "ID-1" and "ID-2". A file with no '.' compares
						// by its full name, and a null entry counts as "".
						String lhsName = Utils.emptyIfNull(lhs == null ? null : lhs.getName());
						String rhsName = Utils.emptyIfNull(rhs == null ? null : rhs.getName());
						int lhsExt = lhsName.indexOf('.');
						int rhsExt = rhsName.indexOf('.');
						if (lhsExt < 0) {
							lhsExt = lhsName.length();
						}
						if (rhsExt < 0) {
							rhsExt = rhsName.length();
						}
						return lhsName.substring(0, lhsExt).compareTo(rhsName.substring(0, rhsExt));
					} 
    			});
    	    	for (int i = 0; i < files.length; i++) {
    	    		File file = files[i];
    	    		if (file != null) {
    		    		String name = file.getName();
    		    		if (name != null && name.length() > 0) {
    	                    Matcher matcher = recordingIdPattern.matcher(name);
    	    	            if (matcher.matches() && matcher.groupCount() >= 8) {
    	    	                try {
    	    	                	String id = matcher.group(1);
    			    	            int year = Integer.parseInt(ZeroIfNullOrEmpty(matcher.group(2)));
    			    	            int defMonth = Integer.parseInt(ZeroIfNullOrEmpty(matcher.group(3)));
    			    	            int day = Integer.parseInt(ZeroIfNullOrEmpty(matcher.group(4)));
    			    	            int hour = Integer.parseInt(ZeroIfNullOrEmpty(matcher.group(5)));
    			    	            int minute = Integer.parseInt(ZeroIfNullOrEmpty(matcher.group(6)));
    			    	            int add = Integer.parseInt(ZeroIfNullOrEmpty(matcher.group(7)));
    			    	            // With no "-N" suffix, group 9 is null and the section becomes
    			    	            // 0.
    			    	            int subsection = matcher.groupCount() > 9 ? Integer.parseInt(ZeroIfNullOrEmpty(matcher.group(9))) : 0;
    			    	            // A name without an extension gives a null group 10, and
    			    	            // ZeroIfNullOrEmpty turns that into "0".
    			    	            String codec = matcher.groupCount() > 10 ? ZeroIfNullOrEmpty(matcher.group(10)) : null;
    	                            if (year > 0 && defMonth >= 0 && day > 0 && hour >= 0 && minute >= 0 && add >= 0 && subsection >= 0
    	                            		&& codec != null && codec.length() > 0) {
    	                            	// Each file passing the checks is opened through LibDec. A
    	                            	// file it cannot read is deleted in the else branch below.
    	                            	RecordingInfo info = LibDec.getRecordingInfo(file.getAbsolutePath());
    	                        		if (info != null) {
    	                            		// Every field down to the millisecond is set, so the
    	                            		// current time that getInstance starts with does not
    	                            		// leak into startTime. The second comes from group 7.
    	                            		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	                            		calendar.set(Calendar.YEAR, year);
    	                            		calendar.set(Calendar.MONTH, defMonth);
    	                            		calendar.set(Calendar.DAY_OF_MONTH, day);
    	                            		calendar.set(Calendar.HOUR_OF_DAY, hour);
    	                            		calendar.set(Calendar.MINUTE, minute);
    	                            		calendar.set(Calendar.SECOND, add);
    	                            		calendar.set(Calendar.MILLISECOND, 0);
    	                            		long startTime = calendar.getTime().getTime();

    	                            		Recording recording = new Recording(id, info.getTitle(), info.getUserTitle(), 
    										info.getGuideId(), info.getCanRename(), startTime, true);
    			                    // result stays ordered by Recording's compareTo, because every
    			                    // insert goes to the position binarySearch reports. A negative
    			                    // index encodes the insertion point as -(point) - 1, so -3
    			                    // becomes 2.
    			                    int index = Collections.binarySearch(result, recording);
    			                    if (index < 0) {
    			                    	index = -index - 1;
    			                    }
    			                    // An entry that compares equal gets this file as another
    			                    // section. Otherwise the new Recording is inserted with this
    			                    // file as its first section.
    			                    if (index < result.size() && result.get(index).compareTo(recording) == 0) {
    			                    	result.get(index).addSection(file.getAbsolutePath(), subsection, info.getDuration(), info.getSize());
    			                    } else {
    			                    	recording.addSection(file.getAbsolutePath(), subsection, info.getDuration(), info.getSize());
    			                    	result.add(index, recording);
    			                    }
                            		} else {
                                     try {
                                         //If we cannot generate a RecordingInfo object, then always delete
                                         file.delete();
                                     } catch (SecurityException ex) {
                                     }
                                 }
                        		}
    	    	                } catch (NumberFormatException ex) {
    	    	                }
    	    	            }
    		    		}
    	    		}
    	    	}
    		}
    	}
    	return result;
    }
    
    public boolean isAvailable() {
    	return externalStorageAvailable;
    }
    
    protected void onExternalStorageStatus() {
    	boolean status = false;
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    	    // The folder is the external storage root plus the app-title folder name, with a
    	    // separator added if the root lacks one.
    	    File external = Environment.getExternalStorageDirectory();
    	    if (external != null) {
    	    	String path = external.getAbsolutePath();
    	    	if (path != null && path.length() > 0) {
    	    		if (!path.endsWith("/")) {
    	    			path += "/";
    	    		}
    	    		path += mFolderName;
    	    		synchronized (this) {
    	    			mLibraryPath = path;
    	    		}
    	    		File dir = new File(getPath());
    	    		try {
    	    			dir.mkdirs();
    	    		} catch (SecurityException ex) {
    	    		}
    	    		// Availability depends on the folder existing after mkdirs, not on mkdirs
    	    		// succeeding, so a folder that already existed also counts.
    	    		status = dir.exists();
    				// On a real device with a named folder, an empty ".nomedia" file is created.
    				// Android's media scanner skips folders that contain it.
    				if (status && !Globals.isEmulator() && !TextUtils.isEmpty(mFolderName)) {
    					File files = new File(getPath() + ".nomedia");
    					if (!files.exists()) {
    						try {
    						files.createNewFile();
    						} catch (IOException ex) {
    						} catch (SecurityException ex) {
    						}
    					}
    				}
    	    	} else {
    	    		synchronized (this) {
    	    			mLibraryPath = "";
    	    		}
    	    	}
    	    }
    	}
    	// The listener is called only when availability actually flips.
    	if (externalStorageAvailable != status) {
    		externalStorageAvailable = status;
			synchronized (this) {
		    	if (libraryEvents != null) {
		    		libraryEvents.onLibraryStatusChanged();
		    	}
			}
    	}
    }
    
    public void startWatchingStorage(LibraryEventListener listener) {
    	synchronized (this) {
	        // The receiver is registered only once. Later calls just swap the listener and
	        // re-check the storage.
	        if (externalStorageReceiver == null) {
	            externalStorageReceiver = new BroadcastReceiver() {
	                public void onReceive(android.content.Context context, Intent intent) {
	                    // Every watched action triggers the same full re-check, whatever the
	                    // action was.
	                    onExternalStorageStatus();
	                }
	            };
	            Context ac;
	            IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
	            filter.addAction("android.intent.action.MEDIA_REMOVED");
	            filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
	            filter.addAction("android.intent.action.MEDIA_EJECT");
	            filter.addAction("android.intent.action.MEDIA_SHARED");
	            filter.addAction("android.intent.action.UMS_CONNECTED");
	            filter.addAction("android.intent.action.UMS_DISCONNECTED");
	            // Storage broadcasts carry file: URIs, and without this data scheme the filter
	            // would not match them.
	            filter.addDataScheme("file");
	            // When context is null nothing is registered, so availability updates only through
	            // the direct call below.
	            if ((ac = context) != null)
	                ac.registerReceiver(externalStorageReceiver, new IntentFilter(filter));
	        }
	        libraryEvents = listener;
	        if (libraryEvents != null) {
	        	// The new listener is notified at once, before the check below. The check notifies
	        	// it again only if availability changes.
	        	libraryEvents.onLibraryStatusChanged();
	        }
	        onExternalStorageStatus();
        }
    }
}
