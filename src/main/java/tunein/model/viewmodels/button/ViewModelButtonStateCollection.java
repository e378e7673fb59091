/*
 * Maps the Off and On keys of a toggle button's States object to their button states, and names
 * those two keys as an enum so a state name can be looked up.
 */
package tunein.model.viewmodels.button;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViewModelButtonStateCollection{

	@SerializedName("Off")
	@Expose
	ViewModelButtonState mOffButtonState;
	@SerializedName("On")
	@Expose
	ViewModelButtonState mOnButtonState;

	public enum ButtonStateType {
		OFF_STATE("Off"),
		ON_STATE("On");

		private final String mValue;

		ButtonStateType(String value) {
			mValue = value;
		}
		
		/**
		 * Matches case-insensitively, so "on" gives ON_STATE; null or any other name gives null.
		 */
		public static ButtonStateType getStateTypeForName(String value){
			if(value != null){
				for(ButtonStateType type : ButtonStateType.values()){
					if(type.mValue.equalsIgnoreCase(value)){
						return type;
					}
				}
			}			
			return null;
		}
	}

	public ViewModelButtonState getOffButtonState() {
		return mOffButtonState;
	}

	public ViewModelButtonState getOnButtonState() {
		return mOnButtonState;
	}
}
