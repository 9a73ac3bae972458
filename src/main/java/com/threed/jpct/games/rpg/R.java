package com.threed.jpct.games.rpg;

public final class R {

	private R() {
		// utility class
	}

	public static final class drawable {
		private drawable() {
			// utility class
		}

		public static final int icon = 2131099732;
	}

	public static final class id {
		private id() {
			// utility class
		}

		public static final int button1 = 2131165217;
		public static final int editText1 = 2131165234;
		public static final int progress = 2131165267;
		public static final int textView2 = 2131165309;
	}

	public static final class layout {
		private layout() {
			// utility class
		}

		public static final int activity_debug = 2131296284;
		public static final int main = 2131296285;
	}

	public static final class string {
		private string() {
			// utility class
		}

		public static final int app_name = 2131361831;
		public static final int item_cheat = 2131361832;
		public static final int title_activity_debug = 2131361835;
	}

}
