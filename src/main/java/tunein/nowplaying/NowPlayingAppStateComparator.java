package tunein.nowplaying;

/**
 * Helpers for detecting field changes between two states.
 */
public abstract class NowPlayingAppStateComparator {

	/**
	 * Returns whether exactly one of the two objects is null
	 */
	public boolean hasChanged(Object leftObj, Object rightObj) {
		// if both objects are null or both are not null consider them
		// the same
		if ((null == leftObj && null == rightObj) || (null != leftObj && null != rightObj)) {
			return false;
		}
		return true;
	}

	/**
	 * (null, null) gives false and ("a", null) gives true. Two non-null values defer to
	 * leftObj.equals.
	 */
	public boolean hasChangedOrNotEquals(Object leftObj, Object rightObj) {
		// first check nullity
		boolean isDifferent = hasChanged(leftObj, rightObj);
		if (isDifferent) {
			return isDifferent;
		}
		
		// check if not null objects are the same
		if (null != leftObj) {
			if(!leftObj.equals(rightObj)) {
				isDifferent = true;
			}
		}
		return isDifferent;
	}
}
