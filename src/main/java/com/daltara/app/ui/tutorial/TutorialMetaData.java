/*
 * Holds page-position constants for two tutorials. Positions are zero-based and PAGE_COUNT is one
 * past the last; for example, FirstTime positions 0 to 4 give a PAGE_COUNT of 5.
 */
package com.daltara.app.ui.tutorial;

public class TutorialMetaData {

	public static interface FirstTime {
		public static final int TUTORIAL_1 = 0;
		public static final int TUTORIAL_2 = 1;
		public static final int TUTORIAL_3 = 2;
		public static final int TUTORIAL_4 = 3;
		public static final int TUTORIAL_5_SIGN_UP = 4;
		public static final int PAGE_COUNT = 5;
	}

	public static interface CameraTutorial {
		public static final int TUTORIAL_1 = 0;
		public static final int TUTORIAL_2 = 1;
		public static final int TUTORIAL_3 = 2;
		public static final int PAGE_COUNT = 3;
	}

}
